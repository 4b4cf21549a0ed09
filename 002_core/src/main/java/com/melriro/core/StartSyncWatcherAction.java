/*
 * Action with no fields of its own; parsing only runs BaseAction's.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class StartSyncWatcherAction extends BaseAction {

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
    }
}
