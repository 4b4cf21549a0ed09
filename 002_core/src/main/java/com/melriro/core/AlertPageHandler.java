/*
 * Shows an alert page by loading a web view page into which the page's raw JSON is injected, then
 * tracks the page's Mixpanel event when one is present.
 */
package com.melriro.core;

import android.app.Activity;

public class AlertPageHandler implements IPageHandler<AlertPage> {
    @Override
    public void handle(Activity sourceActivity, AlertPage page) {

        WebViewPage webViewPage = new WebViewPage();
        webViewPage.jsonToInject = page.jsonObject.toString();

        // The source activity must implement WebViewLoaderServiceListener, or this cast throws
        // ClassCastException.
        GlassesonSdkWebViewLoaderService.getInstance().load(webViewPage, sourceActivity).setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener) sourceActivity);

        MixPanelBuilder mixpanel = MixPanelBuilder.getInstance(sourceActivity);
        if (page.mixpanelEvent != null) {
            mixpanel.trackEvent(page.mixpanelEvent);
        }
    }
}
