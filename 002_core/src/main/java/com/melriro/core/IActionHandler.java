/*
 * Performs an action of type T against the given activity.
 */
package com.melriro.core;

import android.app.Activity;

public interface IActionHandler<T extends IAction> {

    void handle(Activity listener, T action);
}
