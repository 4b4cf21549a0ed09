/*
 * Builds one multipart POST that uploads a single tilt video together with the camera data for
 * each image in its series. The constructor adds the video file, the image count, a 1-based start
 * index, the platform SDK level and one JSON field per image; getHeaders adds session, user,
 * tilt-session and timeout headers. A single camera data entry is reused for every image, while a
 * longer list supplies one entry per image.
 */
package com.melriro.core;

import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;

class TiltVideoRequest extends ActionsRequest {


    private CameraData cameraData;
    private String userId;

    public TiltVideoRequest(ArrayList<CameraData> cameraDatas, String url, Response.ErrorListener errorListener, Response.Listener listener, File video, int tiltCurrentIndex, int tilt_number_of_images, String userId) {
        super(Method.POST, url, errorListener, listener, NextActionResponse.class);

        this.userId = userId;

        mBuilder.addPart("video", new FileBody(video));

        // Allows 120 seconds per attempt, with no retries and no backoff.
        setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 0));

        // Turns a series index into the offset of its first image, e.g. series 2 with 5 images
        // gives offset 10, count 15, startIndex sent as 11, and fields input11 to input15.
        tiltCurrentIndex *= tilt_number_of_images;

        int startIndex = tiltCurrentIndex;
        int count = tiltCurrentIndex + tilt_number_of_images;
        Log.i("TiltRequest", "startIndex count" + startIndex + " " + count);

        startIndex = startIndex + 1;

        mBuilder.addTextBody("length", String.valueOf(tilt_number_of_images));
        mBuilder.addTextBody("startIndex", String.valueOf(startIndex));
        mBuilder.addTextBody("software_version", String.valueOf(Build.VERSION.SDK_INT));

        // A single camera data entry is shared by all images of the series
        if ((cameraDatas != null) && (cameraDatas.size() == 1)) {
            cameraData = cameraDatas.get(0);
        }

        for (int i = startIndex - 1; i < count; i++) {

            CameraData current;
            if (cameraData == null) {
                // Indexes the list by absolute image number, so it must hold at least count
                // entries.
                current = cameraDatas.get(i);
            } else {
                // The shared entry is changed before each serialization so every JSON copy carries
                // its own 0-based image number; the last number stays in the entry afterwards.
                cameraData.extraData.put("image_number", i);
                current = cameraData;
            }

            // Field names are 1-based, one past the loop index.
            mBuilder.addTextBody("input" + (i + 1), current.toJson());
        }
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());
        headers.put("GlassesOn-User-Id", userId);
        headers.put("GlassesOn-Tilt-Session-Id", new TiltSessionManager().getCurrentSessionId());
        // Sent in whole seconds, e.g. the 120000 ms timeout becomes "120".
        headers.put("GlassesOn-Timeout", String.valueOf(getRetryPolicy().getCurrentTimeout() / 1000));

        return headers;
    }
}
