/*
 * Receives a raw camera frame byte array together with its Camera and CameraParameters.
 */
package com.melriro.core;

import android.hardware.Camera;

public interface IFrameListener {
    void onCameraDataRead(byte[] data, Camera camera, CameraParameters parameters);
}
