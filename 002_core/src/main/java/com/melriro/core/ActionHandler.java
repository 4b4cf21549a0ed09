/*
 * Base for action handlers that keeps the action they were created with.
 */
package com.melriro.core;

abstract class ActionHandler implements IActionHandler {

    protected BaseAction action;

    public ActionHandler(BaseAction action) {
        this.action = action;
    }
}
