/*
 * Handles a page of a given IGlassesonPage subtype within an Activity.
 */
package com.melriro.core;

import android.app.Activity;

public interface IPageHandler<T extends IGlassesonPage> {
    void handle(Activity activity, T page);
}
