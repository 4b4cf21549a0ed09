/*
 * Action with no fields; parsing reads only the base action's JSON.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class ShowFocusBorderAction extends BaseAction {

    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);
    }

}
