/*
 * Gson-mapped campaign settings whose getResults puts four fields into the inherited result map
 * under their JSON names; styleTypeColor and mobileSoundVolume are parsed but left out of the map,
 * and no glasses error handler is returned.
 */
package com.melriro.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class GetCampaignPropertiesResponse extends BaseResponse {

    @SerializedName("campaign_url")
    public String campaign_url;

    @SerializedName("flows")
    public String[] flows;

    @SerializedName("fontFamily")
    public String fontFamily;

    @SerializedName("styleTypeColor")
    public String styleTypeColor;

    @SerializedName("shouldSendQrVerifyImages")
    public boolean shouldSendQrVerifyImages;

    @SerializedName("mobileSoundVolume")
    public int mobileSoundVolume;

    @Override
    public HashMap<String, Object> getResults() {
        result.put("campaign_url", campaign_url);
        result.put("flows", flows);
        result.put("fontFamily", fontFamily);
        result.put("shouldSendQrVerifyImages", shouldSendQrVerifyImages);

        return result;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }
}
