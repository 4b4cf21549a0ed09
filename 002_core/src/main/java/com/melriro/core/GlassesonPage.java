/*
 * Holds the shared state of a page read from JSON: its type, id, stage name, header title,
 * tracking step, icon color and scanner rectangle size. parseJson keeps the page object and copies
 * each non-null value into the matching field, and ids arrive through setId.
 */
package com.melriro.core;

import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public abstract class GlassesonPage implements IGlassesonPage {

    public GlassesonPageType type;
    private String id;
    public String webStage = null;
    public String headerTitle;
    public String mixpanelStep;
    public JsonObject jsonObject;
    /**
     * Stays black when the JSON gives no icon color.
     */
    public int hamburgerColor = Color.BLACK;
    public int scanner_rect_width, scanner_rect_height;
    public JSONObject properties;


    @Override
    public GlassesonPageType getType(){
        return type;
    }

    @Override
    public boolean isWebPage(){
        return false;
    }

    /**
     * All six keys must be present, even if only as JSON null, because get returns null for a
     * missing key and isJsonNull is then called on it. A JSON null leaves the field at its current
     * value. The icon color must exactly name a HamburgerColorEnum constant, or valueOf throws
     * IllegalArgumentException.
     */
    public void parseJson(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
        if (!jsonObject.get("webStage").isJsonNull()) {
            webStage = jsonObject.get("webStage").getAsString();
        }
        if (!jsonObject.get("headerTitle").isJsonNull()) {
            this.headerTitle= jsonObject.get("headerTitle").getAsString();
        }
        if (!jsonObject.get("mixpanelStep").isJsonNull()) {
            this.mixpanelStep = jsonObject.get("mixpanelStep").getAsString();
        }
        if (!jsonObject.get("hamburgerIconColor").isJsonNull()) {
            String colorString = jsonObject.get("hamburgerIconColor").getAsString();
            hamburgerColor = HamburgerColorEnum.valueOf(colorString).getColor();
        }

        if (!jsonObject.get("scanner_rect_width").isJsonNull()) {
            this.scanner_rect_width = jsonObject.get("scanner_rect_width").getAsInt();
        }
        if (!jsonObject.get("scanner_rect_height").isJsonNull()) {
            this.scanner_rect_height = jsonObject.get("scanner_rect_height").getAsInt();
        }

    }
    public void setId(String id){
        this.id = id;
    }

    /**
     * Takes the id as the page JSON gives it: a string or number is kept as its text, and a
     * missing or null id leaves none.
     */
    protected void setId(JsonElement id){
        setId(id == null || id.isJsonNull() ? null : id.getAsString());
    }

    public String getId(){
        return id;
    }

}
