/*
 * Handles a SetTagAction by adding its tag to the Preferences singleton; the activity is unused.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.config.Preferences;

public class SetTagActionHandler implements IActionHandler<SetTagAction> {
    @Override
    public void handle(Activity listener, SetTagAction nextAction) {
        Preferences.getInstance().addTag(nextAction.tag);
    }
}
