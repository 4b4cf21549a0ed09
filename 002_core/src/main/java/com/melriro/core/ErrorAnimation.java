/*
 * Abstract base holding one Drawable, set at construction, in a private field.
 */
package com.melriro.core;

import android.graphics.drawable.Drawable;

public 	abstract class ErrorAnimation {
	private Drawable animate_object;

	protected ErrorAnimation(
			Drawable animate_object
			) {
		this.animate_object = animate_object;
	}

}
