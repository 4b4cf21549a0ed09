/*
 * VolleyError that sorts a plain Volley error into one of four categories and keeps its response
 * body, status and an optional request url. setErrorData maps the error's Volley subclass to a
 * type, and anything unmatched stays GENERAL. Body and status are filled only when the error
 * carries a network response.
 */
package com.melriro.core;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyExtendError extends VolleyError {

    /**
     * Stays null and status stays 0 when the source error had no network response.
     */
    private String serverRawResponse = null;
    private String url;
    private int status = 0;
    enum VolleyErrorType { INTERNET, SERVER, GENERAL, TIMEOUT }

    VolleyErrorType type = VolleyErrorType.GENERAL;

    public void setErrorData(VolleyError error) {
        if (error instanceof ServerError) {
            type = VolleyErrorType.SERVER;
        } else if (error instanceof NoConnectionError) {
            // Only NoConnectionError maps to INTERNET; other connection failures, like auth
            // failures, remain GENERAL.
            type = VolleyErrorType.INTERNET;
        } else if (error instanceof TimeoutError) {
            type = VolleyErrorType.TIMEOUT;
        }

        if (error.networkResponse != null) {
            // Decoded with the platform default charset.
            serverRawResponse = new String(error.networkResponse.data);
            status = error.networkResponse.statusCode;
        }
    }

    public String getServerRawData() {
        return serverRawResponse;
    }

    public int getStatus() {
        return status;
    }

    public VolleyErrorType getType() {
        return type;
    }

    /**
     * setErrorData never sets the url, so this returns "" unless setUrl was called.
     */
    public String getRequestUrl() {
        if (url!=null)
            return url;
        return "";
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
