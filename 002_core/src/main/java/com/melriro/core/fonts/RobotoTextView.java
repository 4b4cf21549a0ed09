/*
 * Gives a TextView inflated from XML the Roboto asset font through FontCache; only the constructor
 * that takes an AttributeSet is declared.
 */
package com.melriro.core.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Roboto, from assets/fonts/Roboto.ttf.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.get("fonts/Roboto.ttf", context));
    }
}
