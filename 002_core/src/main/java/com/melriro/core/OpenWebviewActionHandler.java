/*
 * Opens the action's link in a new web view fragment with its title and mode, adds it through the
 * activity cast to INavigationActions, and tracks the action's analytics event when one is set.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.menu.GlassesOnWebViewFragment;

public class OpenWebviewActionHandler implements IActionHandler<OpenWebviewAction> {

    @Override
    public void handle(Activity listener, OpenWebviewAction action) {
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
