/*
 * Shows a focus indicator at a point, or hides it.
 */
package com.melriro.core.camera.ui.presenters;

public interface IFocusIndicatorPresenter {
    void showFocusIndicator(final int x, final int y);

    void hideFocusIndicator();
}
