/*
 * Builds a multipart POST whose form fields are a results JSON object and an accuracy flag, with
 * the reply mapped to AccuracyResponse. Session and user id headers are added on top of the
 * parent's headers each time Volley asks for them.
 */
package com.melriro.core;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public class AccurateRequest extends MultiPartRequest {

    private final String userId;

    public AccurateRequest(JSONObject results, boolean areResultsAccurate, String userId, String url, Response.ErrorListener errorListener, Response.Listener listener) {
        super(Request.Method.POST, url, errorListener, listener, AccuracyResponse.class);
        // The JSON object is sent as its string form, so the server receives the text, not
        // separate fields.
        mBuilder.addTextBody("results", results.toString());
        mBuilder.addTextBody("areResultsAccurate", String.valueOf(areResultsAccurate));
        this.userId = userId;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // A new SessionManager is created on every header read, while the user id is fixed at
        // construction.
        headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());
        headers.put("GlassesOn-User-Id", userId);
        return headers;
    }
}
