/*
 * Builds the POST request that asks the server for the user's current stage, parsed into a
 * StageResponse.
 */
package com.melriro.core;

import com.android.volley.Request;
import com.android.volley.Response;

public class StageRequest extends BaseRequest {


    public StageRequest(String baseUrl, String userId, Response.ErrorListener errorListener, Response.Listener listener) {


        // baseUrl is joined directly to the path, so it must end with a slash.
        super(Request.Method.POST,
                baseUrl + "copy-glass/stage/get",
                null,
                StageResponse.class,
                listener,
                errorListener,
                userId);
    }

}
