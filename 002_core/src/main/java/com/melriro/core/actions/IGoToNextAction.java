package com.melriro.core.actions;

/**
 * Gets called after an API call, notifying app that execution of current action has finished.
 */
public interface IGoToNextAction {
    /**
     * Called once the current action is done; the response callback receives the actions to run
     * next.
     */
    void goToNextAction(IGoToNextActionResponse iGoToNextActionResponse);
}
