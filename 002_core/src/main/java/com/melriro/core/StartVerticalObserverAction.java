/*
 * Parses the pitch thresholds and the actions to run when the pitch goes out of range. All four
 * keys are required, including the instrcution_actions key as spelled.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class StartVerticalObserverAction extends BaseAction {

    public double highVerticalThreshold;
    public double lowVericalThreshold;
    public double verticalPlaySoundThreshold;
    public BaseAction[] instructionActions;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);

        highVerticalThreshold = jsonObject.get("highVerticalThreshold").getAsDouble();
        lowVericalThreshold = jsonObject.get("lowVericalThreshold").getAsDouble();
        verticalPlaySoundThreshold = jsonObject.get("verticalPlaySoundThreshold").getAsDouble();
        instructionActions = new ActionAdapter().parseToBaseActionArray(jsonObject.get("instrcution_actions").getAsJsonArray());

    }
}
