/*
 * Makes Camera.takePicture in Robolectric tests hand its JPEG callback a real encoded picture at
 * the camera parameters' picture size, so code that decodes the bytes gets a valid image.
 */
package com.melriro.core;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** Camera.takePicture for tests: the JPEG callback gets a real picture of the set picture size (Robolectric's gets 0 bytes). */
@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {
    @RealObject
    private Camera real;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The size is read from the real camera's parameters, so a test chooses the picture size
        // by setting it there; the shutter and raw callbacks are never called.
        Camera.Size size = real.getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg.onPictureTaken(out.toByteArray(), real);
    }
}
