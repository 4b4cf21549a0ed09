/*
 * Reports a blurry image: when the delegate has a fragment listener, binds an error view whose
 * Next button returns to verification and plays the image_blurry error sound; without that
 * listener nothing happens.
 */
package com.melriro.core;

public class FocusErrorAction implements IInstructionAction {
    @Override
    public void execute(IInstructionActionDelegate delegate) {
        if (delegate.getGlobalListenerToFragment() != null) {
            delegate.getGlobalListenerToFragment().onBindErrorView(
                    new CopyGlassErrorViewBinder().setContent
                            ("Try wiping your phone camera lens clean, and try again.\n Tap 'next' when ready.")
                            .setTitle("Image is blurry")
                            .setButtonText("Next")
                            .setActionType(CopyGlassErrorViewBinderActions.RETURN_TO_VERIFY)

            );
            delegate.playSound(new ErrorSound("image_blurry"));
        }
    }
}
