/*
 * Adds a high-resolution flag. The key must be present, and a JSON null leaves it false.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class TakeAnalyzeStillPicAction extends TakePicAction {
    public boolean isHighRes ;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        if (!jsonObject.get("isHighRes").isJsonNull()) {
            isHighRes = jsonObject.get("isHighRes").getAsBoolean();
        }
    }
}
