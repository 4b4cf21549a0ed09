/*
 * Turns raw camera bytes into a vision Frame and reports the size of that image.
 */
package com.melriro.core.pd;

import android.hardware.Camera;

import com.google.android.gms.vision.Frame;
import com.melriro.core.CameraPropertiesBuilder;

public interface IProcessImage {
    Frame processImage(byte[] data, CameraPropertiesBuilder cameraPropertiesBuilder);
    Camera.Size getImageSize();
}
