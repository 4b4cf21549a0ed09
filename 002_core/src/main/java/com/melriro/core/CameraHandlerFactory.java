/*
 * Implements ICameraHandlerFactory with a handle method that ignores all of its arguments and
 * returns null. Callers receive no handler from it, so they need to handle a null result.
 */
package com.melriro.core;

import android.content.Context;

import com.melriro.core.config.Properties;

import java.util.HashMap;

public class CameraHandlerFactory implements ICameraHandlerFactory{

    public CameraHandlerFactory() {
    }

    @Override
    public CameraHandlerFactory handle(Context context, Properties properties, ISendImageTaskListener listener, HashMap<String, Object> extraData,
                                       BackgroundManager backgroundManager, ActionsFromActivity data, GlobalListenerToFragment globalListener, MultiPartRequest.MultipartProgressListener multipartProgressListener) {
        return null;
    }


}
