package com.melriro.core;

import android.media.ExifInterface;

/**
 * Image helpers for the bitmap edit actions.
 */
public class ImageUtils {

    /**
     * Degrees of rotation for an EXIF orientation value (tag 274); 0 for unrotated or flipped
     * images.
     */
    public static int convertExifToDegree(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
