/*
 * Deprecated settings handler that keeps the Context it is given and ignores both settings
 * callbacks, so any settings passed to it go unused.
 */
package com.melriro.core.config;

import android.content.Context;

@Deprecated
public class CopyGlassesUrlSettingsHandler implements ISettingsHandler {
    private final Context context;

    public CopyGlassesUrlSettingsHandler(Context context) {
        this.context = context;
    }

    @Override
    public void setSettingsObject(SettingsResponse settings) {

    }

    @Override
    public void setSettingsJson(String settingsJson) {

    }
}
