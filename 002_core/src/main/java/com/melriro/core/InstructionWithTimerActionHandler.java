/*
 * Delays an instruction. handle schedules an InstructionActionHandler run on the UI thread after
 * the action's timer, and registers itself with the activity so cancelTimer can drop the pending
 * run.
 */
package com.melriro.core;

import android.app.Activity;
import android.os.Handler;

class InstructionWithTimerActionHandler implements IActionHandler<InstructionWithTimerAction>
{
    Handler handler;
    Runnable runnable;

    public InstructionWithTimerActionHandler()
    {
    }

    @Override
    public void handle(final Activity activity, final InstructionWithTimerAction instructionWithTimerAction)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside the UI-thread runnable so it binds to the main
                // looper. Each call replaces the previous handler and runnable, so cancelTimer
                // only cancels the latest one.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        new InstructionActionHandler().handle(activity, instructionWithTimerAction.instructionAction);
                    }
                };
                handler.postDelayed(runnable, instructionWithTimerAction.timer);
            }
        });


        ((IVerificationPageHelper)activity).setInstructionWithTimerHandler(this);
    }

    public void cancelTimer()
    {
        if(handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }
}
