/*
 * Handles the go-back action by replaying the last verification page action stored in
 * NextActionService; the activity and action arguments are not read.
 */
package com.melriro.core;

import android.app.Activity;

public class GoBackToPreviousVerificationPageActionHandler implements IActionHandler<GoBackToPreviousVerificationPageAction> {

    @Override
    public void handle(Activity activity, GoBackToPreviousVerificationPageAction action) {
        NextActionService.getInstance().executeLastVerificationPageAction();
    }
}
