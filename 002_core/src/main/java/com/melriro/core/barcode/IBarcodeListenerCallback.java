package com.melriro.core.barcode;

import com.melriro.core.CameraParameters;

/**
 * Receives a parsed scan with its frame, or notice that detection is unavailable.
 */
public interface IBarcodeListenerCallback {
    public void onScanned(BarcodeData scannedValue, byte[] qrImage, final CameraParameters cameraParameters);
    public void onDetectorNotOperational();
}
