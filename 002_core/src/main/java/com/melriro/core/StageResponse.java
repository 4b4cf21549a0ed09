/*
 * Holds the "stage" string returned by the stage request; there are no results and no error class.
 */
package com.melriro.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class StageResponse extends BaseResponse {
    @SerializedName("stage")
    public String stage;

    @Override
    public HashMap<String, Object> getResults() {
        return null;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }
}
