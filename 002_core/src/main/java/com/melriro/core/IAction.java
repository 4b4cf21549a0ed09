/*
 * Contract for actions: a name, an action type, and filling fields from JSON.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

interface IAction {

    String getName();

    ActionType getActionType();

    void parseJson(JsonObject jsonObject);
}
