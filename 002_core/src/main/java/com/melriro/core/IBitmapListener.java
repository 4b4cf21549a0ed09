/*
 * Receives the rectangle that results from cropping a bitmap.
 */
package com.melriro.core;

import android.graphics.Rect;

public interface IBitmapListener {
    public void rectAfterCrop(Rect rect);
}
