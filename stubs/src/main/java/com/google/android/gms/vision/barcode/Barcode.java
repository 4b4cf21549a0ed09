// Replacement for Barcode of Google Mobile Vision (play-services-vision, not served by any registry):
// one code found by BarcodeDetector, with its decoded text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 1;

    public String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
