/*
 * Plays an action's sounds in order through the activity, which must implement IPlaySound; each
 * sound's completion callback starts the next.
 */
package com.melriro.core;

import android.app.Activity;

import java.util.ArrayList;

public class PlaySoundsActionHandler implements IActionHandler<PlaySoundsAction> {
    private Activity activity;
    private PlaySoundsAction playSoundsAction;

    public PlaySoundsActionHandler() {
    }


    public void handle(Activity activity, PlaySoundsAction playSoundsAction) {
        this.activity =  activity;
        // play the sounds one after another
        this.playTutorialBinderSounds(playSoundsAction.sound_resources);
    }

    /**
     * Removes the head before playing it, so the action's own list empties as playback advances; a
     * null or empty list ends the chain.
     */
    private void playTutorialBinderSounds(final ArrayList<GlassesonResourceSound> soundResources) {
        if (soundResources != null && soundResources.size() > 0) {
            ISoundType sound = soundResources.remove(0);
            ((IPlaySound)this.activity).playSound(sound, new SoundManager.SoundManagerOnComplete() {
                @Override
                public void onCompleteSound() {
                    playTutorialBinderSounds(soundResources);
                }
            }, true);
        }
    }
}
