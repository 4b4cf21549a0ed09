/*
 * Volley request, parsed through GsonRequest, that every call to the service can share. The
 * constructor appends a server debug-mode suffix to the URL, captures the flow id and device
 * model, and sets a 20-second timeout with retries. getHeaders adds session, user, tilt-session,
 * flow and repeat-scan headers to each send.
 */
package com.melriro.core;

import android.os.Build;
import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.melriro.core.config.Preferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest extends GsonRequest {
    public static final int DEFAULT_TIMEOUT = 5000;
    public static final int EXTENDED_TIMEOUT = 20000;
    public static final int DEFAULT_NUMBER_OF_RETRIES = 2;
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HEADER_COUPON_CODE = "Coupon-Code";
    public static final String HEADER_SUBSCRIPTION_ID = "Subscription-Id";
    public static final String ENCODING_GZIP = "gzip";
    public static final String ENCODING_DEFLATE = "deflate";
    private String userId;

    private String flowId;
    private String phone_model;

    public BaseRequest(int method, String url, String requestBody, Class clazz, Response.Listener listener,
                       Response.ErrorListener errorListener, String userId) {
        // The flag tells whether the URL has no query string yet: "a/b" passes true and "a/b?x=1"
        // passes false.
        super(method, url + Preferences.getServerDebugModeText(!url.contains("?")), requestBody, clazz, listener, errorListener);
        this.userId = userId;
        flowId = UserIdentificationService.getInstance().getFlowId();
        phone_model = Build.MODEL;
        // With a backoff multiplier of 0, each retry keeps the 20000 ms timeout, so there are up
        // to 3 attempts of 20 s each.
        setRetryPolicy(new DefaultRetryPolicy(EXTENDED_TIMEOUT, DEFAULT_NUMBER_OF_RETRIES, 0f));

    }


    public int compareTo(@NonNull Object another) {
        return 0;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default headers are an immutable empty map, so any empty result is swapped for
        // a HashMap before the puts below.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        // Session ids are read each time headers are built, while flowId and userId are fixed when
        // the request is made.
        headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());

        headers.put("GlassesOn-User-Id", userId);
        headers.put("GlassesOn-Tilt-Session-Id", new TiltSessionManager().getCurrentSessionId());
        // The flow header is left out entirely when no flow id was available at construction.
        if (flowId != null) {
            headers.put("GlassesOn-Flow-Id", flowId);
        }
        headers.put("GlassesOn-Repeat-Scan",String.valueOf( Preferences.getInstance().getRepeatScan()));
        return headers;
    }

    @Override
    public byte[] getBody() {
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();

    }
}
