package com.melriro.core;

import com.google.gson.JsonObject;

/**
 * QRScanPage
 ⁃ Renders QR scanner
 ▸ url_request Start scanning the QR and launch verification request
 ▸ Actions are instructions directly from the webapp for determining some actions according to the response.
 */
class QRScanPage extends GlassesonPage {
    public String requestUrlPath;
    public BaseAction[] actions;

    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);
        requestUrlPath = json.get("url_request").getAsString();
        actions = new ActionAdapter().parseToBaseActionArray(json.get("actions").getAsJsonArray());
    }
}
