/*
 * Builds a Volley multipart POST that uploads one batch of tilt frames, each as a binary image
 * part plus its JSON description. The batch is chosen from the full frame list by batch index and
 * batch size. getHeaders adds the session, user and tilt-session ids, along with the timeout in
 * seconds.
 */
package com.melriro.core.tilt;

import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.melriro.core.ActionsRequest;
import com.melriro.core.CameraData;
import com.melriro.core.NextActionResponse;
import com.melriro.core.SessionManager;
import com.melriro.core.TiltSessionManager;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;

public class TiltRequest extends ActionsRequest {

    private String userId;
    private HttpEntity httpentity;
    private long fileLength=0;

    public TiltRequest(ArrayList<CameraData> cameraDatas, int start, String userId, String url, Response.Listener nextActionListener, Response.ErrorListener nextActionErrorListener, int tilt_number_of_times) {
        super(Method.POST, url, nextActionErrorListener, nextActionListener, NextActionResponse.class);

        // Two-minute timeout, zero retries and no backoff, so a slow upload fails once instead of
        // being sent again.
        setRetryPolicy(new DefaultRetryPolicy(2*60*1000, 0, 0));

        // Turns the batch index into a frame index: batch 2 of size 5 covers frames 10 to 14. It
        // sends startIndex 11 and parts image11 to image15. cameraDatas must hold at least end
        // entries.
        start=start*tilt_number_of_times;
        int end = start+ tilt_number_of_times;
        Log.i("TiltRequest","startIndex count"+start+" "+end);
        this.userId = userId;
        mBuilder.addTextBody("length", String.valueOf(tilt_number_of_times));
        mBuilder.addTextBody("startIndex", String.valueOf(start+1));
        mBuilder.addTextBody("software_version", String.valueOf(Build.VERSION.SDK_INT));

        for(int i = start; i< end; i++) {
            mBuilder.addBinaryBody("image"+(i+1), cameraDatas.get(i).image_data);
            mBuilder.addTextBody("input"+(i+1), cameraDatas.get(i).toJson());
        }

        this.httpentity = mBuilder.build();

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());
        headers.put("GlassesOn-User-Id", userId);
        headers.put("GlassesOn-Tilt-Session-Id", new TiltSessionManager().getCurrentSessionId());
        // Reports the current timeout in whole seconds, 120 under the policy set in the
        // constructor.
        headers.put("GlassesOn-Timeout", String.valueOf(getRetryPolicy().getCurrentTimeout() / 1000));
        headers.put("GlassesOn-Tilt-Pass-OOR", "true");

        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return super.getBody();
    }
}
