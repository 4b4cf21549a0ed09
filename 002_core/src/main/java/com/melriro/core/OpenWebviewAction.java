/*
 * Action describing a web view to open, parsed from the link and title JSON fields.
 */
package com.melriro.core;

import com.google.gson.JsonObject;
import com.melriro.core.menu.WebViewMode;

public class OpenWebviewAction extends BaseAction {

    public WebViewMode webMode;
    public String link;
    public String title;

    public OpenWebviewAction(){
        // Dialog is the default mode, and parseJson never changes it.
        this.webMode = WebViewMode.DIALOG;
    }

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        this.link = jsonObject.get("link").getAsString();
        this.title= jsonObject.get("title").getAsString();
    }
}
