/*
 * Handles a SetRepeatScanAction by storing its flag in the Preferences singleton; the activity is
 * unused.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.config.Preferences;

public class SetRepeatScanActionHandler implements IActionHandler<SetRepeatScanAction>{
    @Override
    public void handle(Activity listener, SetRepeatScanAction setRepeatScanAction) {
        Preferences.getInstance().setRepeatScan(setRepeatScanAction.repeatScan);
    }
}
