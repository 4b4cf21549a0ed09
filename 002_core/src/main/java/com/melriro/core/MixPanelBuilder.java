/*
 * Collects session context (user, app, session, step, campaign, environment, version, flow) in one
 * shared instance and sends Mixpanel events that carry it as properties. setMixPanelToken creates
 * the Mixpanel client and identifies whatever userId is stored at that moment, so the user id
 * should be set before the token. Until a token is set, trackEvent sends nothing. The enum and
 * MixpanelEventNew overloads of trackEvent both end in the string version, which rebuilds props
 * from the stored fields and appends any pending extra data once.
 */
package com.melriro.core;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.melriro.core.logs.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelBuilder implements IMixPanelBuilder{

    private static final String TAG = MixPanelBuilder.class.getSimpleName();

    /**
     * Created by getInstance on its first call and kept, so context arguments on later calls are
     * ignored.
     */
    private static MixPanelBuilder instance;

    private Context context;
    private MixpanelAPI mixpanel;
    private JSONObject props;

    private  final String component = "mobile";
    private  String sessionId = "";
    private  String userId;
    private  String app;
    private  String token = null;
    private  String campaignId = "default";
    private  String version;
    private  String environment = null;
    private String flow = null;
    private String step;
    /**
     * Pending one-shot properties; addExtraDataIfNeeded empties and drops the map after the next
     * tracked event.
     */
    private HashMap<String, String> extraData = null;

    public MixPanelBuilder(Context context){
        this.context = context;

    }

    public static MixPanelBuilder getInstance(Context context){
        if (instance == null){
            instance = new MixPanelBuilder(context);

        }

        return instance;
    }


    @Override
    public MixPanelBuilder setMixPanelToken(String token) {
        this.token = token;
        mixpanel = MixpanelAPI.getInstance(context, token);
        mixpanel.identify(userId);
        return this;

        }

    @Override
    public MixPanelBuilder setAppName(String app) {
        this.app = app;
        return this;
        }

    @Override
    public MixPanelBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
        }

    @Override
    public MixPanelBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
        }

    @Override
    public MixPanelBuilder setStep(String step) {
        this.step = step;
        return this;
        }

    @Override
    public MixPanelBuilder setVersionNumber(String version) {
        this.version = version;
        return this;
        }


    public MixPanelBuilder setExtraData( HashMap<String, String> extraData) {
        this.extraData = extraData;
        return this;
    }

    public MixPanelBuilder setStep(MixpanelStep name) {
            return this;
            }


    // Keeps only letters, digits, underscores and spaces
    private String removeSpecialCharacters(String stringBeforeRemoveSpecial) {
        // For example "play video!" becomes "play video".
        return stringBeforeRemoveSpecial.replaceAll("[^A-Za-z0-9_ ]", "");
    }

    @Override
    public void trackEvent(MixpanelEventNew event) {
        trackEvent(event.title,event.innerTitle,event.eventType,event.category);
    }

    @Override
    public void trackEvent(String title , String innerTitle, String event, String category) {


        // Without a token there is no client, so the call is silently dropped.
        if (token != null) {

            // props is rebuilt for each event; a JSONException from a put leaves the remaining
            // keys unset, but the event is still logged and sent.
            props = new JSONObject();
            try {
                props.put("step", step);
                props.put("component", component);
                props.put("event", event);
                // The title property is present only when innerTitle is non-null; it is lowercased
                // and stripped the same way as the event name.
                if (innerTitle != null)
                    props.put("title", removeSpecialCharacters(innerTitle.toLowerCase()));
                props.put("category", category);
                props.put("app", app);
                props.put("sessionId", sessionId);
                props.put("userId", userId);
                props.put("campaign", campaignId);
                props.put("environment", environment);
                props.put("version", version);
                props.put("flow", flow);
                addExtraDataIfNeeded();

            } catch (JSONException e) {
                Logger.e(TAG, "trackEvent JsonException", e);
                }
            Logger.d(TAG, "trackEvent [" + title + "]: " + props);
            // The event name is the title lowercased and stripped, e.g. "Scan QR" becomes "scan
            // qr".
            mixpanel.track(removeSpecialCharacters(title.toLowerCase()), props);
            }
        }
    @Override
    public void trackEvent(String title,String innerTitle , MixpanelEvent event, MixpanelCategory category) {
        // Enum values are sent by their constant names, e.g. MixpanelEvent.pv as "pv".
        trackEvent(title,innerTitle,event.name(),category.name());
        }

    /**
     * Copies each extra entry into props as strings and removes it from the caller's map through
     * the iterator, then clears the reference, so an extra map is attached only to the next event
     * that is sent.
     */
    private void addExtraDataIfNeeded() {
        if(extraData!=null){
            Iterator it = extraData.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                try {
                    // A failed put is logged and the loop carries on, so one bad entry does not
                    // stop the rest.
                    props.put(pair.getKey().toString(), pair.getValue().toString());
                }catch (JSONException e){
                    Logger.e(TAG, "trackEvent JsonException", e);
                }
                it.remove();

            }
            extraData=null;
        }
    }

    public MixPanelBuilder setCampaignId(String id) {
        campaignId = id;
        return this;
        }

    public MixPanelBuilder setEnvironment(String env) {
        environment = env;
        return this;
        }

    public MixPanelBuilder setFlow(String flow) {
        this.flow = flow;
        return this;
        }

    public String getCampaign() {
        return campaignId;
        }


    public String getStep() {
            return step;
            }

    public String getFlow(){
        return flow;
    }
}
