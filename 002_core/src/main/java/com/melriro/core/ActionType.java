/*
 * Action kinds that a BaseAction can be tagged with through setActionType.
 */
package com.melriro.core;

enum ActionType {
    GoToNextPageAction, InstructionAction, FocusAction
}
