/*
 * Loads a web view page injected with the onboarding page's JSON text. The activity must implement
 * WebViewLoaderServiceListener, or the cast throws ClassCastException.
 */
package com.melriro.core;

import android.app.Activity;

public class OnboardingPageHandler implements IPageHandler<OnboardingPage> {

    @Override
    public void handle(Activity listener, OnboardingPage page) {
        WebViewPage webViewPage = new WebViewPage();
        webViewPage.jsonToInject = page.jsonObject.toString();
        GlassesonSdkWebViewLoaderService.getInstance().load(webViewPage, listener)
                .setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener) listener);
    }
}
