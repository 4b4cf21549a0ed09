/*
 * Gives an EditText inflated from XML the Roboto asset font; FontCache loads it once, and a failed
 * load leaves the default font.
 */
package com.melriro.core.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in Roboto, from assets/fonts/Roboto.ttf.
 */
public class RobotoEditText extends EditText {

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.get("fonts/Roboto.ttf", context));
    }
}
