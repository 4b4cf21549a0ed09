/*
 * Tutorial contract: play its sound, bind or set an ITutorialBinder, handle back, and show the
 * video button.
 */
package com.melriro.core;

public interface ITurotial {

    public void playTutorialSound();

    public void bind(ITutorialBinder binder);

	/**
	 * Called when user presses back
	 */
	public void onBackPressed();

	void setBinder(ITutorialBinder binder);

	public void showVideoButton();
}
