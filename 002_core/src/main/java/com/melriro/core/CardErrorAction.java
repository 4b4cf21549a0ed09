/*
 * Shows a "try a different card" error view whose button returns to the verify step, and plays the
 * matching error sound. Nothing happens when the delegate has no fragment listener.
 */
package com.melriro.core;

public class CardErrorAction implements IInstructionAction {
    @Override
    public void execute(IInstructionActionDelegate delegate) {
        if (delegate.getGlobalListenerToFragment() != null) {
            delegate.getGlobalListenerToFragment().onBindErrorView(new CopyGlassErrorViewBinder()
                    .setContent("We could not make out the outline of this card.\nPlease get a different magnetic card and try again.")
                    .setTitle("Try a different card")
                    .setButtonText("Next")
                    .setActionType(CopyGlassErrorViewBinderActions.RETURN_TO_VERIFY));
            delegate.playSound(new ErrorSound("we_could_not_make_out_the_outline_of_the_card"));
        }
    }
}
