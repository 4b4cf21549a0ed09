package com.melriro.core;

import android.net.Uri;
import android.os.Build;

import com.android.volley.Response;
import com.melriro.core.config.Preferences;

/**
 * Sends the version and phone model both in the query string and in the body builder.
 */
class GetStartActionsForUserRequest extends ActionsRequest {

    /**
     * Request
     *
     * @param url           the url
     * @param errorListener the error listener
     * @param listener      the listener
     */
    public GetStartActionsForUserRequest(String url, final Response.ErrorListener errorListener, Response.Listener<BaseAction[]> listener) {
        // Build.MODEL is encoded for the URL, so spaces or reserved characters in a model name
        // stay part of the value.
        super(Method.GET, url + "flow/get-start-actions-for-user/?phone_model=" + Uri.encode(Build.MODEL) + "&version=" + Preferences.getInstance().getVersion(), errorListener, listener, NextActionResponse.class);

        mBuilder.addTextBody("version", Preferences.getInstance().getVersion());
        mBuilder.addTextBody("phone_model", Build.MODEL);
    }
}
