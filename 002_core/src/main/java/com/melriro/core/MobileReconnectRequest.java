/*
 * POST request to the copy-glass/mobileReconnect path under the given base URL. The JSON body
 * holds the mobile socket id, and the reply is parsed as MobileReconnectResponse.
 */
package com.melriro.core;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.HashMap;

public class MobileReconnectRequest extends BaseRequest {


    public MobileReconnectRequest(String baseUrl, final String userId, String mobileSocketId,
                                  Response.ErrorListener errorListener, Response.Listener listener) {
        super(Request.Method.POST,
                baseUrl + "copy-glass/mobileReconnect",
                getBodyParams(mobileSocketId),
                MobileReconnectResponse.class,
                listener,
                errorListener,
                userId);
    }

    /**
     * Produces a one-key JSON object, e.g. id "s1" gives {"mobileSocketId":"s1"}.
     */
    public static String getBodyParams(String mobileSocketId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobileSocketId", mobileSocketId);
        return new Gson().toJson(map).toString();
    }



}
