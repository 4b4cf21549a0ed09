/*
 * Builds a Volley GET request to the flow's get-next-action endpoint, with the configured version
 * and, optionally, the current action id as query parameters. User and flow ids are captured once
 * at construction from UserIdentificationService. The session id is read fresh from a new
 * SessionManager each time the headers are built.
 */
package com.melriro.core;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.melriro.core.config.Preferences;

import java.util.Map;

class NextActionRequest extends ActionsRequest {

    private String baseUrl;
    private String currentPageAction;
    private String userId;
    private String flowId;

    public NextActionRequest(String baseUrl, String currentPageAction, Response.ErrorListener onErrorListener, Response.Listener<BaseAction[]> onSuccessListener) {
        super(Method.GET, baseUrl + "flow/get-next-action", onErrorListener, onSuccessListener, NextActionResponse.class);
        this.baseUrl = baseUrl;
        this.currentPageAction = currentPageAction;
        this.userId = UserIdentificationService.getInstance().getCurrentUserId();
        this.flowId = UserIdentificationService.getInstance().getFlowId();
    }

    @Override
    public String getUrl() {
        String url = baseUrl + "flow/get-next-action";

        url += "?version=" + Preferences.getInstance().getVersion();

        // A null or empty action id both leave the actionId parameter out, giving for example base
        // + flow/get-next-action?version=V and nothing more.
        if (currentPageAction != null && !currentPageAction.equals("")) {
            url += "&actionId=" + currentPageAction;
        }
        return url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = super.getHeaders();
        headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());
        headers.put("GlassesOn-User-Id", userId);
        headers.put("GlassesOn-Flow-Id", flowId);
        return headers;
    }
}
