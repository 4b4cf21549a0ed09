/*
 * Handles an OnTimeoutAction by having a new OnTimeoutService send the action's url, with the
 * activity as the context.
 */
package com.melriro.core;

import android.app.Activity;

public class OnTimeoutActionHandler implements IActionHandler<OnTimeoutAction> {

    @Override
    public void handle(Activity listener, OnTimeoutAction action) {
        IOnTimeoutService onTimeoutService = new OnTimeoutService();
        onTimeoutService.sendOnTimeoutRequest(listener, action.url);
    }
}
