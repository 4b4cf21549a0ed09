/*
 * Turns a JPEG into a square bitmap rotated toward a target angle, which is 90 here and can be
 * changed by subclasses through getNewRotation and createNewBitmap. editDataImage stores the
 * CameraData, optionally scales the bitmap down, picks an angle from the EXIF orientation or the
 * display orientation, and hands off to createNewBitmap, which crops a height-sized square
 * starting at bottomCropHeight. The CameraData is shared state: its preview sizes,
 * bottomCropHeight and crop origin are rewritten, so createNewBitmap must run after editDataImage
 * has set input and bottomCropHeight. editDataImageAndConvertToByteArray wraps this flow for raw
 * YUV preview frames.
 */
package com.melriro.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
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

public class EditBitmapActionRotateToLeft implements IEditBitmapAction {
	
	Matrix mat = new Matrix(); 
	private Bitmap rotateCropBitmap;
	private CameraData input;
	private Rect rectCrop;
	private int bottomCropHeight;
	RectToCrop rectToCrop;
	
	private HashMap<String, Object> extraData; 
	
	/**
	 * Inner rather than static, so the eye constructor can read the enclosing instance's extraData
	 * map.
	 */
	class RectToCrop {
		int x = 0;
		int y = 0;
		int height = 0;
		int width = 0;
		
		public RectToCrop(int width, int height) {
			this.height = height;
			this.width = width;
		}
		
		public RectToCrop(int x, int y, int width, int height){
			this.x = x;
			this.y = y;
			this.height = height ;
			this.width = width;
						
		}
		
		public RectToCrop(Bitmap bitmapRotated, float leye_x, float reye_x, float leye_y, float reye_y){
			// Example: eyes at 100, 200 and 160, 200 are 60 apart, giving a 150 square; x is 160
			// minus 125, so 35, and y is 200 minus 75, so 125.
			int distanceBetweenEyes = (int) Math.sqrt(Math.pow(leye_x - reye_x, 2) +  Math.pow(leye_y - reye_y, 2));
			width = (int) (2.5*distanceBetweenEyes);
			height = (int) (2.5*distanceBetweenEyes);
			
			int eyesMax_x = (int) Math.max(((Float)extraData.get("leye_x")), ((Float)extraData.get("reye_x")));
			int eyesMid_y =  (int) (((Float)extraData.get("leye_y") + (Float)extraData.get("reye_y"))/2);
			
			x = (int) Math.max(0, eyesMax_x - width/1.2);
			y = Math.max(0, eyesMid_y-height/2);
			

			// An overrun resets that dimension to the full bitmap size and its origin to 0, so the
			// crop may stop being square.
			if(y + height > bitmapRotated.getHeight()){
					height = bitmapRotated.getHeight();
					y = 0;
			}
			if(x + width > bitmapRotated.getWidth()){
				width = bitmapRotated.getWidth();
				x = 0;
			}
		}
		
	}
	
	

	@Override
	public Bitmap editDataImage(byte[] data, CameraData input, int rotation) {
		extraData = input.extraData ;
		bottomCropHeight = input.bottomCropHeight;
		this.input = input;
		Bitmap bitmap = null;
		Matrix mat = new Matrix();

		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
			// scale down bitmap
			if(input.scaleDownWidth!=0 && input.scaleDownWidth != input.previewWidth){				
				// Example: a scale-down size of 640 by 480 against a 1280-wide preview resizes the
				// bitmap and sets bottomCropHeight to 80, so the later crop spans x 80 to 560.
				bitmap = scaleDownBitmap(bitmap, input.scaleDownWidth, input.scaleDownHeight);
				input.previewWidth = input.scaleDownWidth;
				input.previewHeight = input.scaleDownHeight;
				// recompute bottom crop for the scaled-down size
				bottomCropHeight = input.bottomCropHeight = (input.previewWidth - input.previewHeight) / 2;
			}
			
			// EXIF is read from the original JPEG bytes even when the bitmap was scaled, since
			// decoding drops metadata.
			Metadata metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(new ByteArrayInputStream(data)), data.length);

