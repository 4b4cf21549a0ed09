/*
 * Handles a RemoveTagAction by removing its tag from the Preferences singleton; the activity is
 * unused.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.config.Preferences;

public class RemoveTagActionHandler implements IActionHandler<RemoveTagAction> {
    @Override
    public void handle(Activity listener, RemoveTagAction nextAction) {
        Preferences.getInstance().removeTag(nextAction.tag);
    }
}
