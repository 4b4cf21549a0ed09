/*
 * Holds one event description (title, event type, inner title, category) that
 * MixPanelBuilder.trackEvent reads, passing eventType on as the event property. It can be built
 * from a Gson JsonObject whose keys are title, eventType, innerTitle and category.
 */
package com.melriro.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class MixpanelEventNew implements Serializable {

    public MixpanelEventNew(JsonObject mixpanelEvent) {

        this(mixpanelEvent.get("title"),mixpanelEvent.get("eventType"),mixpanelEvent.get("innerTitle"),mixpanelEvent.get("category"));
    }

    private MixpanelEventNew(JsonElement title, JsonElement eventType, JsonElement innerTitle, JsonElement category) {
        // A JSON null becomes an empty string, e.g. "category": null yields category "", so these
        // fields are not null after this path.
        this(title.isJsonNull()?"":title.getAsString(),eventType.isJsonNull()?"":eventType.getAsString(),innerTitle.isJsonNull()?"":innerTitle.getAsString(),category.isJsonNull()?"":category.getAsString());
    }

    public MixpanelEventNew(String title, String eventType ,String innerTitle,String category ) {
        this.title=title;
        this.eventType=eventType;
        this.innerTitle=innerTitle;
        this.category=category;
    }

    String title;
    String eventType;
    String innerTitle;
    String category;
}
