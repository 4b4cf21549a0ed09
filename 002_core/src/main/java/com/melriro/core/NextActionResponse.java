/*
 * Gson-mapped response that carries a single next action under the nextAction key and supplies
 * neither a results map nor an error class.
 */
package com.melriro.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class NextActionResponse extends BaseResponse {

    @SerializedName("nextAction")
    public BaseAction nextAction;

    @Override
    public HashMap<String, Object> getResults() {
        return null;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }
}
