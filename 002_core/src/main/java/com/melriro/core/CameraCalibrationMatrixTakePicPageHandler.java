/*
 * Runs one calibration picture step. It starts a new test id, resets the shared calibration image
 * counter, and queues a POST to the page's URL. Then, on the UI thread, it builds a back-camera
 * fragment with continuous focus and 1920x1080 preview and picture sizes, and gives it to the
 * activity. The fragment is built without waiting for the request's response, and request errors
 * are only logged. The activity must implement CameraFragment.CameraFragmentInteraction or the
 * final cast throws.
 */
package com.melriro.core;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.camera.OnCameraReadyGenericListener;
import com.melriro.core.config.CameraMode;
import com.melriro.core.config.Preferences;

public class CameraCalibrationMatrixTakePicPageHandler implements IPageHandler<CameraCalibrationMatrixTakePicPage> {

    @Override
    public void handle(final Activity activity, final CameraCalibrationMatrixTakePicPage data) {
        UserIdentificationService.getInstance().createNewTestId();
        // Done before any camera fragment for this page is built, so the shared count starts from
        // 0 for this run.
        CameraFragment.calibrateCameraImageNumber.getAndSet(0);
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setMethod(Request.Method.POST)
                .setUserId(UserIdentificationService.getInstance().getCurrentUserId())
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("show checkboard", "error");
                    }
                })
                .setUrl(Preferences.getInstance().getBaseUrl(), data.url);

        Request<?> request = requestBuilder.build();
        VolleyHelper.getRequestQueue().add(request);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CameraParameters.Builder builder = CameraParameters.Builder
                        .create()
                        .context(activity)
                        .mode(CameraMode.back_camera)
                        .focus(CameraParameters.CONTINUS_FOCUS)
                        .previewSize(1920, 1080)
                        .pictureSize(1920, 1080)
                        .scannerSize(-1, -1);

                CameraFragment cameraFragment = CameraFragment.create(builder);
                // The page's take-picture button is the only preview button, and the camera-ready
                // actions come from the same page data.
                cameraFragment.addCameraReadyListener(new OnCameraReadyGenericListener(data.actions)).setPreviewButtons(new ButtonModel[]{data.takePicButton});

                ((CameraFragment.CameraFragmentInteraction) activity).setCameraFragment(cameraFragment);
            }
        });
    }


}
