/*
 * Silences playback by resetting Orchestrator2 and pausing sound. It then stores a volume level of
 * 95 before calling setVolume with the activity.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.config.Preferences;

public class StopSoundActionHandler implements IActionHandler<StopSoundAction> {

    @Override
    public void handle(final Activity activity, StopSoundAction action) {

        Orchestrator2.getInstance().reset();
        SoundManager.get().pause();
        Preferences.getInstance().setVolumeLevel(95);
        SoundManager.get().setVolume(activity);
    }

}
