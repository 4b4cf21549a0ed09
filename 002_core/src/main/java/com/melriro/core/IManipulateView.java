/*
 * View control contract: a tester layout with done and hide callbacks, a scanner toggle, a check
 * mark, camera fragment removal and a spinner.
 */
package com.melriro.core;

public interface IManipulateView {

    void addTesterLayout(Runnable onDone, Runnable onHide);

    void onStartScanner(boolean show);

    void showCheckMark(Runnable runnableAfterCheckMark);

	void removeCameraFragments();

	void showSpinner(BaseAction[] actions);
}
