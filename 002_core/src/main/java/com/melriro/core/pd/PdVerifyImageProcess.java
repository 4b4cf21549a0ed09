/*
 * Wraps raw preview bytes in a Frame without decoding them, using the preview width, height and
 * format. The frame is marked as rotated 270 degrees.
 */
package com.melriro.core.pd;

import android.hardware.Camera;

import com.google.android.gms.vision.Frame;
import com.melriro.core.CameraPropertiesBuilder;

import java.nio.ByteBuffer;

public class PdVerifyImageProcess implements IProcessImage {
    private CameraPropertiesBuilder cameraPropertiesBuilder;
    @Override
    public Frame processImage(byte[] data, CameraPropertiesBuilder cameraPropertiesBuilder) {
        this.cameraPropertiesBuilder = cameraPropertiesBuilder;
        Frame myFrame=
                new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), cameraPropertiesBuilder.getPreviewSize().width,
                                cameraPropertiesBuilder.getPreviewSize().height, cameraPropertiesBuilder.getPreviewFormat())
                        .setRotation(Frame.ROTATION_270)
                        .build();
        return  myFrame;
    }

    @Override
    public Camera.Size getImageSize() {
        // Reports the preview size, matching the dimensions given to the Frame; valid only after
        // processImage has stored the properties.
        return cameraPropertiesBuilder.getPreviewSize();
    }


}
