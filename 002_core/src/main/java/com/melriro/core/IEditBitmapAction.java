package com.melriro.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Image editing operations on raw camera frames: crop, rotate, JPEG compression and the crop and
 * extra data that go with the image.
 */
public interface IEditBitmapAction {
    Bitmap editDataImage(byte[] data, CameraData cameraData, int degrees);

    int getNewRotation();

    byte[] compressImageToJpeg(byte[] data, int width, int height, int quality);

    /**
     * left, right, top and bottom give the crop edges inside an imageWidth by imageHeight frame;
     * the image and stream arguments are used while encoding.
     */
    byte[] cropAndRotateImage(byte[] cameraData, int imageWidth, int imageHeight, int left, int right, int top, int bottom, YuvImage image, ByteArrayOutputStream outputstream);

    byte[] editDataImageAndConvertToByteArray(CameraData camerData);

    HashMap<String, Object> getExtraData();

    int getImageWidth();

    int getImageHeight();

    Rect getCropRect();
}
