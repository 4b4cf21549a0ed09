/*
 * Controls the focusing border: show it, hide it and mark focus as locked.
 */
package com.melriro.core.camera.ui.presenters;

public interface IFocusBorderIndicatorPresenter {
    void showFocusBorderIndicator();
    void hideFocusBorderIndicator();
    void markFocusLocked();
}
