/*
 * Volley request that sends a multipart form body and parses the JSON reply with Gson into the
 * given class. Subclasses add parts through the protected mBuilder. Volley then calls
 * getBodyContentType and getBody, each of which builds an entity from that builder.
 * parseNetworkResponse decodes the reply, and deliverResponse hands it to the listener.
 * CountingOutputStream and MultipartProgressListener let a caller measure the bytes written while
 * a body is serialized.
 */
package com.melriro.core;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.LogglyTiltException;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Use Google GSON to simplify JSON Parsing.
 */
public class MultiPartRequest<T> extends Request<T> {

    /**
     * Timeouts are in milliseconds; the constructor applies DEFAULT_TIMEOUT with
     * DEFAULT_NUMBER_OF_RETRIES.
     */
    public static final int DEFAULT_TIMEOUT = 10000;
    public static final int EXTENDED_TIMEOUT = 60000;

    public static final int DEFAULT_NUMBER_OF_RETRIES = 0;
    protected MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();
    private Date uploadTimeDate;
    protected Map<String, String> headers;
    private String url;
    private HttpEntity multipartEntity;
    private final Response.Listener<T> mListener;
    private final Class<T> classType;

    /**
     * Make a multipart request and return a parsed object from JSON.
     *
     * @param method
     * @param url          URL of the request to make
     * @param listener
     * @param errorListener
     * @param classType     Relevant class object, for Gson's reflection
     */
    public MultiPartRequest(int method, String url, Response.ErrorListener errorListener,
                            Response.Listener<T> listener, Class<T> classType) {
        super(method, url, errorListener);
        this.url = url;
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, DEFAULT_NUMBER_OF_RETRIES,
                0.0F));
        mListener = listener;
        mBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // A fixed boundary and the UTF-8 charset give every entity built from this builder the
        // same delimiter, so the content type and the body, built separately, still agree.
        mBuilder.setLaxMode().setBoundary("xx").setCharset(
                Charset.forName("UTF-8"));

        // In server debug mode an extra text part is added ahead of any part a subclass appends.
        if (Preferences.isServerDebugMode) {
            mBuilder.addTextBody("XDEBUG_SESSION_START", "netbeans-xdebug");
        }

        this.classType = classType;
    }

    /**
     * Changes only the URL returned by getUrl, e.g. "/upload" with key "id" and value "5" becomes
     * "/upload?id=5".
     */
    public void appendUrl(String key, String value) {
        url = url + "?" + key + "=" + value;
    }

    private final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private final String ENCODING_GZIP = "gzip";
    private final String ENCODING_DEFLATE = "deflate";

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // The base Request returns an immutable empty map, so it is swapped for a HashMap before
        // headers are added.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        headers.put("Accept", "application/json");
        headers.put(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
        headers.put(HEADER_ACCEPT_ENCODING, ENCODING_DEFLATE);
        // The stored campaign id is added as a header on each call.
        headers.put("GlassesOn-Campaign-Id", Preferences.getInstance().getCampaignId());

        return headers;
    }

    @Override
    public String getBodyContentType() {

        // Builds a throwaway entity only to read its content type, which carries the boundary the
        // body uses.
        return mBuilder.build().getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The built entity is kept, so getMultipartEntity returns null until the body has been
            // produced.
            multipartEntity = mBuilder.build();
            multipartEntity.writeTo(bos);
        } catch (IOException e) {
            Logger.e("REQUEST", "error building request, failed on MultiPartRequest.getBody()", new LogglyTiltException(url, e));

            VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
        }

        // On an IOException the log records the URL, and the bytes written so far, possibly none,
        // are still returned.
        return bos.toByteArray();
    }

    /**
     * Respond with errors logged or parsed object from Gson
     *
     * @param response Response from the server
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Underscore naming maps a JSON key such as "user_id" onto a field named userId.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        String json =  "";
        try {
            // Decodes with the charset from the Content-Type header; an unsupported charset ends
            // as a ParseError instead of a result.
            json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            Log.e("MultiPart",e.getMessage(),e);
            return Response.error(new ParseError(e));
        }

        return Response.success(gson.fromJson(json, classType),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return super.setRetryPolicy(retryPolicy);
    }

    public String getUrl() {
        return url;
    }

    public HttpEntity getMultipartEntity() {
        return multipartEntity;
    }

    /**
     * Pass-through stream that counts the bytes written and reports the running total together
     * with a percentage of fileLength.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final MultipartProgressListener progressListener;
        private long transferred;
        private long fileLength;

        public CountingOutputStream(ByteArrayOutputStream out, long fileLength, MultipartProgressListener listener) {
            super(out);
            this.fileLength = fileLength;

            this.progressListener = listener;
            transferred = 0;
        }

        /**
         * Overriding the array write to call out.write directly keeps each byte counted once,
         * since FilterOutputStream's own version loops through write(int).
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            if (progressListener != null) {
                transferred += length;
                // Example: 250 of 1000 bytes gives (250 * 100) / 1000 = 25 percent; the int cast
                // truncates any fraction.
                int progress = (int) ((float) (transferred * 100) / (float) fileLength);
                progressListener.transferred(transferred, progress);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if (progressListener != null) {
                transferred += 1;
                int progress = (int) ((float) (transferred * 100) / (float) fileLength);
                progressListener.transferred(transferred, progress);
            }
        }


    }

    public interface MultipartProgressListener {
        void transferred(long bytesTransferred, int progress);
    }

}
