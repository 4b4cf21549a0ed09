/*
 * Callback to show a WebView page once it is ready.
 */
package com.melriro.core;

import android.webkit.WebView;

public interface IWebViewPage {
    void showWebPageAfterReady(WebView view);
}
