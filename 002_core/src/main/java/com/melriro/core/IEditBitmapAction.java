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

    byte[] compressImageToJpeg(byte[] imageData, int previewFormat, int previewWidth, int previewHeight);

    /**
     * rectCropPosition gives the crop position inside the previewWidth by previewHeight frame;
     * the yuv and out arguments are used while encoding.
     */
    byte[] cropAndRotateImage(byte[] imageData, int previewFormat, int previewWidth, int previewHeight, int quality, int rectCropPosition, int displayOrientation, YuvImage yuv, ByteArrayOutputStream out);

    byte[] editDataImageAndConvertToByteArray(CameraData cameraData);

    HashMap<String, Object> getExtraData();

    int getImageWidth();

    int getImageHeight();

    Rect getCropRect();
}
