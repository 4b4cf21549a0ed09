/*
 * Application subclass whose onCreate adds nothing beyond the platform's default startup.
 */
package com.melriro.core;

import android.app.Application;

/**
 * @brief: GlassesOn Application class
 */
public class GlassesOnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
