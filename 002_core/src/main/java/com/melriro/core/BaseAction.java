/*
 * Common base for actions built from JSON. parseJson keeps the source object, reads the required
 * id, and builds the optional Mixpanel, success Mixpanel and analytics events when their keys are
 * present and not JSON null. The type tag is set separately, and the runtime class name serves as
 * the action's name.
 */
package com.melriro.core;

import com.google.gson.JsonObject;
import com.melriro.core.analytics.AnalyticsEvent;

import java.io.Serializable;

public class BaseAction implements IAction, Serializable {
    String id = "";
    public MixpanelEventNew mixpanelEvent = null;
    public MixpanelEventNew successMixpanelEvent;
    public AnalyticsEvent analyticsEvent;
    /**
     * Marked transient, so Java serialization leaves it out; after deserialization toString prints
     * "[null json]".
     */
    private transient JsonObject json;
    private ActionType actionType;

    @Override
    public void parseJson(JsonObject json) {

        this.json = json;
        // The id is required: a missing key makes get return null, and getAsString then throws.
        this.id = json.get("id").getAsString();

        if (json.has("mixpanelEvent") && !json.get("mixpanelEvent").isJsonNull())
            this.mixpanelEvent = new MixpanelEventNew(json.get("mixpanelEvent").getAsJsonObject());

        if (json.has("successMixpanelEvent") && !json.get("successMixpanelEvent").isJsonNull())
            this.successMixpanelEvent = new MixpanelEventNew(json.get("successMixpanelEvent").getAsJsonObject());

        if (json.has("analyticsEvent") && !json.get("analyticsEvent").isJsonNull())
            this.analyticsEvent = new AnalyticsEvent(json.get("analyticsEvent").getAsJsonObject());
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public ActionType getActionType() {
        return actionType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActionType(ActionType type) {
        this.actionType = type;
    }

    @Override
    public String toString() {

        return getClass().getSimpleName() + (json != null ? " [" + json.toString() + "]" : " [null json]");
    }
}
