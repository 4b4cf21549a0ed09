/*
 * Action that wraps an instruction action with a delay, both read from JSON.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class InstructionWithTimerAction extends BaseAction
{
    public int timer = 0; //in milliseconds
    public InstructionAction instructionAction;

    public InstructionWithTimerAction()
    {
    }

    public void parseJson(JsonObject json)
    {
        super.parseJson(json);
        // The JSON timer is in seconds, so 3 becomes 3000 ms. Both the timer and instructionAction
        // keys must be present.
        timer = json.get("timer").getAsInt() * 1000;
        JsonObject instructionActionObj = json.get("instructionAction").getAsJsonObject();
        instructionAction = new InstructionAction();
        instructionAction.parseJson(instructionActionObj);
    }
}
