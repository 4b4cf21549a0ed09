/*
 * Parses an action that carries a nested page object and builds that page by reflection from its
 * "type" field. The handler for this action shows a checkmark first and then runs the handler
 * class named after the page's class.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class ShowChekcmarkAndGoToPageAction extends BaseAction {

    private GlassesonPage page;


    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);

        // "page" must be a JSON object: any other kind of element fails the cast, and a missing
        // key passes null on.
        JsonObject pageObject = (JsonObject) json.get("page");
        parsePageByType(pageObject);

    }

    // The page class is resolved by name from the "type" field
    private void parsePageByType(JsonObject pageObject) {
        try {
            String pageType = pageObject.get("type").getAsString();
            // For "type": "FooPage" this loads com.melriro.core.FooPage, so the type must be a
            // simple class name in this package.
            Class pageClass = Class.forName("com.melriro.core." + pageType);

            // Needs an accessible no-arg constructor, and the class must be a GlassesonPage. On a
            // caught exception, page keeps its previous value.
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


    /**
     * Null when the named class could not be found or created.
     */
    public GlassesonPage getGlassesonPage() {
        return page;
    }




}
