/*
 * Builds a frame listener that passes each camera frame to the detector taken from the properties
 * at frame time, then hands that listener and the properties to the activity through onTakePic.
 */
package com.melriro.core;

import android.content.Context;
import android.hardware.Camera;

import com.melriro.core.config.Properties;

public class TakePicWithBarcodeDetectorListener {

    public TakePicWithBarcodeDetectorListener(final Context context,
                                              final Properties properties,
                                              final ISendImageTaskListener taskListener,
                                              final ActionsFromActivity activityListener) {
        IFrameListener frameListener = new IFrameListener() {
            @Override
            public void onCameraDataRead(byte[] data, Camera camera, CameraParameters cameraParameters) {
                // Locks the listener object itself, so frames arriving on different threads reach
                // the detector one at a time.
                synchronized (this) {
                    ICameraDetector cameraDetector = properties.getCameraDetector();
                    cameraDetector.onCameraDataRead(data, camera, cameraParameters);
                    if(!cameraDetector.didFinishDetection()) {
                    }
                }
            }
        };
        activityListener.onTakePic(properties, frameListener);
    }
}
