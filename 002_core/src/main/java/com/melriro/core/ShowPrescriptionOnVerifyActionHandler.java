/*
 * Hands the parsed prescription action to the camera fragment, through an activity implementing
 * CameraFragment.CameraFragmentInteraction.
 */
package com.melriro.core;

import android.app.Activity;

public class ShowPrescriptionOnVerifyActionHandler implements IActionHandler<ShowPrescriptionOnVerifyAction> {

    @Override
    public void handle(final Activity listener, final ShowPrescriptionOnVerifyAction action) {
        ((CameraFragment.CameraFragmentInteraction) listener).getCameraFragment().updateCurrentPrescriptionInfo(action);
    }
}
