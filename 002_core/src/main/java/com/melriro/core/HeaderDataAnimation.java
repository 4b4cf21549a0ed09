/*
 * Holds a starting x position and a multiple for a header animation, plus an optional title that
 * stays null until set; setTitle returns the object for chaining.
 */
package com.melriro.core;

public class HeaderDataAnimation {
    private float fromX;
    private int multiple;
    private String title;

    public HeaderDataAnimation(float fromX, int multiple) {
        this.fromX = fromX;
        this.multiple = multiple;
    }

    public int getMultiple() {
        return multiple;
    }

    public float getFromX() {
        return fromX;
    }

    public HeaderDataAnimation setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
