/*
 * Opens a back-camera fragment for a lab page, on the UI thread.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.config.CameraMode;

public class LabPageHandler implements IPageHandler<LabPage> {
    @Override
    public void handle(final Activity activity, final LabPage labPage)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CameraFragment.CameraFragmentInteraction)activity).
                        setCameraFragment(CameraFragment.create(
                                CameraParameters.Builder.create()
                                        .context(activity)
                                        .mode(CameraMode.back_camera)
                                        .previewSize(1280,720)
                                        .pictureSize(1280,720)
                        ).setPreviewButtons(new ButtonModel[]{labPage.takeAnalyzePicButton, labPage.focusButton}));
            }
        });
    }
}
