/*
 * Lazily created singleton holding one flag that tells callers the camera must not start; the QR
 * handler sets it when the barcode detector is not operational. Reads and writes of the flag are
 * synchronized.
 */
package com.melriro.core;

/***
 * prevents camera from starting
 */
public class PreventStartCameraService {

    private static PreventStartCameraService mInstance = null;

    public static PreventStartCameraService getInstance() {
        if(mInstance == null) {
            mInstance = new PreventStartCameraService();
        }
        return mInstance;
    }

    private PreventStartCameraService(){}

    private boolean mPreventStartCamera = false;

    public synchronized void setPreventStartCamera(boolean preventStartCamera) {
        mPreventStartCamera = preventStartCamera;
    }

    public synchronized boolean shouldPreventStartCamera() {
        return mPreventStartCamera;
    }
}
