/*
 * Tilt bulk handler that posts the first collected camera frame as a multipart request to a
 * configured relative URL and then runs the actions the server returns. On success the parsed
 * BaseAction array goes to NextActionService and is executed. On failure the Volley error is
 * reported and a ResetToVerifyAction is queued instead. The context and url come from the
 * constructor, and the frame list comes from the TiltBulkHandler base.
 */
package com.melriro.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.tilt.TiltBulkHandler;

import java.util.HashMap;

class ImagesByCounterHandler extends TiltBulkHandler {

    private String url;

    /**
     * url is relative; it is appended to the preference base URL both for the request and for
     * error reporting.
     */
    public ImagesByCounterHandler(Context context, int bitmapQuality, HashMap<String, Object> extraData, String requestName, CropArea cropArea, BaseAction[] instructionActionsArray, String url) {
        super();
        this.context = context;
        this.url = url;
    }

    @Override
    public void executePreRunnableRequest() {

    }

    @Override
    public void runTiltRequest() {
        // Only index 0 of cameraDataArrayList is sent, so the list must hold at least one frame
        // when this runs; the response is parsed as NextActionResponse.
        VerificationMultiPartRequest request = new VerificationMultiPartRequest(Preferences.getInstance().getBaseUrl() + url, UserIdentificationService.getInstance().getCurrentUserId(), cameraDataArrayList.get(0), new Response.Listener<BaseAction[]>() {
            @Override
            public void onResponse(BaseAction[] baseActions) {
                try {
                    NextActionService.getInstance().setActions(baseActions);
                    NextActionService.getInstance().executeActions();
                } catch (Exception e) {
                    Log.i("ImagesByCounterHandler", "Exception ");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error is reported and the flow goes back to verification.
                new VolleyErrorListener(context).setUrl(Preferences.getInstance().getBaseUrl() + url).onErrorResponse(volleyError);
                NextActionService.getInstance().setActions(new ResetToVerifyAction());
                NextActionService.getInstance().executeActions();
            }
        }, NextActionResponse.class);

        VolleyHelper.getRequestQueue().add(request);
    }



}
