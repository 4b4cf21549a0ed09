/*
 * Maps each hamburger colour name to an Android colour int, with hidden drawn as transparent.
 */
package com.melriro.core;

import android.graphics.Color;

public enum HamburgerColorEnum {
    white(Color.WHITE), black(Color.BLACK), hidden(Color.TRANSPARENT);

    private int color;

    HamburgerColorEnum(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
