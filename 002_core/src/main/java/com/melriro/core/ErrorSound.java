/*
 * Sound type whose filename is the path given to the constructor; its tracking category is always
 * null.
 */
package com.melriro.core;

public class ErrorSound implements ISoundType {

	private String soundPath;

	public ErrorSound(String soundPath) {
		super();
		this.soundPath = soundPath;
	}

	@Override
	public String getFilename() {
		return this.soundPath;
	}
	@Override
	public AnalyticsTrackingCategory getTrackingCategory() {
		return null;
	}

}
