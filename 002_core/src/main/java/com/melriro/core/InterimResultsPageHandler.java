/*
 * Shows interim results. It injects the page's raw JSON into a web view loaded through the shared
 * loader service and forwards tilt percentage progress to that web view. It then starts the
 * percentage counting and tracks the page's analytics event if one is set.
 */
package com.melriro.core;

import android.app.Activity;

public class InterimResultsPageHandler implements IPageHandler<InterimResultsPage> {
    @Override
    public void handle(final Activity activity, InterimResultsPage glassesonPage)
    {
        WebViewPage prescriptionWebViewPage = new WebViewPage();
        prescriptionWebViewPage.jsonToInject = String.valueOf(glassesonPage.jsonObject);
        // The activity must implement WebViewLoaderServiceListener, or the cast fails.
        GlassesonSdkWebViewLoaderService.getInstance().load(prescriptionWebViewPage, activity).setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener) activity);

        // The progress listener is set before counting starts, so every percentage reaches the web
        // view. The instruction and finish callbacks do nothing.
        TiltPercentagesService.get().setListenToProgress(new TiltPercentagesService.ListenToProgress() {
            @Override
            public void onProgressListener(int percent) {
                GlassesonSdkWebViewLoaderService.getInstance().setProcessingPercentage(percent);
            }

            @Override
            public void onProgressPlayInstruction(InstructionAction instructionAction) {

            }
        });
        TiltPercentagesService.get().startPercentagesCounting(null, new TiltPercentagesService.TiltSpinnerFinishedListener() {
            @Override
            public void onFinished() {
            }
        });

        MixPanelBuilder mixPanel = MixPanelBuilder.getInstance(activity);
        if (glassesonPage.mixpanelEvent != null)
            mixPanel.trackEvent(glassesonPage.mixpanelEvent);
    }
}
