/*
 * Queues an optional sound and shows a check mark, then runs an optional follow-up runnable. The
 * sound and the follow-up are set beforehand through the chained setSound and after calls. handle
 * stores the activity, schedules the sound as an orchestrator task, and asks the activity to show
 * the check mark; the activity must implement IManipulateView.
 */
package com.melriro.core;

import android.app.Activity;
import android.util.Log;

public class ShowCheckmarkActionHandler implements IActionHandler {
    private Activity activity;
    private Runnable runnable;
    private GlassesonResourceSound sound;

    @Override
    public void handle(Activity activity, IAction nextAction) {
        this.activity = activity;
        playSound();
        ((IManipulateView) activity).showCheckMark(new Runnable() {
            @Override
            public void run() {
                if (runnable != null)
                    runnable.run();
            }
        });
    }

    public ShowCheckmarkActionHandler after(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    public ShowCheckmarkActionHandler setSound(GlassesonResourceSound sound) {
        this.sound = sound;
        return this;
    }

    private void playSound(){
        try {
            // The sound runs as an orchestrator task that completes when the sound ends, or at once
            // without a sound; only exceptions thrown while scheduling are caught.
            Orchestrator2.getInstance().execute(new Orchestrator2.IOrchestratorTask() {
                @Override
                public void run(final Orchestrator2.IOnOrchestratorTaskComplete taskComplete) {
                    if (sound == null) {
                        taskComplete.complete();
                        return;
                    }
                    SoundManager.get().start(sound, new SoundManager.SoundManagerOnComplete() {

                        @Override
                        public void onCompleteSound() {
                            taskComplete.complete();
                        }
                    }, activity);
                }

                @Override
                public void cancel() {
                }

                @Override
                public String getName() {
                    // String concatenation turns a missing sound into the name "Sound-null".
                    return "Sound-" + sound;
                }
            });
        }catch (Exception e)
        {
            Log.e("playInstruction","exception in play instruction - play sound");
        }
    }
}
