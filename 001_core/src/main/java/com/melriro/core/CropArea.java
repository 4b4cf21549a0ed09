/*
 * Rectangle given by an origin and a size, built from four ints or from a Gson object with keys
 * origin_X, origin_Y, width and height.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class CropArea {
	public int origin_X;
	public int origin_Y;
	public int width;
	public int height;

	public CropArea(JsonObject cropArea) {
		// A missing key makes get return null, so getAsInt throws NullPointerException.
		origin_X = cropArea.get("origin_X").getAsInt();
		origin_Y = cropArea.get("origin_Y").getAsInt();
		width = cropArea.get("width").getAsInt();
		height = cropArea.get("height").getAsInt();
	}

	public CropArea(int origin_X, int origin_Y, int width, int height) {
		this.origin_X = origin_X;
		this.origin_Y = origin_Y;
		this.width = width;
		this.height = height;
	}
}
