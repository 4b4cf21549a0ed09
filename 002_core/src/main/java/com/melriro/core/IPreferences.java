/*
 * Reads a preference string by its key.
 */
package com.melriro.core;

public interface IPreferences {
	public abstract String getPreference(String key);
}
