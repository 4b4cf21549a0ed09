/*
 * Sends a POST to the configured base URL plus a relative path. On success it pauses sound, resets
 * the Orchestrator2 instance and runs the returned actions through NextActionService. Errors are
 * only logged, so a failed request leaves the current state as it was.
 */
package com.melriro.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;

public class OnTimeoutService implements IOnTimeoutService {

    private static final String TAG = OnTimeoutService.class.getSimpleName();

    @Override
    public void sendOnTimeoutRequest(Context context, String url) {
        ActionsRequest actionsRequest = new ActionsRequest(Request.Method.POST,
                Preferences.getInstance().getBaseUrl() + url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.w(TAG, "RunOnTimeoutRequest onErrorResponse", error);
                    }
                },
                new Response.Listener<BaseAction[]>() {
                    @Override
                    public void onResponse(BaseAction[] baseAction) {
                        SoundManager.get().pause();
                        Orchestrator2.getInstance().reset();
                        // The returned actions replace the current list; a null or empty result
                        // clears it, and executeActions then runs nothing.
                        NextActionService.getInstance().setActions(baseAction);
                        NextActionService.getInstance().executeActions();
                    }
                },
                NextActionResponse.class);
        // The request is added to the shared Volley queue for this context, and the callbacks
        // arrive later.
        VolleyHelper.getRequestQueue(context).add(actionsRequest);
    }
}
