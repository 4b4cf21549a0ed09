/*
 * Shows a prescription PD alert. It loads a WebViewPage that injects the page's jsonObject, with
 * the activity as the loader's listener. It then hands the trimmed prescriptionObject to the SDK
 * listener and tracks the page's analytics event if one is set. The activity must implement both
 * listener interfaces, or the casts throw.
 */
package com.melriro.core;

import android.app.Activity;

public class PrescriptionPdAlertPageHandler implements IPageHandler<PrescriptionPdAlertPage> {
    @Override
    public void handle(Activity activity, PrescriptionPdAlertPage prescriptionPdAlertPage) {
        WebViewPage prescriptionWebViewPage = new WebViewPage();
        prescriptionWebViewPage.jsonToInject = prescriptionPdAlertPage.jsonObject.toString();
        GlassesonSdkWebViewLoaderService.getInstance().load(prescriptionWebViewPage, activity).setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener) activity);
        ((ISdkListener) activity).onPrescription(prescriptionPdAlertPage.prescriptionObject);
        MixPanelBuilder mixPanelBuilder =   MixPanelBuilder.getInstance(activity);
        if(prescriptionPdAlertPage.mixpanelEvent != null){
            mixPanelBuilder.trackEvent(prescriptionPdAlertPage.mixpanelEvent);
        }

    }

}
