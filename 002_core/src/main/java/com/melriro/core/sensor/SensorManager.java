/*
 * Listens to the accelerometer, magnetometer and light sensor. It turns gravity and magnetic
 * readings into pitch, roll and yaw in degrees and pushes each result to registered Observers as a
 * float array. Pitch and light readings are also kept in insertion-ordered maps capped at ten
 * entries; getAveragePitch and getLight average these and collapse each map to the mean.
 * initSensors must run before readings arrive, and unregisterListener stops them. Sensor callbacks
 * add to the maps while the averaging methods rewrite them, each under that map's lock.
 */
package com.melriro.core.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

public class SensorManager extends Observable implements SensorEventListener {

    /**
     * Created at class load, so getinstance never returns null.
     */
    static SensorManager instance = new SensorManager();
    private Sensor accelerometerSensor;
    private Sensor magnetometerSensor;
    private Sensor lightSensor;
    private PitchObserver pitchObserver;
    private android.hardware.SensorManager sensorManager;
    private float yaw;
    private float roll;
    private float pitch;

    public static SensorManager getinstance() {
        return instance;
    }

    /**
     * The map is keyed by the pitch value, so an equal reading overwrites its entry instead of
     * adding one. removeEldestEntry drops the oldest insertion once an eleventh distinct value is
     * put.
     */
    private final LinkedHashMap<Float, Float> pitchQueue = new LinkedHashMap<Float, Float>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Float, Float> eldest) {

            return size() > 10;
        }
    };

    /**
     * Same ten-entry cap for light readings, keyed by the lux value.
     */
    private final LinkedHashMap<Float, Float> lightQueue = new LinkedHashMap<Float, Float>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Float, Float> eldest) {

            return size() > 10;
        }
    };

    /**
     * Must be called before any reading arrives; each of the three sensors is registered at the UI
     * delay.
     */
    public void initSensors(Context context) {
        this.sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        this.sensorManager.registerListener(this, accelerometerSensor, android.hardware.SensorManager.SENSOR_DELAY_UI);
        this.sensorManager.registerListener(this, magnetometerSensor, android.hardware.SensorManager.SENSOR_DELAY_UI);
        this.sensorManager.registerListener(this, lightSensor, android.hardware.SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * These hold the latest accelerometer and magnetometer arrays; orientation is computed only
     * once both have arrived at least once.
     */
    float[] mGravity;
    float[] mGeomagnetic;

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values;

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;

        // Runs on every accelerometer or magnetometer event once both arrays exist, combining the
        // newest of each.
        if (mGeomagnetic != null && mGravity != null) {


            float R[] = new float[9];
            float I[] = new float[9];
            float[] out = new float[9];
            float orientation[] = new float[3];

            // getRotationMatrix returns false for unusable readings; then the angles, the queue
            // and the observers are left untouched.
            boolean success = android.hardware.SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                // Remapping the Y axis to Z measures orientation as if the screen stands upright
                // rather than lying flat.
                android.hardware.SensorManager.remapCoordinateSystem(R, android.hardware.SensorManager.AXIS_X, android.hardware.SensorManager.AXIS_Z, out);
                android.hardware.SensorManager.getOrientation(out, orientation);
                yaw = (float) (orientation[0] * 180 / Math.PI);
                roll = (float) (orientation[2] * 180 / Math.PI); // used for horizontal
                // Subtracting 90 shifts the range; e.g. a raw pitch of 0 rad becomes -90 and -π/2
                // rad becomes -180. PitchObserver uses the absolute value.
                pitch = ((float) (orientation[1] * 180 / Math.PI)) - 90; // used for vertical

                // The order matters to PitchObserver: index 0 is pitch, 1 is roll and 2 is yaw.
                float[] sensor_updated_values = new float[3];
                {
                    sensor_updated_values[0] = pitch;
                    sensor_updated_values[1] = roll;
                    sensor_updated_values[2] = yaw;
                }
                // Locked because getAveragePitch reads and rewrites the same map.
                synchronized (pitchQueue) {
                    pitchQueue.put(pitch, pitch);
                }
                // setChanged must come before notifyObservers will deliver; with no observers, the
                // changed flag is cleared instead.
                if (this.countObservers() > 0) {
                    setChanged();
                    notifyObservers(sensor_updated_values);
                } else
                    clearChanged();
            }
        }
        // Light readings are handled on their own and need no orientation data.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            synchronized (lightQueue) {
                lightQueue.put(event.values[0], event.values[0]);
            }
        }
    }

    /**
     * Does nothing if initSensors never ran; otherwise removes this listener from every sensor.
     */
    public void unregisterListener() {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    /**
     * Latest yaw in degrees, or 0 before the first successful orientation.
     */
    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    /**
     * Averages the distinct stored pitches and seeds the map with that mean; an empty map gives
     * NaN, which is not stored.
     */
    public float getAveragePitch() {
        float pitch = 0;
        synchronized (pitchQueue) {
            float sumOfPitch = 0;
            // For example, stored pitches of -80 and -90 give -85, and the map is left holding
            // only -85.
            for (Map.Entry<Float, Float> entry : pitchQueue.entrySet()) {
                Float key = entry.getKey();
                sumOfPitch += key;
            }
            pitch = sumOfPitch / pitchQueue.size();
            pitchQueue.clear();
            if (!Float.isNaN(pitch))
                pitchQueue.put(pitch, pitch);
        }
        return pitch;
    }

    /**
     * Latest single pitch, unlike getAveragePitch, which averages and resets the map.
     */
    public float getPitch() {
        return this.pitch;
    }

    public float getLight() {
        float light = 0;
        synchronized (lightQueue) {
            float sumOfLight = 0;
            // For example, readings of 100 and 300 average to 200, which becomes the only entry.
            for (Map.Entry<Float, Float> entry : lightQueue.entrySet()) {
                Float key = entry.getKey();
                sumOfLight += key;
            }
            // Same rule as the pitch: with no light readings the division is 0/0, which gives NaN,
            // and that is not stored.
            light = sumOfLight / lightQueue.size();
            lightQueue.clear();
            if (!Float.isNaN(light))
                lightQueue.put(light, light);
        }
        return light;
    }

    public PitchObserver getPitchObserver(){
        return  pitchObserver;
    }
}
