/*
 * Web page variant whose id is taken from the JSON id field after the base page parsing.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class OnboardingPage extends GlassesonPage {

    @Override
    public void parseJson(JsonObject pageJsonObject) {
        super.parseJson(pageJsonObject);
        setId(pageJsonObject.get("id"));
    }

    @Override
    public boolean isWebPage() {
        return true;
    }
}
