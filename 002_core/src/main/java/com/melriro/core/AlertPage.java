/*
 * Page model for an alert with a title, a message, a background, sounds, three buttons and a
 * Mixpanel event. Parsing hands the JSON to GlassesonPage and then sets the id from it, and the
 * page reports itself as a web page.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class AlertPage extends GlassesonPage {
    public String id;
    public String title;
    public String message;
    public GlassesonResource backgroundImageResource;
    public ArrayList<GlassesonResourceSound> soundResources = new ArrayList<>();
    public ButtonModel button;
    public ButtonModel secondearyButton;
    public ButtonModel linkButton;
    public MixpanelEventNew mixpanelEvent;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        setId(jsonObject.get("id"));
    }

    @Override
    public boolean isWebPage() {
        return true;
    }

}
