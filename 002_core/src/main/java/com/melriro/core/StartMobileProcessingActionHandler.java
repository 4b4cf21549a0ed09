/*
 * Handles this action by casting the activity to IManipulateView and showing a spinner with a null
 * argument.
 */
package com.melriro.core;

import android.app.Activity;

class StartMobileProcessingActionHandler implements IActionHandler<StartMobileProcessingAction> {
    @Override
    public void handle(final Activity activity, final StartMobileProcessingAction action) {
        ((IManipulateView)activity).showSpinner(null);
    }
}
