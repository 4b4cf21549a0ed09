package com.melriro.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Mobile Reconnect call response.
 * Contains the response from the Mobile Reconnect request
 */

public class MobileReconnectResponse extends BaseResponse {

    /**
     * Has no results and no error class; only status is deserialized.
     */
    @Override
    public HashMap<String, Object> getResults() {
        return null;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }

    @SerializedName("status")
    public Integer status;

}
