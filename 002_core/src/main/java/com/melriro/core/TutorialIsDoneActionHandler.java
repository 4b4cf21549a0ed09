/*
 * Tells the server a tutorial is done by queuing a CopyGlassTutorialRequest on the Volley queue,
 * built from the action's tutorialId, the current user id, and the socket id and base URL from
 * Preferences. Errors are only logged, and the success response is ignored.
 */
package com.melriro.core;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.tutorial.CopyGlassTutorialRequest;
import com.melriro.core.tutorial.CopyGlassTutorialResponse;

public class TutorialIsDoneActionHandler implements IActionHandler<TutorialIsDoneAction> {
    @Override
    public void handle(Activity listener, TutorialIsDoneAction action) {
        // An action without a tutorialId sends nothing.
        if (action.tutorialId != null) {
            RequestQueue requestQueue = VolleyHelper.getRequestQueue(listener);
            // getCurrentUserId passes a new random UUID to Preferences on every call.
            requestQueue.add(new CopyGlassTutorialRequest(action.tutorialId, UserIdentificationService.getInstance().getCurrentUserId()
                    , Preferences.getInstance().getSocketId(), Preferences.getInstance().getBaseUrl(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("notifyServerThatTutorialIsFinished", error.getMessage());
                }
            }, new Response.Listener<CopyGlassTutorialResponse>() {
                @Override
                public void onResponse(CopyGlassTutorialResponse response) {

                }
            }));
        }
    }
}
