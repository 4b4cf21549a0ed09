/*
 * Volley GET request for the mobile init endpoint. Its query carries the campaign, the version,
 * three fixed menu_flows entries and the caller's tags fragment, and the reply is read as a
 * JSONObject.
 */
package com.melriro.core;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Mobile Init call to get settings for the Smartphone.
 */

class MobileInitRequest extends JsonObjectRequest {

    public MobileInitRequest(String campaignId, String version, String url, String tagsUrl,
                             String requestBody, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener){
        // tagsUrl is appended as is and must already start with "&", as getTagsUrlString produces.
        super(com.android.volley.Request.Method.GET,
                url
                + "?campaign=" + campaignId
                + "&version=" + version
                + "&menu_flows[]=qr-scan&menu_flows[]=feedback&menu_flows[]=qr-scan-fov"
                + tagsUrl,
                requestBody,
                listener, errorListener);

        // Uses the extended timeout from TimeoutService, with no retries and no backoff.
        setRetryPolicy(new DefaultRetryPolicy(
                TimeoutService.get().getExtendedTimeout(),
                0,
                0.0F));
    }
}
