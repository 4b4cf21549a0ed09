/*
 * Single no-argument callback, signFirstTutorial.
 */
package com.melriro.core;

public interface ITutorialFramgnets {
	void signFirstTutorial();
}
