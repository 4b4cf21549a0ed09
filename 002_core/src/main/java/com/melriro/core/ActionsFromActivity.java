/*
 * Camera callbacks that an activity exposes: taking pictures, resuming or stopping the camera,
 * sending camera frames to the server together with compression, crop and focus geometry, playing
 * tilt sounds, registering a frame listener, and exposing the bottom crop value and the focus
 * service.
 */
package com.melriro.core;

import android.hardware.Camera;

import com.melriro.core.config.Properties;

import java.util.concurrent.CountDownLatch;

public interface ActionsFromActivity {
	public void onTakePic(Properties properties, IFrameListener iFrameListener);

	public void resumeCamera();

	public void onSendCameraDataToServer(byte[] data, Camera camera, int compressQuality, int minFocusTimeMillis, int i, int mCameraRightBound, int mCameraTopBound, float whatever, float mXFocus, float mYFocus, int mCropEndWidth, float mCameraRectSize, int mCropEndHeight, int mBaseWidthToNetwork, float mWindowFocusPlace, float mRatioWidth, float mRatio, float mMinScaleSaveRatio, float mBottomCrop, CountDownLatch deferred);

	public void onStopListener();

	public void playSoundFromTilt(ISoundType soundType);

	public void setCameraLisenter(IFrameListener cameraListener);

	public int getBottomCropValue();

	public AnalyzeFocusService getFocusService();
}
