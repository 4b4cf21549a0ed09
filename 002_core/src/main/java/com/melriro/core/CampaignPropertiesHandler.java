/*
 * Copies campaign settings from a "campagin-properties" init message, matched by exact spelling,
 * into the shared Preferences one key at a time. Each key is skipped when it holds JSON null.
 */
package com.melriro.core;

import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.LogglyGeneralException;
import com.melriro.core.styleTypes.GlassesOnStyleType;

import java.util.Map;

import org.json.JSONObject;

class CampaignPropertiesHandler implements IMobileInitHandler {

    @Override
    public boolean canHandle(String type) {
        return "campagin-properties".equals(type);
    }

    @Override
    public void handle(Map<String, Object> payload) {
        if (payload != null) {
            // Only JSONObject.NULL is filtered here; a missing key gives Java null, which passes
            // this test and reaches the setter as null.
            if (payload.get("campaign_url") != JSONObject.NULL) {
                Preferences.getInstance().setCampaignUrl((String) payload.get("campaign_url"));
            }
            if (payload.get("fontFamily") != JSONObject.NULL) {
                Preferences.getInstance().setFont((String) payload.get("fontFamily"));
            }
            if (payload.get("styleTypeColor") != JSONObject.NULL) {
                Preferences.getInstance().setStyleTypeColor((String) payload.get("styleTypeColor"));
            }
            if (payload.get("styleType") != JSONObject.NULL) {
                String styleTypeStr = (String) payload.get("styleType");
                try {
                    // valueOf needs the exact constant name; an unknown name is logged and the
                    // stored style is kept.
                    Preferences.getInstance().setGlassesOnStyleType(GlassesOnStyleType.valueOf(styleTypeStr));
                } catch (IllegalArgumentException e) {
                    Logger.e(CampaignPropertiesHandler.class.getSimpleName(), "Received undefined styleType " + styleTypeStr, new LogglyGeneralException(e));
                }
            }
            if (payload.get("shouldSendQrVerifyImages") != JSONObject.NULL && payload.get("shouldSendQrVerifyImages") instanceof Boolean) {
                Preferences.getInstance().setShouldSendQrVerifyImages((Boolean) payload.get("shouldSendQrVerifyImages"));
            }
            Object mobileVolumeLevel = payload.get("mobileSoundVolume");
            if (mobileVolumeLevel != JSONObject.NULL) {
                // Accepts an Integer or a numeric String ("7" becomes 7); any other type, a
                // missing key or 0 leaves the volume unchanged. A non-numeric String throws
                // NumberFormatException out of handle.
                int volume = 0;
                if (mobileVolumeLevel instanceof Integer) {
                    volume = ((Integer) mobileVolumeLevel);
                }
                else if (mobileVolumeLevel instanceof String) {
                    volume = Integer.parseInt((String) mobileVolumeLevel);
                }
                if (volume != 0) {
                    Preferences.getInstance().setVolumeLevel(volume);
                }
            }
            if (payload.get("isServerDebugMode") != JSONObject.NULL && payload.get("isServerDebugMode") instanceof Boolean) {
                Preferences.getInstance().setIsServerDebugMode((Boolean) payload.get("isServerDebugMode"));
            }
        }
    }
}
