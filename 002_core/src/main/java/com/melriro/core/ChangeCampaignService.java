/*
 * Singleton that switches the app to another campaign. It rejects empty names, stores a new id in
 * Preferences and then reapplies the style type, offline style, web view loader and analytics id
 * for it. These steps run even when the id is unchanged.
 */
package com.melriro.core;

import android.content.Context;
import android.text.TextUtils;

import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.styleTypes.AlertPageStyleTypeFactory;

public class ChangeCampaignService {

    private static final ChangeCampaignService mInstance = new ChangeCampaignService();
    private static final String TAG = ChangeCampaignService.class.getSimpleName();

    public static ChangeCampaignService getInstance() {
        return mInstance;
    }

    public void changeCampaign(Context applicationContext, String campaign) {

        if (TextUtils.isEmpty(campaign)) {
            Logger.w(TAG,"changeCampaign received empty campaign, aborting");
            return;
        }

        String oldCampaignName = Preferences.getInstance().getCampaignId();
        // An unchanged id skips only the store, so style and loaders are still refreshed.
        if (campaign.equals(oldCampaignName)) {
            Logger.d(TAG,"changeCampaign received current campaign ["+campaign+"], setting anyways");
        }
        else {
            Logger.i(TAG,"changeCampaign from ["+oldCampaignName+"] to ["+campaign+"]");
            Preferences.getInstance().setCampaignId(campaign);
        }

        Preferences.getInstance().setGlassesOnStyleType(AlertPageStyleTypeFactory.styleForCampaignId(campaign));
        Preferences.getInstance().loadOfflineStyle();

        GlassesonSdkWebViewLoaderService.getInstance().setCampaignId();
        MixPanelBuilder.getInstance(applicationContext).setCampaignId(campaign);
        // "lab" turns on BUILD_LAB, which enables touch focus in CameraSurfaceView; no other
        // campaign turns it off here.
        if (campaign.equals("lab")) {
            Preferences.BUILD_LAB = true;
        }
    }
}
