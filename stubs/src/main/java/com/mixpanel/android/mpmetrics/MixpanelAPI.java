// Stand-in for MixpanelAPI of mixpanel-android (an analytics service, not rebuilt): accepts the
// project's calls and only logs each event locally; nothing is sent anywhere.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private final String token;
    private String distinctId;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    /** One instance per token. */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI(token);
            instances.put(token, api);
        }
        return api;
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track [" + token + "/" + distinctId + "] " + eventName + " " + properties);
    }
}
