/*
 * Instruction action that asks its delegate to show an animation resource with image margins. The
 * margins default to WITH_MARGIN when the one-argument constructor is used.
 */
package com.melriro.core;

public class AnimationAction implements IInstructionAction {

    private int animation;
    private FragmentAnimationManager.IMAGE_MARGINS margins = FragmentAnimationManager.IMAGE_MARGINS.WITH_MARGIN;

    public AnimationAction(int animation, FragmentAnimationManager.IMAGE_MARGINS margins) {
        this.animation = animation;
        // A null passed here replaces the default and is forwarded to the delegate as null.
        this.margins = margins;
    }

    public AnimationAction(int animation) {
        this.animation = animation;
    }

    @Override
    public void execute(IInstructionActionDelegate delegate) {
        delegate.showAnimation(animation, margins);
    }

    public int getResource() {
        return animation;
    }
}
