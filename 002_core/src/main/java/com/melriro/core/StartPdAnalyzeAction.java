/*
 * Parses an analyze step: its instruction, the request URL, the actions for the next page and the
 * processing instructions. All four keys must be present, because Gson's get returns null for a
 * missing key and the following conversion call then throws.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class StartPdAnalyzeAction extends BaseAction {
    public InstructionAction instructionAction;
    public BaseAction[] processingInstructionActions;
    public BaseAction[] nextPageAction;
    public String requestUrl;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        instructionAction = new InstructionAction();
        instructionAction.parseJson(jsonObject.get("instructionAction").getAsJsonObject());
        requestUrl = jsonObject.get("requestUrl").getAsString();
        nextPageAction = new ActionAdapter().parseToBaseActionArray(jsonObject.get("nextPageAction").getAsJsonArray());
        processingInstructionActions = new ActionAdapter().parseToBaseActionArray(jsonObject.get("processingInstructionActions").getAsJsonArray());
    }
}
