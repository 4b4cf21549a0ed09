/*
 * Sends the processed JPEG in one multipart verification request instead of the parent's two-step
 * chain. It reuses the parent's decode, edit and compress steps in action and replaces only
 * output. The response comes back as an array of actions, which goes straight to the listener. The
 * url is taken from the url constructor or, failing that, from the first properties passed to
 * input.
 */
package com.melriro.core.draft.send_image;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.BaseAction;
import com.melriro.core.CameraData;
import com.melriro.core.ISendImageTaskListener;
import com.melriro.core.NextActionResponse;
import com.melriro.core.Orchestrator2;
import com.melriro.core.SendImageTask;
import com.melriro.core.SoundManager;
import com.melriro.core.UserIdentificationService;
import com.melriro.core.VerificationMultiPartRequest;
import com.melriro.core.VolleyHelper;
import com.melriro.core.config.Properties;

public class SendHighResImageTaskNotSeparate extends SendHighResImageTask {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set by the url constructor. Tasks built with the listener constructor take the url of the
     * properties given to input.
     */
    private String url_request;

    protected SendHighResImageTaskNotSeparate(ISendImageTaskListener listener, Context context, Orchestrator2 orchestrator,SoundManager soundManager) {
        super(listener, context, orchestrator, soundManager);
    }

    public SendHighResImageTaskNotSeparate(String url_request) {
        super();
        this.url_request = url_request;
    }

    /**
     * The url is filled only while it is still null, so a url from the constructor, or from an
     * earlier input call, is kept.
     */
    @Override
    public SendImageTask input(CameraData input, Properties properties) {
        if (url_request == null) {
            url_request = properties.getUrl();
        }
        return super.input(input, properties);
    }

    @Override
    public void output(byte[] image) {

        BitmapFactory.decodeByteArray(image,0,image.length);
        input.image_data = image;
        // The target is the base url from preferences plus url_request; with no url constructor
        // and no earlier input call, url_request is null here.
        request = new VerificationMultiPartRequest(
                preferences.getBaseUrl() + url_request,
                UserIdentificationService.getInstance().getCurrentUserId(),
                input,
                new Response.Listener<BaseAction[]>() {
                    @Override
                    public void onResponse(BaseAction[] response) {
                        listener.onServerGoodResults(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors reach the listener as null, so the caller can't tell a
                        // network failure from other errors on this path.
                        listener.onError(null);
                    }
                },
                NextActionResponse.class
        );
        VolleyHelper.getRequestQueue().add(request);
    }

}
