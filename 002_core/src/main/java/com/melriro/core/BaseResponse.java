/*
 * Abstract base for server responses filled by Gson: status, error fields, upload time and an
 * optional nextAction. Subclasses supply the parsed results map and their error class. The HTTP
 * status has a setter for code that fills it outside the JSON.
 */
package com.melriro.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public abstract class BaseResponse {
    public static final int ERROR_UNKNOWN = 1234;
    protected String status;
    private int httpStatus;
    public String error_msg = "";
    public String error_type;
    public String error_title;
    protected HashMap<String, Object> result = new HashMap<String, Object>();
    public Float upload_time;

    public abstract HashMap<String, Object> getResults();


    @SerializedName("nextAction")
    public BaseAction nextAction;

    public BaseResponse() {}

    public abstract IGlassesOnErrors getGlassesOnErrorClass();

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public String getStatus() {
        return status;
    }


    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * Unboxes upload_time, so it throws NullPointerException when the field was never set.
     */
    public float getUploadTime() {
        return upload_time;
    }
}
