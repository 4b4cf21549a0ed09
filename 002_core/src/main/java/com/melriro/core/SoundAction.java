/*
 * Instruction action that asks its delegate to play one sound; the string constructor wraps a file
 * name in an ErrorSound.
 */
package com.melriro.core;

public class SoundAction implements IInstructionAction {

    ISoundType soundType;

    public SoundAction(ISoundType soundType) {
        this.soundType = soundType;
    }

    public SoundAction(String errorFileName) {
        this.soundType = new ErrorSound(errorFileName);
    }

    @Override
    public void execute(IInstructionActionDelegate delegate) {
        delegate.playSound(soundType);

    }

    public ISoundType getResource() {
        return soundType;
    }
}
