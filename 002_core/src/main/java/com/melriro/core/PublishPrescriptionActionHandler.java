/*
 * Hands the action's trimmed prescription to the activity, which must implement ISdkListener.
 */
package com.melriro.core;

import android.app.Activity;

public class PublishPrescriptionActionHandler implements IActionHandler<PublishPrescriptionAction> {
    @Override
    public void handle(Activity listener, PublishPrescriptionAction nextAction) {
        ((ISdkListener) listener).onPrescription(nextAction.prescriptionObject);
    }
}
