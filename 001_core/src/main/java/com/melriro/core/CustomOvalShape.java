/*
 * Subclass of OvalShape that overrides none of its drawing.
 */
package com.melriro.core;

import android.graphics.drawable.shapes.OvalShape;

class CustomOvalShape extends OvalShape {

	private void scaleOval() {
	}
}
