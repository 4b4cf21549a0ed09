/*
 * Factory contract that builds a CameraHandlerFactory from a context, properties, image and
 * multipart progress listeners, an extras map, a background manager, and the activity and fragment
 * callbacks.
 */
package com.melriro.core;

import android.content.Context;

import com.melriro.core.config.Properties;

import java.util.HashMap;

/**
 * Factory of ICameraHandler.
 */
public interface ICameraHandlerFactory {

    CameraHandlerFactory handle(Context context, Properties properties, ISendImageTaskListener sendImageListener, HashMap<String, Object> extras, BackgroundManager backgroundManager, ActionsFromActivity actionsFromActivity, GlobalListenerToFragment globalListenerToFragment, MultiPartRequest.MultipartProgressListener multipartProgressListener);

}
