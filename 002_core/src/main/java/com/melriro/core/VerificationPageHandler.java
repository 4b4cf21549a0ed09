/*
 * Starts a verification step. It fixes the volume at 75, creates a new test id and clears the
 * record of executed instruction actions, then installs a camera fragment configured from the
 * page. Frames from that camera go to a VerifyCameraHandler that posts to the page URL with a map
 * carrying the app version. Once the camera is ready the page's actions run through
 * OnCameraReadyGenericListener. The activity must implement
 * CameraFragment.CameraFragmentInteraction, otherwise the cast inside the runnable throws.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.camera.OnCameraReadyGenericListener;
import com.melriro.core.config.Preferences;

import java.util.HashMap;

public class VerificationPageHandler implements IPageHandler<VerificationPage> {

    @Override
    public void handle(final Activity activity, final VerificationPage verificationPage) {
        // The level is stored first because SoundManager applies the stored preference to the
        // activity on the next line.
        Preferences.getInstance().setVolumeLevel(75);
        SoundManager.get().setVolume(activity);
        // Done before the camera starts, so every VerificationMultiPartRequest built afterward
        // reads the new test id in its constructor.
        UserIdentificationService.getInstance().createNewTestId();
        LastInstructionActionsHolder.getInstance().resetExecutedInstructionActions();
        final HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("version", Preferences.getInstance().getVersion());
        // runOnUiThread runs the fragment setup at once when already on the UI thread and
        // otherwise posts it.
        activity.runOnUiThread(new Runnable() {
            // Picture size deliberately reuses the preview resolution, the scanner rectangle comes
            // from fields inherited by the page, and scale-down sizes are 0 when the server sent
            // null.
            @Override
            public void run() {
                ((CameraFragment.CameraFragmentInteraction) activity).setCameraFragment(CameraFragment.create(CameraParameters
                        .Builder.create()
                        .context(activity)
                        .mode(verificationPage.cameraMode)
                        .focus(CameraParameters.CONTINUS_FOCUS)
                        .previewSize(verificationPage.previewResolutionWidth, verificationPage.previewResolutionHeight)
                        .pictureSize(verificationPage.previewResolutionWidth, verificationPage.previewResolutionHeight)
                        .scannerSize(verificationPage.scanner_rect_width, verificationPage.scanner_rect_height))
                        .cameraOutput(new VerifyCameraHandler(activity,
                                verificationPage.bitmapCropAction,
                                verificationPage.compress,
                                verificationPage.url,
                                extraData)
                                .shouldDetectFace(verificationPage.shouldDetectFace)
                                .setScaleDownWidth(verificationPage.scale_down_resolution_width)
                                .setScaleDownHeight(verificationPage.scale_down_resolution_height))
                        .addCameraReadyListener(new OnCameraReadyGenericListener(verificationPage.actions)));
            }
        });
    }

}
