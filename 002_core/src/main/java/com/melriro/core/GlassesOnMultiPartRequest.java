/*
 * Builds a Volley POST request that uploads a captured camera frame with its camera, sensor and
 * device measurements as multipart form fields, and adds session, user and timeout headers when
 * the request is sent. The constructor fills the inherited mBuilder in a fixed sequence: camera
 * fields if present, then an image id, then any recorded monitoring events. The retry policy set
 * here is read back later in getHeaders, so both the wait time and the advertised timeout come
 * from TimeoutService.
 */
package com.melriro.core;

import android.os.Build;
import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.melriro.core.monitoring.EventsMonitoringManager;

import java.util.Map;

public class GlassesOnMultiPartRequest<T> extends ActionsRequest {

    /**
     * Kept only so getHeaders can send it as the user id header.
     */
    private String userId;

    public GlassesOnMultiPartRequest(String serviceUrl, String currentUserId, @Nullable CameraData cameraData, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> classType) {
        super(Request.Method.POST, serviceUrl, errorListener, listener, classType);
        int timeout = TimeoutService.get().getTimeout();
        // Uses the shared timeout in milliseconds with zero retries and a zero backoff multiplier,
        // so a slow upload fails once instead of being resent.
        setRetryPolicy(new DefaultRetryPolicy(timeout,0,0));
        this.userId = currentUserId;
        // With null camera data no image or measurements are attached; the request then carries
        // only the image id and, if any, the events.
        if ( cameraData != null) {
            mBuilder.addBinaryBody("image", cameraData.image_data);
            mBuilder.addTextBody("init_efl", Float.toString(cameraData.initFocalLength));
            mBuilder.addTextBody("efl", Float.toString(cameraData.focalLength));
            mBuilder.addTextBody("hor_fov", Float.toString(cameraData.horizontalViewAngle));
            mBuilder.addTextBody("ver_fov", Float.toString(cameraData.verticalViewAngle));
            mBuilder.addTextBody("reduced_resolution_x", Integer.toString(cameraData.previewWidth));
            mBuilder.addTextBody("reduced_resolution_y", Integer.toString(cameraData.previewHeight));
            mBuilder.addTextBody("full_resolution_x", Integer.toString(cameraData.pictureWidth));
            mBuilder.addTextBody("full_resolution_y", Integer.toString(cameraData.pictureHeight));
            mBuilder.addTextBody("video_resolution_x", Integer.toString(cameraData.videoResolutionWidth));
            mBuilder.addTextBody("video_resolution_y", Integer.toString(cameraData.videoResolutionHeight));
            mBuilder.addTextBody("pitch", Float.toString(cameraData.averagePitch));
            mBuilder.addTextBody("yaw", Double.toString(cameraData.yaw));
            mBuilder.addTextBody("roll", Double.toString(cameraData.roll));
            mBuilder.addTextBody("light", Float.toString(cameraData.light));
            mBuilder.addTextBody("displayOrientation", Integer.toString(cameraData.displayOrientation));
            mBuilder.addTextBody("lenses", cameraData.lenses);
            mBuilder.addTextBody("phone_model", android.os.Build.MODEL);
            mBuilder.addTextBody("bottomCropHeight", Integer.toString(cameraData.bottomCropHeight));
            mBuilder.addTextBody("compress", Integer.toString(cameraData.compress));
            mBuilder.addTextBody("originalHorizontalView", String.valueOf(cameraData.originalHorizontalView));
            mBuilder.addTextBody("camera_max_resolution_width", Integer.toString(cameraData.maxFullResWidth));
            mBuilder.addTextBody("camera_max_resolution_height", Integer.toString(cameraData.maxFullResHeight));
            mBuilder.addTextBody("aspect_ratio_cam_max_resolution", String.valueOf(cameraData.maxPictureSizeRatio));
            mBuilder.addTextBody("camera_physical_size_width", String.valueOf(cameraData.sensorSizeWidth));
            mBuilder.addTextBody("camera_physical_size_height", String.valueOf(cameraData.sensorSizeHeight));
            mBuilder.addTextBody("aspect_ratio_cam_physical", String.valueOf(cameraData.sensorSizeRatio));
            mBuilder.addTextBody("software_version",String.valueOf(Build.VERSION.SDK_INT));
            // String.valueOf turns a missing version entry into the text null rather than
            // throwing.
            mBuilder.addTextBody("version",String.valueOf(cameraData.extraData.get("version")));
            mBuilder.addTextBody("captured_time",cameraData.capture_time);
            mBuilder.addTextBody("isFocusOnMarkers", String.valueOf(cameraData.isFocusOnMarkers));
            mBuilder.addTextBody("crop_origin_x", String.valueOf(cameraData.crop_origin_x));
            mBuilder.addTextBody("crop_origin_y", String.valueOf(cameraData.crop_origin_y));
        }

        mBuilder.addTextBody("image_id", String.valueOf(ImageIdManager.createCurrentImageID()));
        // The events field is added only when the monitoring manager holds something, so an empty
        // manager leaves the field out entirely.
        if (!EventsMonitoringManager.get().managerEmpty()) {
            mBuilder.addTextBody("events", EventsMonitoringManager.get().print());
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // A new SessionManager is created on each call to read the current session id.
        headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());
        headers.put("GlassesOn-User-Id", userId);
        // Converts the policy timeout from milliseconds to whole seconds with integer division, so
        // 30000 becomes 30 and 2500 becomes 2.
        headers.put("GlassesOn-Timeout",
                String.valueOf(this.getRetryPolicy().getCurrentTimeout() / 1000));
        return headers;
    }

}
