/*
 * Runs the mobile init call and dispatches the top-level sections of the response to handlers.
 * runMobileInit builds the request from stored preferences and queues it. On success the JSON is
 * turned into a map, and each top-level key goes to the first handler whose canHandle accepts it;
 * keys that no handler accepts are skipped. The listener is then told of success. Errors are only
 * logged and the VolleyError is forwarded to the listener.
 */
package com.melriro.core;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class MobileInitService implements IMobileInitService {
    private static final String TAG = MobileInitService.class.getSimpleName();

    private static MobileInitService instance = null;

    public static MobileInitService getInstance() {
        if (instance == null) {
            instance = new MobileInitService();
        }

        return instance;
    }

    /**
     * When true, the first-flow-actions section is left unhandled; the flag is read when a
     * response arrives, so setting it before the response lands is enough.
     */
    private boolean mShouldIgnoreFirstFlowActions = false;
    public MobileInitService setShouldIgnoreFirstFlowActions(boolean shouldIgnore){
        mShouldIgnoreFirstFlowActions = shouldIgnore;
        return this;
    }

    /**
     * Run Mobile Init
     *
     * @param context - application context
     */
    @Override
    public void runMobileInit(Context context, String campaignId , final MobileInitListener mobileInitListener) {

        String tagsUrl = getTagsUrlString(Preferences.getInstance().getTags());

        MobileInitRequest mobileInitRequest = new MobileInitRequest(
                campaignId,
                Preferences.getInstance().getVersion(),
                Preferences.getInstance().getBaseUrl() + "@/mobile/init",
                tagsUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Map<String, Object> responseHashMap = null;
                        try {
                            responseHashMap = CommonUtils.convertJsonToMap(response);
                        } catch (JSONException e) {
                            Logger.e(TAG, "runMobileInit onResponse convertJsonToMap error", e);
                        }

                        ArrayList<IMobileInitHandler> mobileInitHandlers = initMobileInitResponseHandlers();

                        // Each section value is cast to a map before dispatch, so a handler
                        // receives only the inner object of its key.
                        for (String key : responseHashMap.keySet()) {
                            for (IMobileInitHandler handler: mobileInitHandlers) {
                                if (handler.canHandle(key)) {
                                    handler.handle((Map<String, Object>) responseHashMap.get(key));
                                    // Stops at the first match, so the list order in
                                    // initMobileInitResponseHandlers decides which handler gets a
                                    // key.
                                    break;
                                }
                            }
                        }

                        // Success is reported only after all handlers have run, so listeners can
                        // read what the handlers stored.
                        if(mobileInitListener != null)
                            mobileInitListener.onMobileInitSuccessful();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.w(TAG, "runMobileInit onErrorResponse", error);
                        if (mobileInitListener != null) {
                            mobileInitListener.onMobileInitError(error);
                        }
                    }
                });

        VolleyHelper.getRequestQueue(context).add(mobileInitRequest);
    }

    /**
     * Builds a fresh handler list for every response: campaign properties, mobile settings, menu
     * actions, and first-flow actions unless ignoring is set.
     */
    private ArrayList<IMobileInitHandler> initMobileInitResponseHandlers(){
        ArrayList<IMobileInitHandler> handlers = new ArrayList<>();

        handlers.add(new CampaignPropertiesHandler());
        handlers.add(new MobileSettingsHandler());
        handlers.add(new MenuActionsHandler());
        if(!mShouldIgnoreFirstFlowActions)
            handlers.add(new FirstFlowActionsHandler());

        return handlers;
    }


    /**
     * Turns the tag set into repeated query pairs, e.g. {"a","b"} gives "&tags[]=a&tags[]=b" in
     * set iteration order; an empty set gives an empty string.
     */
    private String getTagsUrlString(Set<String> tags){
        StringBuilder tagsUrl = new StringBuilder();
        for(String tag : tags){
            tagsUrl.append("&tags[]=" + tag);
        }

        return tagsUrl.toString();
    }
}
