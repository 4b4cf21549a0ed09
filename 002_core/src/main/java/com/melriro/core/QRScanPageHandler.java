/*
 * Opens the QR scan page. It first clears the record of executed instruction actions, then builds
 * a QrCameraHandler on the UI thread. The activity receives a back-camera fragment with 1280x720
 * preview and picture, the page's scanner rectangle, that handler as output, and a ready listener
 * running the page's actions.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.camera.OnCameraReadyGenericListener;
import com.melriro.core.config.CameraMode;

public class QRScanPageHandler extends GlassesonPage implements IPageHandler<QRScanPage> {

    @Override
    public void handle(final Activity activity, final QRScanPage qrScanPage) {

        LastInstructionActionsHolder.getInstance().resetExecutedInstructionActions();

        // runOnUiThread runs this at once when already on the UI thread and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IEditBitmapAction cropType = new EditBitmapActionRotateToLeft();
                int compress = 100;
                // 100 becomes the handler's compress setting for the images it encodes, and the
                // page's url_request path becomes the scanned-QR request path.
                QrCameraHandler cameraHandler = new QrCameraHandler(activity, cropType, compress, qrScanPage.requestUrlPath);
                ((CameraFragment.CameraFragmentInteraction) activity).setCameraFragment(
                        CameraFragment.create(CameraParameters.Builder.create().context(activity)
                                .mode(CameraMode.back_camera).focus(CameraParameters.CONTINUS_FOCUS)
                                .previewSize(1280, 720)
                                .pictureSize(1280, 720)
                                .scannerSize(qrScanPage.scanner_rect_width, qrScanPage.scanner_rect_height))
                                .cameraOutput(cameraHandler)
                                .addCameraReadyListener(new OnCameraReadyGenericListener(qrScanPage.actions)));
            }
        });
    }
}
