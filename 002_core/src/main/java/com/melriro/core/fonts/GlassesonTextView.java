package com.melriro.core.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the SDK's house font, Roboto, from assets/fonts/Roboto.ttf.
 */
public class GlassesonTextView extends TextView {

    public GlassesonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.get("fonts/Roboto.ttf", context));
    }
}
