/*
 * Action carrying a url read from the JSON url field; parsing throws if that field is missing.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class OnTimeoutAction extends BaseAction {

    String url;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        url = jsonObject.get("url").getAsString();
    }
}
