/*
 * Logs the action, gives the StageWatcherService singleton the activity as context and global
 * listener, then starts watching. The activity must implement GlobalListenerToFragment or the cast
 * throws.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.logs.Logger;

public class StartSyncWatcherActionHandler implements IActionHandler<StartSyncWatcherAction> {

    @Override
    public void handle(final Activity activity, StartSyncWatcherAction action) {
        Logger.i(this.getClass().getName(), action.toString());
        StageWatcherService.get().setContext(activity).setGlobalListenerToFragment((GlobalListenerToFragment) activity);
        StageWatcherService.get().startWatch();
    }
}
