/*
 * Implements the bitmap-edit action contract without doing any work: each method returns null or
 * 0, and getNewRotation returns a field that nothing here assigns, so it is 0.
 */
package com.melriro.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class EditBitmapActionRotateCropHalf implements IEditBitmapAction {
	private int newRotation;

	@Override
	public Bitmap editDataImage(byte[] data, CameraData input, int rotation) {
		// A null result here means no decoded or rotated bitmap is produced.
		return null;
	}

	@Override
	public byte[] cropAndRotateImage(byte[] image_data, int previewFormat,
			int previewWidth, int previewHeight, int quality,
			int rect_crop_position, int displayOrientation, YuvImage yuv,
			ByteArrayOutputStream out) {

		return null;
	}

	@Override
	public int getNewRotation() {
		return newRotation;
	}

	@Override
	public byte[] editDataImageAndConvertToByteArray(CameraData cameraData) {
		return null;
	}

	@Override
	public HashMap<String, Object> getExtraData() {
		// Returns null rather than an empty map, unlike the rotate-to-left action, which returns
		// the camera extra data.
		return null;
	}

	@Override
	public int getImageHeight() {
		return 0;
	}

	@Override
	public int getImageWidth() {
		return 0;
	}

	@Override
	public Rect getCropRect() {
		return null;
	}

	@Override
	public byte[] compressImageToJpeg(byte[] image_data, int previewFormat,
			int previewWidth, int previewHeight) {
		return null;
	}
}
