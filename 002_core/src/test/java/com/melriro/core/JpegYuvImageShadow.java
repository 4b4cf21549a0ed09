/*
 * Replaces YuvImage.compressToJpeg in Robolectric tests by converting the NV21 data to RGB pixel
 * by pixel inside the requested rectangle and writing it as JPEG with javax.imageio. The quality
 * argument is not used, and the result is whatever ImageIO.write reports, or false on an
 * IOException.
 */
package com.melriro.core;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** YuvImage.compressToJpeg for tests (Robolectric writes nothing): NV21 to RGB, encoded by javax.imageio. */
@Implements(YuvImage.class)
public class JpegYuvImageShadow {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] data = real.getYuvData();
        int width = real.getWidth();
        int frame = width * real.getHeight();
        BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int row = y + rect.top;
                int column = x + rect.left;
                // NV21 stores the full Y plane first, then one interleaved V,U pair for each 2x2
                // block. For width 1280 and height 720, pixel row 3, column 5 reads V at 921600 +
                // 1*1280 + 4 = 922884 and U at 922885.
                int chroma = frame + row / 2 * width + (column & ~1);
                float luma = data[row * width + column] & 0xff;
                float v = (data[chroma] & 0xff) - 128;
                float u = (data[chroma + 1] & 0xff) - 128;
                image.setRGB(x, y, clamp(luma + 1.402f * v) << 16 | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u));
            }
        }
        try {
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
