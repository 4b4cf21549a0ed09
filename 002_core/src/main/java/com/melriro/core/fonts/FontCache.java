package com.melriro.core.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the assets once per path, e.g. "fonts/Roboto.ttf". Returns null when the
 * asset cannot be loaded, which setTypeface takes as the default font.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static synchronized Typeface get(String path, Context context) {
        Typeface typeface = fontCache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                return null;
            }
            fontCache.put(path, typeface);
        }
        return typeface;
    }
}
