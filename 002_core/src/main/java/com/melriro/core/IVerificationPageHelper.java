/*
 * Verification page helper that sends a page-finish request to a URL and holds two timer handlers,
 * each with a setter and a cancel method.
 */
package com.melriro.core;

interface IVerificationPageHelper {
	void sendPageFinishRequest(String url);

	void setInstructionWithTimerHandler(InstructionWithTimerActionHandler timerHandler);

	void setStartTimerActionHandler(StartTimerActionHandler startTimerHandler);

	public StartTimerActionHandler getStartTimerActionHandler();

	void cancelInstructionWithTimerHandler();

	void cancelStartTimerActionHandler();
}
