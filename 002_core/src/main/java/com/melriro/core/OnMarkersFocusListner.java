/*
 * Callbacks for marker focus: success with the bounding rectangle, or failure.
 */
package com.melriro.core;

import android.graphics.Rect;

interface OnMarkersFocusListner {

	public abstract void OnMarkersFocusSuccess(Rect boundingbox);
	public abstract void OnMarkersFocusFailed();
}
