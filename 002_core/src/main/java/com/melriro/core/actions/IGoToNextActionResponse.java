package com.melriro.core.actions;

import com.melriro.core.BaseAction;

/**
 * Gets called when an action have to be started.
 */
public interface IGoToNextActionResponse {
    /**
     * Receives the next actions to run, as an array of BaseAction.
     */
    void onResponse (BaseAction[] actions);
}
