package com.melriro.core;

import android.app.Activity;

import com.melriro.core.draft.native_ui.GlassesonFragment;

/**
 * Handle the server request of the torch property.
 * {@link IActionHandler}
 * {@link ToggleTorchAction}
 */
public class ToggleTorchActionHandler implements IActionHandler<ToggleTorchAction> {

    /**
     * The activity must implement OnCameraInteractionListener, or the cast throws
     * ClassCastException.
     */
    @Override
    public void handle(Activity activity, ToggleTorchAction nextAction) {
        ((GlassesonFragment.OnCameraInteractionListener)activity).setCameraWithoutRestart(new CameraPropertiesBuilder().setTorchProperty());
    }
}
