/*
 * Base for tasks that send an image to the server. input stores the value to send, and action does
 * nothing here so that subclasses can override it. output by default hands the result to the
 * ISendImageTaskListener. generateRequestFromReflaction builds a GlassesOnMultiPartRequest of a
 * given class through its five-argument constructor.
 */
package com.melriro.core;

import android.content.Context;

import com.android.volley.Response;
import com.melriro.core.config.Preferences;
import com.melriro.core.config.Properties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SendImageTask<T, E, R> implements ISendImageTask<T, E, R> {
    protected T input;
    protected ISendImageTaskListener listener;
    protected Context context;
    protected GlassesOnMultiPartRequest  request;
    protected Orchestrator2.IOnOrchestratorTaskComplete taskComplete;
    protected Properties properties;
    protected Preferences preferences;
    protected Orchestrator2 orchestrator;
    protected SoundManager soundManager;



    /**
     * Only this constructor fills context, orchestrator, sound manager and preferences; the public
     * constructors leave them null.
     */
    protected SendImageTask (ISendImageTaskListener listener, Context context, Orchestrator2 orchestrator, SoundManager soundManager) {
        this.listener = listener;
        this.context = context;
        this.orchestrator = orchestrator;
        this.soundManager = soundManager;
        this.preferences = Preferences.getInstance();
    }

    public SendImageTask(ISendImageTaskListener listener) {
        this.listener = listener;
    }

    public SendImageTask() {
    }

    /**
     * The properties argument is ignored and the properties field is left unchanged.
     */
    @Override
    public SendImageTask input(T input, Properties properties) {
        this.input = input;
        return this;
    }
    @Override
    public ISendImageTask input(T input) {
        this.input = input;
        return this;
    }

    /**
     * Empty by default; SendFrameImageTask overrides it to do the actual work.
     */
    @Override
    public void action(E params, final IBitmapListener listener ,IServerCallback iServerCallback) {
    }

    public void action(E params, final int sample) {
    }


    /**
     * Default delivery passes the result straight to the listener given at construction.
     */
    @Override
    public void output(R data) {
        listener.onServerGoodResults(data);
    }

    /**
     * Create the GlassesOnMultiPartRequest of the given request type by reflection.
     * The request class needs a constructor taking
     * (String, String, CameraData, Response.Listener, Response.ErrorListener).
     * @return the request, or null if it could not be created
     */

    protected GlassesOnMultiPartRequest generateRequestFromReflaction(Class requestType, String userId, String url,
                                                                   CameraData input, Response.Listener responseHandler,
                                                                   Response.ErrorListener errorHandler) {

            Class requestClass = null;
            GlassesOnMultiPartRequest request = null;
            try {
                requestClass = requestType;
                // A null class gives null at once, as every reflection failure below does, so
                // callers must check the result.
                if (requestClass == null) return null;

                Constructor requestConstructor=
                        requestClass.getConstructor(String.class,
                                String.class,
                                CameraData.class,
                                Response.Listener.class,
                                Response.ErrorListener.class);

                // Arguments go in the order url, userId, input, listener, error listener, so the
                // first constructor parameter gets the URL even though this method takes userId
                // first.
                request = (GlassesOnMultiPartRequest) requestConstructor.newInstance(url, userId, input, responseHandler, errorHandler);




            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return request;
        }


}
