/*
 * Action parsed from JSON that carries the id of a finished tutorial.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class TutorialIsDoneAction extends BaseAction {

    String tutorialId;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        tutorialId = jsonObject.get("tutorialId").getAsString();
    }
}
