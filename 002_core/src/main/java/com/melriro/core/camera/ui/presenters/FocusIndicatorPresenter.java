/*
 * Moves a focus indicator view to given screen coordinates and shows or hides it.
 */
package com.melriro.core.camera.ui.presenters;

import android.view.View;

public class FocusIndicatorPresenter implements IFocusIndicatorPresenter {

    private View focusIndicator;

    public FocusIndicatorPresenter(View cameraFragmentRoot) {
        findViews(cameraFragmentRoot);
    }

    private void findViews(View fragmentRoot) {
    }

    @Override
    public void showFocusIndicator(final int x, final int y) {
        focusIndicator.setVisibility(View.VISIBLE);
        // x and y set the view's top-left corner, not its center.
        focusIndicator.setX(x);
        focusIndicator.setY(y);
        focusIndicator.invalidate();
    }

    @Override
    public void hideFocusIndicator() {
        focusIndicator.setVisibility(View.GONE);
    }
}
