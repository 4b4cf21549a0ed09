/*
 * Parses a page from JSON. It reads a required url, an optional button and a required actions
 * array on top of the fields parsed by GlassesonPage.
 */
package com.melriro.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CameraCalibrationMatrixTakePicPage extends GlassesonPage implements IGlassesonPage {
    public String url;
    public ButtonModel takePicButton;
    public BaseAction[] actions;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        url = jsonObject.get("url").getAsString();
        JsonElement buttonJson = jsonObject.get("button");
        // A missing key and a JSON null both leave takePicButton null, since JsonNull prints as
        // "null".
        if (buttonJson != null && !buttonJson.toString().equals("null")) {
            takePicButton = new ButtonModel(buttonJson.getAsJsonObject());
        }
        actions = new ActionAdapter().parseToBaseActionArray(jsonObject.get("actions").getAsJsonArray());
    }
}
