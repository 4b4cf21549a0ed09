/*
 * Handles a SetTargetsValidAction by passing its flag to the TargetsValidService singleton; the
 * activity is not used.
 */
package com.melriro.core;

import android.app.Activity;

public class SetTargetsValidActionHandler implements IActionHandler<SetTargetsValidAction> {


    public SetTargetsValidActionHandler() { }

    @Override
    public void handle(Activity activity, SetTargetsValidAction action) {
        TargetsValidService.getInstance().setTargetsIsValid(action.targetsValid);
    }
}
