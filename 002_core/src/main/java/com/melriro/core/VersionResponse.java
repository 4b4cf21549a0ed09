/*
 * Gson model for a server response that carries only a version string, with no results map and no
 * error class.
 */
package com.melriro.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class VersionResponse extends BaseResponse {
    @SerializedName("version")
    public String version;

    @Override
    public HashMap<String, Object> getResults() {
        return null;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }
}
