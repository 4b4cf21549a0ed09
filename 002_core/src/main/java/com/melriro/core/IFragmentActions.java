/*
 * Contract for displaying a support Fragment with enter and exit animation resources.
 */
package com.melriro.core;

import android.support.v4.app.Fragment;

public interface IFragmentActions {
    public void displayFragment(Fragment fragment, int animationEnter, int animationExit, boolean ignoreIfExists);
}
