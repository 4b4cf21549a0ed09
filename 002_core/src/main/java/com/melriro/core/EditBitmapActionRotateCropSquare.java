/*
 * Decodes a JPEG and crops it to a square whose side is the shorter edge, offset by the camera
 * data's bottomCropHeight along the longer edge. Portrait images are also rotated by 360 minus the
 * display orientation, while landscape and square ones are not rotated. The crop is remembered for
 * getCropRect and the display orientation for getNewRotation, so both getters reflect only the
 * last editDataImage call. Values passed to the constructors are stored, but editDataImage reads
 * its sizes from the CameraData argument.
 */
package com.melriro.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.melriro.core.logs.Logger;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class EditBitmapActionRotateCropSquare implements IEditBitmapAction {
	private CameraData cameraData;
	private int newRotation;
	private int previewHeight;
	private int previewWidth;
	private float cameraPictureRatio;
	private int bottomCropHeight;
	private Rect cropRect;
	
	public EditBitmapActionRotateCropSquare() {
		super();
	}

	public EditBitmapActionRotateCropSquare(CameraData cameraData) {
		super();
		this.cameraData = cameraData;
		this.previewHeight = cameraData.previewHeight;
		this.previewWidth = cameraData.previewWidth;
		this.bottomCropHeight = cameraData.bottomCropHeight;
		this.cameraPictureRatio = cameraData.pictureWidth / cameraData.pictureHeight;   
	}
	
	public EditBitmapActionRotateCropSquare(int previewHeight, int previewWidth, int bottomCropHeight) {
		super();
		this.previewHeight = previewHeight;
		this.previewWidth = previewWidth;
		this.bottomCropHeight = bottomCropHeight;
		// Integer division happens before widening, so 1280 by 720 yields 1.0, not 1.78.
		this.cameraPictureRatio = previewWidth / previewHeight;   
	}
	
	@Override
	public Bitmap editDataImage(byte[] data, CameraData input, int rotation) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
				data.length);
		newRotation = input.displayOrientation;
		// A square bitmap matches neither branch and is returned at full size with an identity
		// matrix.
		int desired_crop_left = 0, desired_crop_top = 0, desired_crop_height = bitmap.getHeight(), desired_crop_width = bitmap.getWidth();
		Matrix mat = new Matrix();
		if(bitmap.getWidth() < bitmap.getHeight()){
			//							is portrait
			mat.postRotate(360 - input.displayOrientation);
			desired_crop_left = 0;
			// Example: a 720 by 1280 portrait with bottomCropHeight 280 and orientation 90 keeps
			// rows 280 to 1000 as a 720 square, rotated by 270.
			desired_crop_top = input.bottomCropHeight;
			desired_crop_height = desired_crop_width =  bitmap.getWidth();
		}else if(bitmap.getHeight() < bitmap.getWidth()){										 
			//is landscape
			desired_crop_height = desired_crop_width = bitmap.getHeight();
			desired_crop_left = input.bottomCropHeight;
			desired_crop_top = 0;
		}
		try{
			bitmap  = Bitmap.createBitmap(
					bitmap, 
					desired_crop_left, 
					desired_crop_top, 
					desired_crop_width, 
					desired_crop_height,                                
					mat, 
					true
					);
			cropRect = new Rect(
					desired_crop_left,
					desired_crop_top, 
					desired_crop_left + desired_crop_width, 
					desired_crop_height + desired_crop_top
					);
		}catch (IllegalArgumentException e) {				
			// When the offset plus the side overruns the bitmap, createBitmap throws; the decoded
			// bitmap is then returned uncropped and cropRect keeps its previous value, which is
			// null on the first call.
			Logger.d(
					"EditBitmapActionRotateCropSquare", 
					e.getMessage().concat(" BITMAP DATA: bitmap.getWidth(): "+ bitmap.getWidth()+" bitmap.getHeight() "+
							bitmap.getHeight()+" X: " + desired_crop_left +	" Y: "+ desired_crop_top + " NEW WIDTH: "+ desired_crop_width + " NEW HEIGHT: "+ desired_crop_height));

		}
		return bitmap;
	}

	@Override
	public int getNewRotation() {
		return newRotation;
	}
	
	@Override
	public HashMap<String, Object> getExtraData() {
		return null;
	}


	@Override
	public byte[] cropAndRotateImage(byte[] image_data, int previewFormat,
			int previewWidth, int previewHeight, int quality,
			int rect_crop_position, int displayOrientation, YuvImage yuv,
			ByteArrayOutputStream out) {
		return null;
	}

	/**
	 * 
	 * @param width
	 * @param height
	 * @return crop height position
	 */
	private int getCropHeight(int width, int height) {
		// The preview width is scaled by width over preview height; with preview 1280 by 720,
		// bottomCropHeight 280, width 720 and height 1000 this gives 1280, then 280, then 280
		// minus 140, so 140.
		float extendedHeight = previewWidth * ((float) width / previewHeight);
		float bottomExtendedCropHeight = extendedHeight * bottomCropHeight / previewWidth;
		return (int) (bottomExtendedCropHeight - ((extendedHeight - height) / 2));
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
		return cropRect;
	}

	@Override
	public byte[] compressImageToJpeg(byte[] image_data, int previewFormat,
			int previewWidth, int previewHeight) {
		return null;
	}

	@Override
	public byte[] editDataImageAndConvertToByteArray(CameraData cameraData) {
		return null;
	}

}
