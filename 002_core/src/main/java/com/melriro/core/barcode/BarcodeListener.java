/*
 * Runs QR detection on camera preview frames until a code is found. The first decoded value is
 * stored, which marks detection as finished and makes later frames be ignored; it is handed to the
 * callback as BarcodeData together with the raw frame bytes and camera parameters. When a frame
 * has no code or detection throws, camera output is resumed unless preferences ask for QR verify
 * images. The resume path casts the context to CameraFragment.CameraFragmentInteraction, so the
 * context must implement it.
 */
package com.melriro.core.barcode;

import android.content.Context;
import android.hardware.Camera;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.melriro.core.CameraFragment;
import com.melriro.core.CameraParameters;
import com.melriro.core.ICameraDetector;
import com.melriro.core.IFrameListener;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.QrLogglyException;

import java.nio.ByteBuffer;

public class BarcodeListener implements IFrameListener, ICameraDetector {
    private static final String TAG = BarcodeListener.class.getSimpleName();

    private final Context context;
    private BarcodeDetector barcodeDetector;
    /**
     * Null until the first detection; this class never resets it, so each instance reports at most
     * one scan.
     */
    private String barcodeValue;
    private final IBarcodeListenerCallback barcodeListenerCallback;

    public BarcodeListener(Context context, IBarcodeListenerCallback barcodeListenerCallback){
        this.context = context;
        barcodeValue = null;
        // Only QR codes are decoded; other barcode formats are not detected.
        barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE).build();
        this.barcodeListenerCallback = barcodeListenerCallback;
        // The detector may be unusable, for example while its native parts are unavailable; this
        // is logged and reported through the callback, but construction still completes.
        if (!barcodeDetector.isOperational()) {
            Logger.w(TAG, "BarcodeDetector is not operational", new QrLogglyException(new Throwable("BarcodeDetector is not operational")));
            if (barcodeListenerCallback != null) {
                barcodeListenerCallback.onDetectorNotOperational();
            }
        }
    }


    @Override
    public Boolean didFinishDetection() {
        return barcodeValue != null;
    }

    /**
     * Called by the camera when it has data; tries to detect a QR code in the frame and reports
     * the first one found. When nothing is found the camera output is resumed.
     */
    @Override
    public void onCameraDataRead(byte[] bytes, Camera camera, final CameraParameters cameraParameters) {
        // Frames arriving after a code was found are dropped without detection or resume.
        if (barcodeValue == null) {
            try {
                // The frame is a preview buffer, so its size is the preview size.
                Frame myFrame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(bytes), cameraParameters.getPreviewWidth(), cameraParameters.getPreviewHeight(), cameraParameters.getPreviewFormat())
                        .setRotation(cameraParameters.getRotation())
                        .build();
                SparseArray<Barcode> barcodes = barcodeDetector.detect(myFrame);
                if (barcodes.size() != 0) {
                    Logger.d(TAG, "onCameraDataRead barcode detected: " + barcodeValue);
                    // When several codes are in one frame, the first entry of the SparseArray is
                    // used.
                    barcodeValue = barcodes.valueAt(0).displayValue;
                    barcodeListenerCallback.onScanned(new BarcodeData(barcodeValue), bytes, cameraParameters);
                } else {
                    Logger.w(TAG, "onCameraDataRead no barcode detected");
                    // When verify images are to be sent, the camera output is not resumed here.
                    if (!Preferences.getInstance().shouldSendQrVerifyImages()) {
                        ((CameraFragment.CameraFragmentInteraction) context).getCameraFragment().getCameraOutput().resume();
                    }
                }
            } catch (RuntimeException e) {
                // Any runtime failure while building the frame or detecting is logged and then
                // handled like a frame with no code.
                Logger.e(TAG, "onCameraDataRead QR read failed", new QrLogglyException(e));
                if (!Preferences.getInstance().shouldSendQrVerifyImages()) {
                    ((CameraFragment.CameraFragmentInteraction) context).getCameraFragment().getCameraOutput().resume();
                }
            }
        }
    }
}
