/*
 * Front-camera variant of the rotate-to-left edit that targets 270 degrees and, when the camera
 * data carries eye coordinates, crops the rotated bitmap to a square around the eyes. The parent's
 * editDataImage calls createNewBitmap here on either rotation branch, and eye positions in the
 * shared extraData map are rewritten relative to the crop.
 */
package com.melriro.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import java.util.HashMap;

/*
 * Rotate image -90 degrees and crop around eyes.
 * Should be used with front camera.
 */
public class EditBitmapActionEyesRotateToLeftFrontCamera extends EditBitmapActionRotateToLeft {
	private HashMap<String, Object> extraData;
	@Override
	public Bitmap editDataImage(byte[] data, CameraData input, int rotation) {
		// Same map the parent keeps; createNewBitmap rewrites its eye keys.
		extraData = input.extraData;
		return super.editDataImage(data, input, rotation);
	}

	@Override
	public int getNewRotation() {
		return 270;
	}

	@Override
	protected Bitmap createNewBitmap(Bitmap bitmap, Matrix mat) {
		// There is no bottomCropHeight offset here: the full bitmap is rotated and the input's
		// crop origin fields are left untouched.
		rectToCrop = new RectToCrop(bitmap.getWidth(), bitmap.getHeight());
		Bitmap bitmapRotated = Bitmap.createBitmap(
				bitmap, 
				rectToCrop.x,
				rectToCrop.y, 
				rectToCrop.width, 
				rectToCrop.height, 
				mat, 
				true);

		if(extraData!=null && extraData.containsKey("leye_x")){
			try{
				rectToCrop = new RectToCrop(
						bitmapRotated,  
						(Float)extraData.get("leye_x"), 
						(Float)extraData.get("reye_x"), 
						(Float)extraData.get("leye_y"), 
						(Float)extraData.get("reye_y"));

				// With a crop at 35, 125, a left eye at 100, 200 becomes 65, 75, stored back as an
				// Integer.
				extraData.put("leye_x",((Float)extraData.get("leye_x")).intValue() - rectToCrop.x);
				extraData.put("leye_y",((Float)extraData.get("leye_y")).intValue() - rectToCrop.y);
				extraData.put("reye_x",((Float)extraData.get("reye_x")).intValue() - rectToCrop.x);
				extraData.put("reye_y",((Float)extraData.get("reye_y")).intValue() - rectToCrop.y);

				try { 
					bitmapRotated = Bitmap.createBitmap(
							bitmapRotated, 
							rectToCrop.x, 
							rectToCrop.y, 
							rectToCrop.width, 
							rectToCrop.height
							);					
				}catch (IllegalArgumentException e) {
					// On failure the uncropped rotated bitmap is returned, but the shifted
					// coordinates remain in the map.
					Log.i(getClass().getName(), "crop failed" +
							bitmapRotated.getWidth() + " height" +
							bitmapRotated.getHeight() + " x" + rectToCrop.x + 
							" y" + rectToCrop.y + " rectToCrop.width" +
							rectToCrop.width + "rectToCrop.height"+rectToCrop.height);
					e.printStackTrace();
				}
			}catch(ClassCastException e){
				Log.i(getClass().getName(), "crop failed" +
						bitmapRotated.getWidth() + " height" +
						bitmapRotated.getHeight() + " failed to cast eyes coordinates to float");
				e.printStackTrace();
			}
		}
		return bitmapRotated;
	}

	@Override
	public Rect getCropRect() {
		// Valid only after createNewBitmap has set rectToCrop.
		return new Rect(
				rectToCrop.x, 
				rectToCrop.y, 
				rectToCrop.x + rectToCrop.width, 
				rectToCrop.y + rectToCrop.height
				);
	}

}
