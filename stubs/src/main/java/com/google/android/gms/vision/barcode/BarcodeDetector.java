// Replacement for BarcodeDetector of Google Mobile Vision (play-services-vision, not served by any
// registry): finds QR codes in a Frame by handing the image on to ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    public boolean isOperational() {
        return true;
    }

    /** Returns the QR code found in the frame at key 0, or an empty array when there is none. */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        if ((formats & Barcode.QR_CODE) == 0) {
            return found;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance(frame))), hints);
            found.put(0, new Barcode(result.getText()));
        } catch (ReaderException e) {
            // no readable code in this frame
        }
        return found;
    }

    private static LuminanceSource luminance(Frame frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new RGBLuminanceSource(w, h, pixels);
        }
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        data.rewind();
        byte[] y = new byte[w * h];
        data.get(y);
        return new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false);
    }

    public static class Builder {
        private int formats = Barcode.QR_CODE;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
