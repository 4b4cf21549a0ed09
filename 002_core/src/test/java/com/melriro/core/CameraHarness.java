package com.melriro.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.melriro.example.ExampleHostActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Camera-screen test base: feeds a back camera, sensors and sounds as a device would, and plays the template.
 * Frames are paused, so its tests move the clock with waitFor; CameraPageHarness keeps Robolectric's frames
 * for tests that step the clock themselves (tilt, PD), where a paused frame would hold back idle().
 */
public abstract class CameraHarness extends HostHarness {

    protected ExampleHostActivity host;

    @Before
    public void feedDevice() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("video-size-values", "1920x1080,1280x720");
        parameters.set("focal-length", "4.2");
        parameters.set("horizontal-view-angle", "62.0");
        parameters.set("vertical-view-angle", "48.0");
        camera.setParameters(parameters);
        camera.release();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Frames and animations run only as waitFor moves the clock (an animation on a detached
        // view never ends under Robolectric, which would keep idle() busy for ever).
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper, moving its clock with real time (a frame at least, so a layout pass
     * lifts its barrier on the queue), until the condition holds (10 s max).
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            do {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            } while (!condition.call());
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the host on the scenario's first page (the ListPage in the template). */
    protected void startHost(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        host = launchHost("demo");
        waitFor("template", () -> templateUrl().startsWith(backend.baseUrl()));
        templateInterface().sendPageLoaded();
        waitFor("first page", () -> requested("GET /flow/get-next-action?version=3.0.915&actionId=a-list"));
    }

    /** A GoToNextPageAction, as a one-action JSON array, to a page of this type with these fields besides the common ones. */
    protected static String page(String type, String fields) {
        return "[{\"type\":\"GoToNextPageAction\",\"id\":\"go-" + type + "\",\"transitionType\":\"fadein\",\"finishPreviousPageRequestUrl\":null,"
                + "\"sound\":null,\"page\":{\"type\":\"" + type + "\",\"id\":\"p\",\"webStage\":null,\"headerTitle\":null,\"mixpanelStep\":null,"
                + "\"hamburgerIconColor\":null,\"scanner_rect_width\":600,\"scanner_rect_height\":600," + fields + "}}]";
    }

    /** The template page sends these actions (a JSON array) to the SDK. */
    protected void send(String actions) {
        templateInterface().sendActionsToMobile(actions);
        waitFor("actions", () -> true);
    }

    protected CameraFragment shownCamera() {
        return host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) instanceof CameraFragment
                ? (CameraFragment) host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) : null;
    }

    /** The camera fragment's preview becomes available and focuses, as on a device; returns the camera it opened. */
    protected Camera openCamera() {
        waitFor("camera fragment", () -> shownCamera() != null && shownCamera().getView() != null);
        FrameLayout container = shownCamera().getView().findViewById(R.id.camera_preview_container);
        TextureView preview = (TextureView) container.getChildAt(container.getChildCount() - 1);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        Camera camera = ReflectionHelpers.callInstanceMethod(preview, "getmCamera");
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        if (shownCamera().getCameraOutput() != null) {
            waitFor("preview callback", () -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
        }
        return camera;
    }

    /** Hands the camera a preview frame once the shown camera's output lets one through. */
    protected void preview(Camera camera, byte[] frame) {
        waitFor("camera output", () -> !(Boolean) ReflectionHelpers.getField(shownCamera().getCameraOutput(), "haltCameraListener"));
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Phone orientation from the accelerometer (m/s2) with a fixed magnetic field, through the sensor service. */
    protected static void tilt(float x, float y, float z) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {x, y, z}).build(), acc);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] {0f, 20f, -40f}).build(), mag);
    }

    /** A light reading (lux) through the sensor service. */
    protected static void light(float lux) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {lux}).build(), light);
    }

    /** Waits for the first request line after the given count of requests that starts with prefix, and returns it. */
    protected String nextRequest(int after, String prefix) {
        waitFor(prefix, () -> backend.requests().stream().skip(after).anyMatch(line -> line.startsWith(prefix)));
        return backend.requests().stream().skip(after).filter(line -> line.startsWith(prefix)).findFirst().get();
    }
}
