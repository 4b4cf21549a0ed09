/*
 * Chooses the camera listener setup from properties.getListener(). The barcode-detector case
 * builds a TakePicWithBarcodeDetectorListener without keeping the reference, so it only has effect
 * through its constructor. The counter and tilt cases clear the activity's camera listener and
 * register a background listener whose callbacks are empty. Other values change nothing, and
 * handle returns null in every case.
 */
package com.melriro.core;

import android.content.Context;

import com.melriro.core.config.Properties;

import java.util.HashMap;

public class CopyGlassCameraHandlersFactory implements ICameraHandlerFactory {
	@Override
	public CameraHandlerFactory handle(Context context, Properties properties, ISendImageTaskListener iSendImageTaskListener, HashMap<String, Object> objectHashMap, BackgroundManager backgroundManager, ActionsFromActivity actionsFromActivity, GlobalListenerToFragment globalListener, MultiPartRequest.MultipartProgressListener multipartProgressListener) {

		switch (properties.getListener()) {
			case TAKEPIC_WITH_BARCODE_DETECTOR:
				new TakePicWithBarcodeDetectorListener(context, properties, iSendImageTaskListener, actionsFromActivity);
				break;
			case TAKE_IMAGES_BY_COUNTER:
				// Clears the activity's camera listener before registering the foreground and
				// background listener.
				actionsFromActivity.setCameraLisenter(null);

				backgroundManager.registerListener(new BackgroundManager.Listener() {
					@Override
					public void onBecameForeground() {

					}

					@Override
					public void onBecameBackground() {}
				});

				break;

			case TILT:
				actionsFromActivity.setCameraLisenter(null);
				backgroundManager.registerListener(new BackgroundManager.Listener() {
					@Override
					public void onBecameForeground() {

					}

					@Override
					public void onBecameBackground() {
					}
				});

				break;
			default:
				break;

		}


		return null;
	}

}
