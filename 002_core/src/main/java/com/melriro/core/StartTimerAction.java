package com.melriro.core;

import com.google.gson.JsonObject;

public class StartTimerAction extends BaseAction {

    int timeInSeconds = 0;
    BaseAction[] timeOutActions;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        // Despite its name, timeInSeconds holds milliseconds, for example timeInSec 30 gives
        // 30000.
        timeInSeconds = jsonObject.get("timeInSec").getAsInt() * 1000;
        timeOutActions = new ActionAdapter().parseToBaseActionArray(jsonObject.get("onTimeOutActions").getAsJsonArray());
    }
}
