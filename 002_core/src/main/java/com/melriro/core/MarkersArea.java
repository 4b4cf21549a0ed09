/*
 * Holds a marker area's center and size as nullable floats.
 */
package com.melriro.core;

public class MarkersArea {
    public Float center_x;
    public Float center_y;
    public Float size;

    public RectFocusArea toRectFocusArea() {
        if(center_x != null && center_y != null)
        {
            // Rounds each value, for example 10.6 to 11. size must be non-null here.
            return new RectFocusArea(Math.round(center_x), Math.round(center_y), Math.round(size));
        }

        return null;
    }
}
