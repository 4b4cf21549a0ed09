package com.melriro.core;

import com.google.gson.JsonObject;

public class OnboardingPage extends GlassesonPage {

    @Override
    public void parseJson(JsonObject pageJsonObject) {
        super.parseJson(pageJsonObject);
        // String.valueOf on a JsonElement keeps JSON formatting, so a string id keeps its quotes.
        setId(String.valueOf(pageJsonObject.get("id")));
    }

    @Override
    public boolean isWebPage() {
        return true;
    }
}
