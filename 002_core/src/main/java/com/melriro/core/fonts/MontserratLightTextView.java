/*
 * Gives a TextView the Montserrat Light asset font, loaded once and shared through FontCache.
 */
package com.melriro.core.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Montserrat Light, from assets/fonts/Montserrat-Light.ttf.
 */
public class MontserratLightTextView extends TextView {

    public MontserratLightTextView(Context context) {
        // The constructor for use from code passes null attrs so that the font is set in one
        // place.
        this(context, null);
    }

    public MontserratLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.get("fonts/Montserrat-Light.ttf", context));
    }
}
