package com.melriro.core;

/**
 * Moves the user back to the last verification page, which is stored by
 * {@link NextActionService#setLastVerificationPageAction(GoToNextPageAction)}.
 */
public class GoBackToPreviousVerificationPageAction extends BaseAction {

}
