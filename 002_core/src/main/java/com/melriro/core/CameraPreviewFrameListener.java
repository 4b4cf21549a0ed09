/*
 * Pairs face detection with preview frames. It keeps the first face result since the last frame
 * and passes it to the callback along with the next preview frame. After every frame the latch is
 * reopened, even if the callback throws.
 */
package com.melriro.core;

import android.hardware.Camera;

public class CameraPreviewFrameListener implements Camera.PreviewCallback, Camera.FaceDetectionListener{
    private volatile Camera.Face[] faces;
    private volatile boolean mLock;

    private Callback callback = new Callback() {
        @Override
        public void onPreviewFrame(byte[] yuvFrame, Camera.Face[] faces, Camera mCamera) {
            //do nothing
        }
    };

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera mCamera) {
        // Later face results are ignored until the next preview frame clears the latch.
        if(!mLock) {
            this.faces = faces;
            mLock = true;
        }
    }

    @Override
    public void onPreviewFrame(byte[] yuvFrame, Camera mCamera) {
        try{
            callback.onPreviewFrame(yuvFrame, faces, mCamera);
        }finally {
            mLock = false;
        }
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * Shared callback that does nothing, for use with setCallback.
     */
    public static final Callback EmptyCallback = new Callback() {
        @Override
        public void onPreviewFrame(byte[] yuvFrame, Camera.Face[] faces, Camera mCamera) {
            //do nothing
        }
    };

    public interface Callback{
        void onPreviewFrame(byte[] yuvFrame, Camera.Face[] faces, Camera mCamera);
    }
}
