package com.melriro.core;

import java.util.ArrayList;

/**
 * Error type whose actions, animation resource and sound file each take the current stage index.
 */
public interface IGlassesonErrorType {
    boolean isMarkersError();

    ArrayList<IInstructionAction> getActions(int currentStage);

    public int getAnimationRes(int currentStage);

    ISoundType getSoundFile(int currentStage);
}
