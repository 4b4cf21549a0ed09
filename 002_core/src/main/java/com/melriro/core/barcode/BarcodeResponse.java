package com.melriro.core.barcode;

import com.google.gson.annotations.SerializedName;
import com.melriro.core.BaseResponse;
import com.melriro.core.IGlassesOnErrors;

import java.util.HashMap;

/**
 * Response to the QR step; campaignId comes from the JSON, and getResults adds it, the status, the
 * error type and the locally set code to the inherited result map.
 */
public class BarcodeResponse extends BaseResponse {

    @SerializedName("campaignId")
    public String campaignId;

    /**
     * transient, so Gson skips it; it is filled only through setCode.
     */
    private transient String barcode_value;

    @Override
    public HashMap<String, Object> getResults() {
        result.put("status", status);
        result.put("barcode_value",barcode_value);
        result.put("campaignId", campaignId);
        result.put("error_type", error_type);
        return result;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }

    public void setCode(String barcode_value) {
        this.barcode_value = barcode_value;
    }
}
