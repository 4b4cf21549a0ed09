/*
 * Keeps a focus point and size, plus an Android Rect built from the point; getRect returns null
 * when the point given to the constructor was exactly (0, 0).
 */
package com.melriro.core;

import android.graphics.Rect;

public class RectFocusArea {

    public float focus_x;
    public float focus_y;
    public final float focus_size;
    private Rect focusArea;

    public RectFocusArea(float focus_x, float focus_y, float focus_size) {
        this.focus_x = focus_x;
        this.focus_y = focus_y;
        this.focus_size = focus_size;
        // Exactly (0, 0) counts as no focus point, so callers of getRect must handle null.
        if(focus_x==0 && focus_y==0) {
            focusArea=null;
        }else {
            createNewRect(focus_x, focus_y, focus_size);
        }
    }

    public Rect createNewRect(float focus_x, float focus_y,float focus_size){
        // The int casts truncate toward zero, so (12.7, 30.2) gives left and right 12, top and
        // bottom 30.
        focusArea = new Rect((int) focus_x,(int)focus_y,(int)focus_x,(int)focus_y);
        return focusArea;
    }

    public Rect getRect(){
        return focusArea;
    }

    public float getFocus_x() {
        return focus_x;
    }

    public float getFocus_y() {
        return focus_y;
    }

    public float getFocus_size() {
        return focus_size;
    }

}
