/*
 * Page model for a web view screen, parsed from server JSON into a link, an optional header flag,
 * one default button and named buttons. Named buttons can be looked up later with getButton.
 * jsonToInject and the pop-up flag are never parsed and are set only from code, for example by
 * VideoPageHandler. The keys buttons, href, shouldDisplayHeader and button must all be present,
 * even if null, or data.get returns null and parsing throws.
 */
package com.melriro.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class WebViewPage extends WebViewBasePage {
    public String href;
    public HashMap<String,ButtonModel> buttons = new HashMap<>();
    public boolean shouldDisplayHeader;
    public ButtonModel button;
    public String jsonToInject;
    private boolean isPopUp=false;
    @Override
    public void parseJson(JsonObject data) {
        super.parseJson(data);
        if (!data.get("buttons").isJsonNull()) {
            JsonArray buttonsArray = data.get("buttons").getAsJsonArray();

            for (int i = 0; i < buttonsArray.size(); i++) {
                JsonObject buttonObject = buttonsArray.get(i).getAsJsonObject();
                // Buttons are keyed by their name field, so a repeated name replaces the earlier
                // button.
                buttons.put(buttonObject.get("name").getAsString(), new ButtonModel(buttonObject));
            }
        }

        if (!data.get("href").isJsonNull()) {href = data.get("href").getAsString(); }
        if (!data.get("shouldDisplayHeader").isJsonNull()) { shouldDisplayHeader =  data.get("shouldDisplayHeader").getAsBoolean(); }
        if (!data.get("button").isJsonNull()) {button = new ButtonModel(data.get("button").getAsJsonObject()); }
    }
    /**
     * Returns null for a name that was not in the parsed buttons array.
     */
    public ButtonModel getButton(String name) {
        return buttons.get(name);
    }

    @Override
    public boolean isWebPage(){
        return true;
    }

    public boolean isPopUp() {
        return isPopUp;
    }

    public void setPopUp(boolean popUp) {
        isPopUp = popUp;
    }
}
