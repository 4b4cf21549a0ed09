/*
 * Runs an action's timeout actions after a delay unless the user has left the page. handle records
 * the current action's id, posts the timeout runnable and registers itself with the activity so
 * that other code can call cancelTimer.
 */
package com.melriro.core;

import android.app.Activity;
import android.os.Handler;

public class StartTimerActionHandler implements IActionHandler<StartTimerAction> {

    Handler handler;
    Runnable runnable;
    String pageId;

    @Override
    public void handle(Activity activity, final StartTimerAction action) {

        handler = new Handler();
        // Records the id of the page that was current when the timer started, for the check when
        // it fires.
        pageId = NextActionService.getInstance().getCurrentAction().id;
        runnable = new Runnable() {
            public void run() {

                //the user has moved to another page - cancel the timer
                if ( pageId != NextActionService.getInstance().getCurrentAction().id ) {
                    cancelTimer();
                    return;
                }

                // Before the timeout actions run, sound is paused and Orchestrator2 is reset.
                SoundManager.get().pause();
                Orchestrator2.getInstance().reset();
                NextActionService.getInstance().setActions(action.timeOutActions);
                NextActionService.getInstance().executeActions();
                cancelTimer();
            }
        };

        // A timeInMillis of zero posts the runnable to run as soon as the looper gets to it.
        handler.postDelayed(runnable, action.timeInMillis);
        ((IVerificationPageHelper)activity).setStartTimerActionHandler(this);

    }

    /**
     * Removes only the runnable of the latest handle call; before any handle call it does nothing.
     */
    public void cancelTimer(){
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
