/*
 * Shows the focus border indicator on the camera fragment, reached through the host activity.
 */
package com.melriro.core;

import android.app.Activity;

public class ShowFocusBorderActionHandler implements IActionHandler<ShowFocusBorderAction> {

    /**
     * The activity must implement CameraFragment.CameraFragmentInteraction, or the cast throws.
     */
    @Override
    public void handle(final Activity listener, final ShowFocusBorderAction nextAction) {
                ((CameraFragment.CameraFragmentInteraction) listener).getCameraFragment().getCameraPresentersManager().getFocusBorderIndicatorPresenter()
                        .showFocusBorderIndicator();
    }
}
