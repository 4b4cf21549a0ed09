/*
 * Handles a support request by telling the activity, as ISdkListener, that the user needs support,
 * then tracking the action's analytics event if it has one. Any exception, a failed cast included,
 * is caught and logged rather than propagated.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyException;

public class PresentIntercomMessangerActionHandler implements IActionHandler<PresentIntercomMessangerAction> {
    @Override
    public void handle(Activity listener, PresentIntercomMessangerAction nextAction) {
        try{
            ((ISdkListener) listener).userNeedsSupport();
            MixPanelBuilder mixPanelBuilder = MixPanelBuilder.getInstance(listener);
            if(nextAction.mixpanelEvent != null){
                mixPanelBuilder.trackEvent(nextAction.mixpanelEvent);
            }
        }catch (Exception e){
            Logger.d("intercom", "problem open intercom", new LogglyException("problem open intercom"));
        }

    }
}
