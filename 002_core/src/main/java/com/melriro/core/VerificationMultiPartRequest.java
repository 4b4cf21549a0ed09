/*
 * Builds the multipart upload for one verification frame on top of the parent request built from
 * the same camera data. It allows a single attempt bounded by the extended timeout. It appends the
 * last instruction action state and the targets-valid flag as text fields, then one text field for
 * every entry of the camera data's extra map. Flow and test identifiers are read once, here in the
 * constructor, and sent later as headers, so a request carries the values current when it was
 * created, not when it is sent.
 */
package com.melriro.core;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.util.Iterator;
import java.util.Map;

public class VerificationMultiPartRequest extends GlassesOnMultiPartRequest {

    private String flowId;
    private String testId;
    private String sessionId;

    public VerificationMultiPartRequest(String serviceUrl,
                                        String currentUserId,
                                        CameraData cameraData,
                                        Response.Listener listener,
                                        Response.ErrorListener errorListener, Class classType) {
        super(serviceUrl, currentUserId, cameraData, listener, errorListener, classType);

        // Zero retries and a zero backoff multiplier mean exactly one attempt, limited only by the
        // extended timeout.
        setRetryPolicy(new DefaultRetryPolicy(
                TimeoutService.get().getExtendedTimeout(),
                0,
                0.0F));

        flowId = UserIdentificationService.getInstance().getFlowId();
        testId = UserIdentificationService.getInstance().getTestId();
        sessionId = new SessionManager().getCurrentSessionId();

        mBuilder.addTextBody("current_action_id", LastInstructionActionsHolder.getInstance().getLastInstructionActionId());
        mBuilder.addTextBody("count_action_id", String.valueOf(LastInstructionActionsHolder.getInstance().getLastInstructionActionCount()));
        // The field text is whatever toString of the executed-actions object produces, so its
        // format follows that type.
        mBuilder.addTextBody("executed_actions", LastInstructionActionsHolder.getInstance().getExecutedInstructionActions().toString());
        mBuilder.addTextBody("targets_valid", String.valueOf(TargetsValidService.getInstance().isTargetsIsValid()));

        addExtraDataIfHave(cameraData);
    }

    /**
     * Keys and values go through String.valueOf, so a null key or value is sent as the text
     * "null"; the extra map itself must not be null, since entrySet is called on it directly.
     */
    private void addExtraDataIfHave(CameraData cameraData) {
        Iterator it = cameraData.extraData.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            mBuilder.addTextBody(String.valueOf(pair.getKey()), String.valueOf(pair.getValue()));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The parent's header map is changed in place and returned with the two identifier headers
        // added.
        Map<String,String> headers = super.getHeaders();
        headers.put("GlassesOn-Flow-Id", flowId);
        headers.put("GlassesOn-Test-Id", testId);
        return headers;
    }
}
