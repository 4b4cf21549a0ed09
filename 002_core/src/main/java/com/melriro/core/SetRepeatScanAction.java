/*
 * Action carrying a repeat-scan flag; an explicit JSON null in "repeatScan" keeps the default
 * false.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class SetRepeatScanAction extends BaseAction {
    public boolean repeatScan;

    @Override
    public void parseJson(JsonObject object) {
        super.parseJson(object);
        if(!object.get("repeatScan").isJsonNull()) {
            repeatScan = object.get("repeatScan").getAsBoolean();
        }
    }
}
