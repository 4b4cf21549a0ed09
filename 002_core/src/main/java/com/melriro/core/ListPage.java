/*
 * Describes a list page shown as a web page. parseJson adds only the id to the base fields,
 * leaving title, message, sounds and button untouched.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ListPage extends GlassesonPage {

    public String title;
    public String message;
    public MixpanelEventNew mixpanelEvent;
    public ArrayList<GlassesonResourceSound> soundResources = new ArrayList<>();
    public ButtonModel button;

    public String id;


    @Override
    public boolean isWebPage() {
        return true;
    }

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);

        setId(jsonObject.get("id"));
    }
}
