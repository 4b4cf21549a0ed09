/*
 * Action that carries a target campaign name, read from "campaign" after the base fields; a
 * missing field makes getAsString fail on null.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class ChangeCampaignNameAction extends BaseAction {
    public String campaign;

    @Override
    public void parseJson(JsonObject action) {
        super.parseJson(action);
        this.campaign = action.get("campaign").getAsString();
    }
}
