/*
 * Decodes a front-camera JPEG and rotates it upright, with no cropping. The angle comes from the
 * EXIF orientation tag when it is present and nonzero; otherwise it comes from a display
 * orientation, which a nonzero front rotation from MobileOrientationService overrides. Unlike the
 * rotate-to-left action, a metadata read failure leaves the decoded bitmap unrotated. The other
 * interface methods return null or 0.
 */
package com.melriro.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class EditBitmapActionRotateFrontCameraToPortrait  implements IEditBitmapAction {

	private int displayOrientation;

	@Override
	public Bitmap editDataImage(byte[] data, CameraData input, int rotation) {
		displayOrientation = rotation;
		// Example: rotation 90 with front rotation 0 keeps 90, so rotateManually turns the image
		// by 270; a front rotation of 180 would replace the 90.
		displayOrientation = (MobileOrientationService.getFrontRotation() == 0)? displayOrientation : MobileOrientationService.getFrontRotation() ;
		Bitmap bitmap = null;
		Matrix mat = new Matrix();
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		try {
			// Metadata is read from the original bytes, because the decoded bitmap carries no
			// EXIF.
			Metadata metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(new ByteArrayInputStream(data)), data.length);

			ExifIFD0Directory exifIFD0Directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
			if (exifIFD0Directory!=null && exifIFD0Directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
				int exifOrientation = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);

				// A tag value of 0 is handled like a missing tag and falls back to the display
				// orientation.
				if(exifOrientation==0){
					return rotateManually(bitmap, displayOrientation);
				}else{
					mat.postRotate(360 - ImageUtils.convertExifToDegree(exifOrientation));
					bitmap = Bitmap.createBitmap(
							bitmap, 
							0,
							0, 
							bitmap.getWidth(), 
							bitmap.getHeight(), 
							mat, 
							true
					);
				}					

			}else
				bitmap = rotateManually(bitmap, displayOrientation);
		} catch (ImageProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MetadataException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Rotates by 360 minus the orientation; createBitmap with a matrix returns a bitmap sized to
	 * the rotated bounds.
	 */
	private Bitmap rotateManually(Bitmap bitmap, int displayOrientation) {
		Matrix mat = new Matrix();		
		mat.postRotate(360 - displayOrientation);
		return  Bitmap.createBitmap(
				bitmap, 
				0,
				0, 
				bitmap.getWidth(), 
				bitmap.getHeight(), 
				mat, 
				true
		);
	}

	@Override
	public int getNewRotation() {
		// Reports 0 regardless of the rotation applied.
		return 0;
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

	@Override
	public byte[] editDataImageAndConvertToByteArray(CameraData cameraData) {
		return null;
	}

}
