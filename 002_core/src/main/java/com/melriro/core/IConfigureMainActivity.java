package com.melriro.core;

import android.content.Context;

public interface IConfigureMainActivity {

    /**
     * At this point you can build your managers.
     * @param context the context to build the managers with
     */
    void initGeneralManagers(Context context);


    /**
     * Sets the factory that creates the next ICameraHandler.
     *
     * @see ICameraHandler
     * @see CameraHandlerFactory
     */
    void initCameraHandlerFactory(ICameraHandlerFactory cameraHandlerFactory);

    /**
     * Sets the listener that gets callbacks while a multipart request progresses.
     * @param multipartProgressListener the listener of the request progress
     */
    void setMultipartProgressListener(MultiPartRequest.MultipartProgressListener multipartProgressListener);
}
