/*
 * Shows the action's full-path link in a new web view fragment, titled and moded from the action.
 * The fragment is added as a dialog through the activity, which must implement INavigationActions.
 * A non-null analytics event on the action is then tracked.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.menu.GlassesOnWebViewFragment;

public class OpenWebviewWithFullPathActionHandler implements IActionHandler<OpenWebviewWithFullPathAction> {

    @Override
    public void handle(Activity listener, OpenWebviewWithFullPathAction action) {
        GlassesOnWebViewFragment wvf = new GlassesOnWebViewFragment();
        wvf.setTitle(action.title);
        wvf.setMenuMode(action.webMode);
        wvf.setWebUrl(action.link);
        ((INavigationActions)listener).addDialogFragment(wvf);
        MixPanelBuilder mpb = MixPanelBuilder.getInstance(listener);
        if (action.mixpanelEvent!=null){
            mpb.trackEvent(action.mixpanelEvent);
        }
    }


}
