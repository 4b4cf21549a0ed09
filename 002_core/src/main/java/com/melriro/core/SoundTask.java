/*
 * Wraps one sound as an orchestrator task. run plays the sound through the given SoundManager and
 * reports completion first to the caller's callback and then to the orchestrator. cancel pauses
 * playback and runs the cancel callback instead.
 */
package com.melriro.core;

import android.content.Context;

import com.melriro.core.logs.Logger;

public class SoundTask implements Orchestrator2.IOrchestratorTask {

    private static final String TAG = SoundTask.class.getSimpleName();

    private final SoundManager soundManager;
    private final ISoundType sound;
    private final Context context;
    private final SoundManager.SoundManagerOnComplete onSoundComplete;
    private final Runnable onSoundCancel;

    public SoundTask(SoundManager soundManager, ISoundType sound, Context context, SoundManager.SoundManagerOnComplete onSoundComplete, Runnable onSoundCancel) {
        this.soundManager = soundManager;
        this.sound = sound;
        this.context = context;
        this.onSoundComplete = onSoundComplete;
        this.onSoundCancel = onSoundCancel;
    }

    @Override
    public void run(final Orchestrator2.IOnOrchestratorTaskComplete taskComplete) {

        Logger.d(TAG,"Now playing sound " + sound.getFilename());
        // The task counts as done only after the sound completes or fails, since that is when
        // SoundManager invokes this callback.
        soundManager.start(sound, new SoundManager.SoundManagerOnComplete() {

            @Override
            public void onCompleteSound() {
                // The caller's callback runs before the orchestrator is told the task is complete.
                onSoundComplete.onCompleteSound();
                taskComplete.complete();
            }
        }, context);
    }

    @Override
    public void cancel() {
        Logger.d(TAG,"Cancel playing sound " + sound.getFilename());
        // pause fires no completion callback, so taskComplete is never called on the cancel path.
        // onSoundCancel must be non-null.
        soundManager.pause();
        onSoundCancel.run();
    }

    @Override
    public String getName() {
        // Relies on the sound's toString for the name.
        return "Sound-" + sound;
    }
}
