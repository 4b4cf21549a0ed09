package com.melriro.core;

import com.google.gson.JsonObject;
import com.melriro.core.logs.Logger;

public class GoToNextPageAction extends BaseAction {

    private static final String TAG = GoToNextPageAction.class.getSimpleName();
    /**
     * The next page. Its class is resolved from the page type, see {@link GlassesonPage}
     */
    public GlassesonPage page;

    /**
     * The type of the transition between the pages if exists.
     */
    public TransitionType transitionType;

    /**
     * The url of a request to send to the server when the previous page is finished.
     */
    public String finishPreviousPageRequestUrl ;


    public GlassesonResourceSound sound;

    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);

        transitionType = TransitionType.valueOf(json.get("transitionType").getAsString());

        if (!json.get("finishPreviousPageRequestUrl").isJsonNull()) {
            finishPreviousPageRequestUrl = json.get("finishPreviousPageRequestUrl").getAsString();
        }

        if (!json.get("sound").isJsonNull()) {
            sound = new GlassesonResourceSound(json.get("sound").getAsJsonObject().get("value").getAsString());
        }

        JsonObject pageJson = (JsonObject) json.get("page");
        parsePageByType(pageJson);
    }

    private void parsePageByType(JsonObject pageJson) {
        Class clazz;
        String pageType = "";
        try {
            pageType = pageJson.get("type").getAsString();
            clazz = Class.forName("com.melriro.core." + pageType);
            page = (GlassesonPage) clazz.newInstance();
            page.parseJson(pageJson);
        }
        catch (ClassNotFoundException e) {
            Logger.e(TAG, "parsePageByType page [" + pageType + "] ClassNotFoundException", e);
        }
        catch (InstantiationException e) {
            Logger.e(TAG, "parsePageByType page [" + pageType + "] InstantiationException", e);
        }
        catch (IllegalAccessException e) {
            Logger.e(TAG, "parsePageByType page [" + pageType + "] IllegalAccessException", e);
        }
    }

    public GlassesonPage getGlassesonPage() {
        return page;
    }
}
