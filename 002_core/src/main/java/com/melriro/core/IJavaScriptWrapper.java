/*
 * Callbacks that bridge web content to the app: button clicks, action messages, page loads, and
 * opening URLs in a web view or browser.
 */
package com.melriro.core;

public interface IJavaScriptWrapper {

    void onBtnClick(String buttonText);

    void sendActionsToMobile(String messageActions);

    void openWebView(String url);

    void sendPageLoaded();

    void openUrlInMobileBrowser(String url);

    void triggerClickOnButton(String button);
}
