/*
 * Action with no fields of its own beyond what the base parsing reads.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class OpenWebSocketAction extends BaseAction {

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
    }
}
