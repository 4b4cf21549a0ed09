package com.melriro.core;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Sends an optional JSON body and parses the answer with Gson into the given class; an empty
 * answer gives null. Network errors reach the error listener as VolleyExtendError.
 */
public class GsonRequest<T> extends Request<T> {

    private final String requestBody;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    /**
     * @param requestBody JSON text sent as the body, or null for none
     * @param listener    may be null when only errors matter
     */
    public GsonRequest(int method, String url, String requestBody, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.requestBody = requestBody;
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    public byte[] getBody() {
        return requestBody == null ? null : requestBody.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Same field naming as MultiPartRequest: snake_case JSON keys to camelCase fields.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        VolleyExtendError error = new VolleyExtendError();
        error.setErrorData(volleyError);
        error.setUrl(getUrl());
        error.initCause(volleyError);
        return error;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
