/*
 * Holds the name of one analytics event, built either directly from a string or from the
 * "eventName" member of a Gson JSON object.
 */
package com.melriro.core.analytics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class AnalyticsEvent implements Serializable {
    private String eventName;

    public AnalyticsEvent(String eventName) {
        this.eventName = eventName;
    }

    public AnalyticsEvent(JsonObject analyticsEvent) {
        this(getEventNameValue(analyticsEvent));
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * A JSON null value yields an empty name.
     */
    private static String getEventNameValue(JsonObject analyticsEvent) {
        JsonElement eventName = analyticsEvent.get("eventName");
        return eventName.isJsonNull() ? "" : eventName.getAsString();
    }
}
