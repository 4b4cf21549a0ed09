/*
 * Sends a multipart POST reporting that a copy-glass tutorial is finished. It sends the app
 * version, device model and tutorial id, adds the session and user id headers, and parses the
 * reply into CopyGlassTutorialResponse.
 */
package com.melriro.core.tutorial;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.melriro.core.MultiPartRequest;
import com.melriro.core.SessionManager;
import com.melriro.core.config.Preferences;

import java.util.Map;

public class CopyGlassTutorialRequest extends MultiPartRequest<CopyGlassTutorialResponse> {

    private final String userId;

    public CopyGlassTutorialRequest(String tutorialId, String userId, String sixASocketId, String glassesOnApiVersion, Response.ErrorListener errorListener, Response.Listener<CopyGlassTutorialResponse> listener) {
        // The path is appended directly to glassesOnApiVersion, so that prefix must end with its
        // own slash.
        super(Method.POST, glassesOnApiVersion + "copy-glass/tutorial-is-done", errorListener, listener, CopyGlassTutorialResponse.class);

        mBuilder.addTextBody("version", Preferences.getInstance().getVersion());
        mBuilder.addTextBody("phone_model", Build.MODEL);
        mBuilder.addTextBody("tutorial", tutorialId);

        this.userId = userId;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Adds the session id from SessionManager at send time and the user id stored at
        // construction to the base headers.
        Map<String, String> headers = super.getHeaders();

        headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());
        headers.put("GlassesOn-User-Id", userId);

        return headers;
    }
}
