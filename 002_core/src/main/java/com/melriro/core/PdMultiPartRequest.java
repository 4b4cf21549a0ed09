/*
 * Adds face-geometry text fields to the verification multipart upload: zeros for eyes_y and the
 * first two bbox values, the preview width and height as the last two, and the eye coordinates and
 * eye-open values taken from cameraData.extraData.
 */
package com.melriro.core;

import com.android.volley.Response;

class PdMultiPartRequest extends VerificationMultiPartRequest {

    public PdMultiPartRequest(String url, String currentUserId, CameraData cameraData, Response.Listener<BaseAction[]> listener, Response.ErrorListener errorListener, Class<NextActionResponse> klass) {
        super(url, currentUserId, cameraData, listener, errorListener, klass);
        // mBuilder is inherited; these parts follow whatever the superclass constructor added.
        mBuilder.addTextBody("eyes_y", "0");
        mBuilder.addTextBody("bbox_1", "0");
        mBuilder.addTextBody("bbox_2", "0");

        mBuilder.addTextBody("bbox_3", String.valueOf(cameraData.previewWidth));
        mBuilder.addTextBody("bbox_4", String.valueOf(cameraData.previewHeight));

        // If extraData has no entry for a key and get returns null, String.valueOf sends the text
        // "null", so the field is still present.
        mBuilder.addTextBody("leye_x", String.valueOf(cameraData.extraData.get("leye_x")));
        mBuilder.addTextBody("leye_y", String.valueOf(cameraData.extraData.get("leye_y")));
        mBuilder.addTextBody("reye_x", String.valueOf(cameraData.extraData.get("reye_x")));
        mBuilder.addTextBody("reye_y", String.valueOf(cameraData.extraData.get("reye_y")));

        mBuilder.addTextBody("eye_left_open", String.valueOf(cameraData.extraData.get("eye_left_open")));
        mBuilder.addTextBody("eye_right_open", String.valueOf(cameraData.extraData.get("eye_right_open")));
    }
}
