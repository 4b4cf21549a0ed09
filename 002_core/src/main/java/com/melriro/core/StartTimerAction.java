/*
 * Parses a timer step: how long to wait and the actions to run once it expires. Both keys are
 * required.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class StartTimerAction extends BaseAction {

    int timeInMillis = 0;
    BaseAction[] timeOutActions;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        // timeInMillis holds milliseconds, for example timeInSec 30 gives 30000.
        timeInMillis = jsonObject.get("timeInSec").getAsInt() * 1000;
        timeOutActions = new ActionAdapter().parseToBaseActionArray(jsonObject.get("onTimeOutActions").getAsJsonArray());
    }
}
