/*
 * An instruction action runs itself against a delegate, which supplies sound playback, animation
 * display, alerts and the fragment listener; InstrucionHandler is one such delegate.
 */
package com.melriro.core;

import com.melriro.core.config.IInstruction;

public interface IInstructionAction {
    public void execute(IInstructionActionDelegate delegate);


    interface IInstructionActionDelegate {
        void playSound(ISoundType soundType);

        void showAnimation(int res, FragmentAnimationManager.IMAGE_MARGINS withMargin);

        void showAlert(IInstruction lastInstruction);

        GlobalListenerToFragment getGlobalListenerToFragment();
    }
}
