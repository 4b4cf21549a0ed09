/*
 * Passes a web view page straight to GlassesonSdkWebViewLoaderService and makes the activity its
 * listener, so the activity must implement WebViewLoaderServiceListener.
 */
package com.melriro.core;

import android.app.Activity;

public class WebViewPageHandler implements IPageHandler<WebViewPage> {

    @Override
    public void handle(Activity activity,WebViewPage page) {
        GlassesonSdkWebViewLoaderService.getInstance().load(page,activity).setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener)activity);
    }
}
