/*
 * Shows a list page by injecting its JSON into a web view loaded through the shared loader
 * service. It then asks the activity for the next actions and stores them as tutorial actions in
 * NextActionService. The activity must implement both WebViewLoaderServiceListener and
 * IGoToNextAction.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.actions.IGoToNextAction;
import com.melriro.core.actions.IGoToNextActionResponse;

public class ListPageHandler implements IPageHandler<ListPage> {
    @Override
    public void handle(final Activity activity, ListPage listPage) {
        WebViewPage webViewPage = new WebViewPage();
        webViewPage.jsonToInject = listPage.jsonObject.toString();

        GlassesonSdkWebViewLoaderService.getInstance().load(webViewPage, activity)
                .setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener) activity);

        ((IGoToNextAction) activity).goToNextAction(new IGoToNextActionResponse() {
            @Override
            public void onResponse(BaseAction[] actions) {
                NextActionService.getInstance().setTutorialActions(actions);
            }
        });

    }
}
