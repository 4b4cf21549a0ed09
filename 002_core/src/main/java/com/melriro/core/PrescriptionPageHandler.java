/*
 * Shows a prescription page as a web view, passes the reduced prescription to the activity and
 * tracks the page's analytics event when it has one.
 */
package com.melriro.core;

import android.app.Activity;

public class PrescriptionPageHandler implements IPageHandler<PrescriptionPage> {


    public void handle(Activity activity, PrescriptionPage glassesonPage) {

        WebViewPage prescriptionWebViewPage = new WebViewPage();
        // The page's raw JSON is injected as text; String.valueOf gives "null" if that field is
        // null.
        prescriptionWebViewPage.jsonToInject = String.valueOf(glassesonPage.jsonObject);

        // The activity must implement both WebViewLoaderServiceListener and ISdkListener; either
        // cast throws otherwise.
        GlassesonSdkWebViewLoaderService.getInstance().load(prescriptionWebViewPage, activity).setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener) activity);

        ((ISdkListener)activity).onPrescription(glassesonPage.prescriptionObject);

        MixPanelBuilder mixPanel = MixPanelBuilder.getInstance(activity);
        if (glassesonPage.mixpanelEvent != null) {
            mixPanel.trackEvent(glassesonPage.mixpanelEvent);
        }
    }
}
