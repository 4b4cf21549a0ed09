/*
 * Gson deserializer that turns a JSON array of action objects into a BaseAction array. Each
 * element's "type" string is resolved by reflection to a class in the com.melriro.core package and
 * instantiated with its no-argument constructor, and the instance then parses its own JSON.
 * Meeting a GoToNextPageAction sets a flag on the NextActionService singleton as a side effect.
 */
package com.melriro.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ActionAdapter implements JsonDeserializer<BaseAction[]> {

    @Override
    public BaseAction[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonArray actionsArray = json.getAsJsonArray();
        return parseToBaseActionArray(actionsArray);
    }

    public BaseAction[] parseToBaseActionArray(JsonArray actionsArray) {
        // The result has the input's length and keeps its indexes, so JSON-null elements and
        // skipped types leave null slots that callers must tolerate.
        BaseAction[] baseActions = new BaseAction[actionsArray.size()];

        // Each sent action will be parsed into BaseAction then their type will be extracted and parsed to their actual type
        for (int i = 0; i < actionsArray.size(); i++) {

            JsonElement jsonElement = actionsArray.get(i);
            if (!jsonElement.isJsonNull()) {
                JsonObject action = jsonElement.getAsJsonObject();

                Class classToAction = null;
                try {
                    // For example, a type of "FocusAction" resolves to
                    // com.melriro.core.FocusAction.
                    String actionClassName = "com.melriro.core." + action.get("type").getAsString();
                    // Passing false for initialize means static initializers do not run at lookup,
                    // only later when newInstance creates the object.
                    classToAction = Class.forName(actionClassName, false, ActionAdapter.class.getClassLoader());

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }

                // A class that exists but is not a BaseAction subtype is skipped, leaving its slot
                // null.
                if (!BaseAction.class.isAssignableFrom(classToAction)) {
                    continue;
                }

                BaseAction baseAction = null;
                try {
                    baseAction = (BaseAction) classToAction.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // The flag is set as soon as the action is created, before its JSON is parsed.
                if (baseAction instanceof GoToNextPageAction) {
                    NextActionService.getInstance().setGotNextPageAction(true);
                }

                baseAction.parseJson(action);

                baseActions[i] = baseAction;
            }
        }
        return baseActions;
    }
}
