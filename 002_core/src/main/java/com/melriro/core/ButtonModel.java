/*
 * Builds a button from a JSON object. Title and name are optional, and a value that can't be read
 * as a string leaves the field null. Actions are parsed by ActionAdapter, and the Mixpanel event
 * is wrapped in MixpanelEventNew.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class ButtonModel {

    public String buttonTitle;
    public MixpanelEventNew mixpanelEvent;
    public BaseAction[] actions;
    public String name;

    public ButtonModel(JsonObject button) {
        try {
            if (button.has("buttonTitle") && !(button.get("buttonTitle").isJsonNull())) {
                buttonTitle = button.get("buttonTitle").getAsString();
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        try {
            if (button.has("name") && !(button.get("name").isJsonNull())) {
                name = button.get("name").getAsString();
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();

        }


        try {
            // Unlike title and name, buttonActions must be present as a key: get returns null for
            // a missing key, and the NullPointerException that follows isn't caught. A non-array
            // value ends up in the IllegalStateException catch.
            if (!button.get("buttonActions").isJsonNull()) {
                actions = new ActionAdapter().parseToBaseActionArray(button.get("buttonActions").getAsJsonArray());
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // mixpanelEvent must be present too, and nothing here catches a failure from it.
        if (!button.get("mixpanelEvent").isJsonNull()) {
            mixpanelEvent = new MixpanelEventNew(button.get("mixpanelEvent").getAsJsonObject());
        }

    }
}
