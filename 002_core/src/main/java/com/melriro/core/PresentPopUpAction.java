/*
 * Parses a pop-up action whose page JSON names its own concrete page class; that page is built by
 * reflection and parses the same JSON.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

/**
 * PopUpAction
 ⁃ parse the page right.
 */
public class PresentPopUpAction extends BaseAction {
    public GlassesonPage page;

    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);
        JsonObject pageObject = (JsonObject) json.get("page");
        parsePageByType(pageObject);
    }

    private void parsePageByType(JsonObject pageObject){
        try {
            // The type is a bare class name, so QRScanPage loads com.melriro.core.QRScanPage;
            // newInstance needs an accessible no-argument constructor, and on any reflection
            // failure page is left unset.
            String pageType = pageObject.get("type").getAsString();
            Class pageClass = Class.forName("com.melriro.core." + pageType);
            page = (GlassesonPage) pageClass.newInstance();
            page.parseJson(pageObject);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public GlassesonPage getGlassesonPage(){
        return page;
    }


}
