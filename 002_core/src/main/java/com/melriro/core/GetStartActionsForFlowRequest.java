/*
 * Builds a GET request for one flow's start actions, with flowId and the app version in the query
 * string. On a response it stores the parsed actions in the caller's map under flowId, then calls
 * the caller's listener with null, so results must be read from the map.
 */
package com.melriro.core;

import com.android.volley.Response;
import com.melriro.core.config.Preferences;

import java.util.HashMap;

public class GetStartActionsForFlowRequest extends ActionsRequest {
    private String baseUrl;
    private String flowId;

    public GetStartActionsForFlowRequest(String baseUrl, String flowId, final HashMap<String, BaseAction[]> flowToActionsMap, Response.ErrorListener errorListener, final Response.Listener listener) {
        super(Method.GET, baseUrl + "flow/get-start-actions?flowId=" + flowId + "&version=" + Preferences.getInstance().getVersion(),
                errorListener,
                new Response.Listener<BaseAction[]>() {
                    @Override
                    public void onResponse(BaseAction[] actions) {
                        flowToActionsMap.put(flowId, actions);
                        listener.onResponse(null);
                    }
                }, GetStartActionsForFlowResponse.class);
        this.baseUrl = baseUrl;
        this.flowId = flowId;
    }
}
