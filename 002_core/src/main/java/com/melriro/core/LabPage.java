/*
 * Describes a lab camera page parsed from server JSON. After the base fields, parseJson reads six
 * optional button objects into ButtonModel fields.
 */
package com.melriro.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LabPage extends GlassesonPage implements IGlassesonPage {

    public ButtonModel takeVerifyPicButton;
    public ButtonModel takePdVerifyPicButton;
    public ButtonModel takeAnalyzePicButton;
    public ButtonModel takePdAnalyzePicButton;
    public ButtonModel focusButton;
    public ButtonModel toggleTorchButton;

    public LabPage() {
        super();
    }


    @Override
    public void parseJson(JsonObject propertiesFromServer) {
        super.parseJson(propertiesFromServer);
        // -------- Buttons -------------

        JsonElement buttonElement = propertiesFromServer.get("takeVerifyPicButton");
        // A button is built only when its key is present and not JSON null, whose toString is the
        // text null. Otherwise the field keeps its earlier value, which is null on a new page. A
        // present value must be a JSON object, since getAsJsonObject throws otherwise. The same
        // check repeats for each of the six keys below.
        if (buttonElement != null && !buttonElement.toString().equals("null"))
            takeVerifyPicButton = new ButtonModel(buttonElement.getAsJsonObject());

        buttonElement = propertiesFromServer.get("takePdVerifyPicButton");
        if (buttonElement != null && !buttonElement.toString().equals("null"))
            takePdVerifyPicButton = new ButtonModel(buttonElement.getAsJsonObject());

        buttonElement = propertiesFromServer.get("takeAnalyzePicButton");
        if (buttonElement != null && !buttonElement.toString().equals("null"))
            takeAnalyzePicButton = new ButtonModel(buttonElement.getAsJsonObject());

        buttonElement = propertiesFromServer.get("takePdAnalyzePicButton");
        if (buttonElement != null && !buttonElement.toString().equals("null"))
            takePdAnalyzePicButton = new ButtonModel(buttonElement.getAsJsonObject());

        buttonElement = propertiesFromServer.get("focusButton");
        if (buttonElement != null && !buttonElement.toString().equals("null"))
            focusButton = new ButtonModel(buttonElement.getAsJsonObject());

        buttonElement = propertiesFromServer.get("toggleTorchButton");
        if (buttonElement != null && !buttonElement.toString().equals("null"))
            toggleTorchButton = new ButtonModel(buttonElement.getAsJsonObject());

    }
}
