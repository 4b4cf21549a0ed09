/*
 * Multipart request whose reply is parsed into a BaseAction array through ActionAdapter. It sends
 * the stored version as a form field and adds campaign, session, user and repeat-scan headers read
 * from singleton stores. Any decoding or parsing failure is logged and turned into a Volley
 * ParseError, so the error listener receives it instead of the success listener.
 */
package com.melriro.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.LogglyGeneralException;

import java.util.Map;

public class ActionsRequest extends MultiPartRequest<BaseAction[]> {

    private static final String TAG = ActionsRequest.class.getSimpleName();

    public ActionsRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener listener, Class classType) {
        super(method, url, errorListener, listener, classType);
        // Added at construction, so the version sent is the one stored when the request object is
        // built, not when it is sent.
        mBuilder.addTextBody("version", Preferences.getInstance().getVersion());
    }

    @Override
    protected Response<BaseAction[]> parseNetworkResponse(NetworkResponse response) {
        // A fresh Gson with the action adapter is built for every response; pretty printing only
        // affects output, not this parse.
        GsonBuilder gsonBuilder = new GsonBuilder();

        // register the type adapter for action arrays
        gsonBuilder.registerTypeAdapter(BaseAction[].class, new ActionAdapter());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        try {
            // Body bytes are decoded with the charset named in the response headers, falling back
            // to Volley's default when none is given.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.i(TAG, "url: [" + this.getUrl() + "], json response: [" + json + "]");
            // The cache entry comes from the response's own cache headers, so Volley's caching of
            // this reply follows what the server sends.
            return Response.success(gson.fromJson(json, BaseAction[].class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // The catch covers both decoding and Gson errors, so every failure path ends in the
            // same ParseError.
            Logger.e(TAG, "ActionsResponseError: failed to parse response to actions", new LogglyGeneralException(e.getCause()));
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley reads headers when it sends the request, so these values reflect the stores at
        // that moment rather than at construction.
        Map<String, String> headers = super.getHeaders();
        headers.put("GlassesOn-Campaign-Id", Preferences.getInstance().getCampaignId());
        headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());
        headers.put("GlassesOn-User-Id", UserIdentificationService.getInstance().getCurrentUserId());
        headers.put("GlassesOn-Repeat-Scan", String.valueOf(Preferences.getInstance().getRepeatScan()));
        return headers;
    }

}
