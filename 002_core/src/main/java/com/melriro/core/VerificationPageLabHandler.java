/*
 * Opens the camera for a lab verification page on the UI thread, always with the back camera
 * whatever the page's camera mode says, and with both preview and picture size taken from the
 * page's preview resolution. Unlike the regular verification handler it attaches no camera output
 * and sets no scanner size, volume or test id, so only the page's actions run once the camera is
 * ready.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.camera.OnCameraReadyGenericListener;
import com.melriro.core.config.CameraMode;

public class VerificationPageLabHandler implements IPageHandler<VerificationPageLab> {

    @Override
    public void handle(final Activity activity, final VerificationPageLab verificationPageLab) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CameraFragment.CameraFragmentInteraction) activity).setCameraFragment(CameraFragment.create(CameraParameters.Builder.create()
                        .context(activity)
                        .mode(CameraMode.back_camera)
                        .focus(CameraParameters.CONTINUS_FOCUS)
                        .previewSize(verificationPageLab.previewResolutionWidth, verificationPageLab.previewResolutionHeight)
                        .pictureSize(verificationPageLab.previewResolutionWidth, verificationPageLab.previewResolutionHeight))
                        .addCameraReadyListener(new OnCameraReadyGenericListener(verificationPageLab.actions)));
            }
        });
    }

}
