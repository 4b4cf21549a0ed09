/*
 * Resets the last verify camera handler, hands it to the current camera fragment, stores the
 * fragment back on the activity, and tracks the action's Mixpanel event when it has one. The
 * activity must implement CameraFragment.CameraFragmentInteraction, or the casts throw
 * ClassCastException.
 */
package com.melriro.core;

import android.app.Activity;

public class ResetToVerifyActionHandler implements IActionHandler<ResetToVerifyAction> {
    @Override
    public void handle(Activity activity, ResetToVerifyAction resetToValidateAction) {
        CameraFragment cameraFragment = ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment();
        ICameraHandler newCameraHandler = ((CameraFragment.CameraFragmentInteraction) activity).getLastVerifyCameraHandler();
        newCameraHandler.reset();
        cameraFragment.cameraOutput(newCameraHandler);
        ((CameraFragment.CameraFragmentInteraction) activity).setCameraFragment(cameraFragment);

        //send the action's mixpanel event, if any:
        MixPanelBuilder mixPanelBuilder = MixPanelBuilder.getInstance(activity);
        if (resetToValidateAction.mixpanelEvent != null)
            mixPanelBuilder.trackEvent(resetToValidateAction.mixpanelEvent);
    }
}
