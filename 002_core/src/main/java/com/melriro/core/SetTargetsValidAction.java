/*
 * Action carrying a targets-valid flag, which stays true when "targets_valid" is JSON null.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class SetTargetsValidAction extends BaseAction {

    public boolean targetsValid = true;

    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);
        if (!json.get("targets_valid").isJsonNull())
            targetsValid = json.get("targets_valid").getAsBoolean();
    }
}
