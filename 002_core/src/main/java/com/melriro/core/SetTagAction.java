/*
 * Server action carrying one tag name, read from the "tag" field after the base fields.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class SetTagAction extends BaseAction {
    public String tag;

    @Override
    public void parseJson(JsonObject object) {
        super.parseJson(object);
        tag = object.get("tag").getAsString();
    }
}
