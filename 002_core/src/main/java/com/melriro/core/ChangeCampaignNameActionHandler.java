/*
 * Switches to the action's campaign through ChangeCampaignService, then tracks the action's
 * analytics event when one is attached.
 */
package com.melriro.core;

import android.app.Activity;

public class ChangeCampaignNameActionHandler implements IActionHandler<ChangeCampaignNameAction> {

    @Override
    public void handle(Activity act, ChangeCampaignNameAction action) {

        ChangeCampaignService.getInstance().changeCampaign(act,action.campaign);
        if (action.mixpanelEvent != null) {
            MixPanelBuilder.getInstance(act).trackEvent(action.mixpanelEvent);
        }
    }
}
