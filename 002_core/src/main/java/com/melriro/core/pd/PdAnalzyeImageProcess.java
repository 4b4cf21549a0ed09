/*
 * Builds a Frame by decoding a picture's bytes into a bitmap rotated to portrait. The image size
 * comes from the camera properties passed to the last processImage call.
 */
package com.melriro.core.pd;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.google.android.gms.vision.Frame;
import com.melriro.core.CameraPropertiesBuilder;
import com.melriro.core.EditBitmapActionRotateFrontCameraToPortrait;
import com.melriro.core.MobileOrientationService;

public class PdAnalzyeImageProcess implements IProcessImage {
    private CameraPropertiesBuilder cameraPropertiesBuilder;
    @Override
    public Frame processImage(byte[] data, CameraPropertiesBuilder cameraPropertiesBuilder) {
        this.cameraPropertiesBuilder = cameraPropertiesBuilder;
        // A front rotation of 0 falls back to the camera's own rotation; any other value overrides
        // it.
        int rotation= MobileOrientationService.getFrontRotation()==0? cameraPropertiesBuilder.getRotation():MobileOrientationService.getFrontRotation();
        Bitmap   bitmap=new EditBitmapActionRotateFrontCameraToPortrait().editDataImage(data, null, rotation);
        return new Frame.Builder().setBitmap(bitmap).build();

    }
    @Override
    public Camera.Size getImageSize() {
        // Needs processImage to have run first, since the properties are only stored there.
        return cameraPropertiesBuilder.getPictureSize();
    }
}
