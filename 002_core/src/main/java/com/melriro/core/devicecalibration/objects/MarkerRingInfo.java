/*
 * Holds one marker ring's color string and pixel position. Each call parses the color into an
 * Android color int and returns the position as a new Point.
 */
package com.melriro.core.devicecalibration.objects;

import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.ColorInt;

public class MarkerRingInfo {

    private String color;
    private int x;
    private int y;

    public String getColor() {
        return color;
    }

    @ColorInt
    public int getColorInt() {
        return Color.parseColor(color);
    }

    public Point getCoordinates() {
        return new Point(x,y);
    }

    public MarkerRingInfo(String color, int x, int y) {
        this.color = color;
        this.x = x;
        this.y = y;
    }
}