			ExifIFD0Directory exifIFD0Directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
			if (exifIFD0Directory!=null && exifIFD0Directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
				int exifOrientation = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);

				if(exifOrientation==0) {
					return rotateManually(bitmap, input.displayOrientation);
				}else{
					// The angle is the target minus the converted EXIF angle, so a target of 90
					// with a converted angle of 90 gives 0.
					mat.postRotate(getNewRotation() - ImageUtils.convertExifToDegree(exifOrientation));
					rotateCropBitmap = createNewBitmap(bitmap, mat);
				}
			}else
				rotateCropBitmap = rotateManually(bitmap, input.displayOrientation);
		} catch (ImageProcessingException e) {
			e.printStackTrace();
			rotateCropBitmap = rotateManually(bitmap, input.displayOrientation);
		} catch (IOException e) {
			e.printStackTrace();
			rotateCropBitmap = rotateManually(bitmap, input.displayOrientation);
		} catch (MetadataException e) {
			e.printStackTrace();
			rotateCropBitmap = rotateManually(bitmap, input.displayOrientation);
		}
		// Metadata that cannot be read is treated as missing, so the display orientation is used.
		return rotateCropBitmap;
	}



	private Bitmap scaleDownBitmap(Bitmap rotateCropBitmap,
			int scaleDownWidth, int scaleDownHeight) {
		// Filtering is off, so scaling uses nearest-neighbour sampling.
		return Bitmap.createScaledBitmap(rotateCropBitmap, scaleDownWidth, scaleDownHeight, false);
	}



	public Bitmap rotateManually(Bitmap bitmap, int displayOrientation) {
		Matrix mat = new Matrix();		
		mat.postRotate(getNewRotation() - displayOrientation);
		return  createNewBitmap(bitmap, mat);
	}



	protected Bitmap createNewBitmap(Bitmap bitmap, Matrix mat) {
		rectCrop =  new Rect(
				bottomCropHeight, 
				0, 
				bitmap.getHeight()+bottomCropHeight, 
				bitmap.getHeight());
		Bitmap bitmapRotated = Bitmap.createBitmap(
				bitmap, rectCrop.left, rectCrop.top,rectCrop.width(), rectCrop.height(), mat, true);
		// Records the offset used and zeroes input.bottomCropHeight, so a later call with the same
		// CameraData crops from x 0.
		input.crop_origin_x = input.bottomCropHeight;
		input.crop_origin_y = 0;
		input.bottomCropHeight = 0;			
		return bitmapRotated;
	}

	@Override
	public int getNewRotation() {
		return 90;
	}

	@Override
	public HashMap<String, Object> getExtraData() {
		return extraData;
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
		// Null until createNewBitmap has run.
		return rectCrop;
	}



	@Override
	public byte[] compressImageToJpeg(byte[] image_data, int previewFormat,
			int previewWidth, int previewHeight) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        // YuvImage accepts only the NV21 and YUY2 formats; the whole frame is compressed at
        // quality 100.
        YuvImage yuv = new YuvImage(image_data, previewFormat, previewWidth, previewHeight, null);
        RectF rectF = new RectF(0, 0, previewWidth, previewHeight);        
        Rect rect = new Rect();
        rectF.round(rect);
        yuv.compressToJpeg(rect, 100, out);
        return out.toByteArray();
	}



	@Override
	public byte[] editDataImageAndConvertToByteArray(CameraData cameraData) {
		byte[] image =  compressImageToJpeg(cameraData.image_data, cameraData.previewFormat, cameraData.previewWidth, cameraData.previewHeight);
		// A fresh instance is used, so this object's state and any subclass overrides are not
		// involved, but cameraData is still mutated.
		Bitmap bitmap  = new  EditBitmapActionRotateToLeft().
		editDataImage(image, cameraData,cameraData.displayOrientation);
		
		 ByteArrayOutputStream stream = new ByteArrayOutputStream() ;

			 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 image=stream.toByteArray();
			 return image;
	}


}
