// Replacement for Frame of Google Mobile Vision (play-services-vision, not served by any registry):
// an image for the detectors in this folder, either NV16/NV21/YV12 bytes or a Bitmap, plus a rotation.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class Frame {
    public static final int ROTATION_270 = 3;

    private ByteBuffer imageData;
    private int width;
    private int height;
    private Bitmap bitmap;

    private Frame() {
    }

    /** The image data, whose first width*height bytes are the luminance plane; null for a bitmap frame. */
    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : width;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : height;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (format != ImageFormat.NV16 && format != ImageFormat.NV21 && format != ImageFormat.YV12) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            if (data == null || width <= 0 || height <= 0 || data.capacity() < width * height) {
                throw new IllegalArgumentException("Image data too small for " + width + "x" + height);
            }
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            frame.bitmap = null;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.imageData = null;
            return this;
        }

        /** Accepted and ignored: the detectors here read codes in any orientation. */
        public Builder setRotation(int rotation) {
            return this;
        }

        public Frame build() {
            if (frame.imageData == null && frame.bitmap == null) {
                throw new IllegalStateException("Missing image data or bitmap");
            }
            return frame;
        }
    }
}
