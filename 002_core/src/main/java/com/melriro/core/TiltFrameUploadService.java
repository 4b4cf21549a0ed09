package com.melriro.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.CurrptedImageLogglyException;
import com.melriro.core.tilt.ITiltUploadService;
import com.melriro.core.tilt.TiltRequest;

import java.util.ArrayList;

/**
 * Uploads captured tilt frames to the server one series at a time through a Volley request. When a
 * reply contains a send-next-series action, the series index goes up and the next request is sent.
 * Otherwise the progress spinner is hurried to its end, and then the reply's actions are run. On
 * an error the error flag is set, the spinner is hurried, and an error view is shown whose button
 * resets the flow to verification. Outside lab mode only: in lab mode neither reply nor error
 * drives the flow.
 */
class TiltFrameUploadService implements ITiltUploadService {
    private Context context;
    private ArrayList<CameraData> cameraDataArrayList;
    private int tiltCurrentIndex;
    private int tilt_num_times;
    private String url;
    private int maxSeries;
    private boolean isInTiltError = false;

    @Override
    public void run(ArrayList<CameraData> cameraDataArrayList, int tiltCurrentIndex, int tilt_num_times, String url, Context context, int maxSeries) {
        this.cameraDataArrayList = cameraDataArrayList;
        this.tiltCurrentIndex = tiltCurrentIndex;
        this.tilt_num_times = tilt_num_times;
        this.url = url;
        this.context = context;
        this.maxSeries = maxSeries;
        // Expects frames per series times series, for example 40 times 2 gives 80. A mismatch is
        // only logged and the upload still goes ahead.
        if(cameraDataArrayList.size() != tilt_num_times * maxSeries) {
            Logger.d("TiltDontHaverequestedNumber","tilt array dont have 80 images", new CurrptedImageLogglyException(Preferences.getInstance().getEnvironment(), "", new SessionManager().getCurrentSessionId(), new Throwable("tilt array dont have 80 images")));
        }
        runTiltRequest();
    }

    @Override
    public boolean isInTiltError() {
        return isInTiltError;
    }

    private void runTiltRequest() {
        // Each request gets the whole frame list plus the current series index, so the request
        // itself selects which series to send.
        TiltRequest tiltRequest = new TiltRequest(cameraDataArrayList, tiltCurrentIndex,
                UserIdentificationService.getInstance().getCurrentUserId(), url,
                new Response.Listener<BaseAction[]>() {
                    @Override
                    public void onResponse(final BaseAction[] response) {
                        if (!Preferences.getInstance().isLab()) {
                            // Only the first send-next-series action counts; the return skips the
                            // rest of the reply, so its other actions never run for that series.
                            for (BaseAction action : response) {
                                if(action instanceof SendNextSeriesMultitiltAction) {
                                    // The index is raised before the re-send so the follow-up
                                    // request targets the next series rather than repeating this
                                    // one.
                                    tiltCurrentIndex++;
                                    runTiltRequest();
                                    if(action.mixpanelEvent != null) {
                                        MixPanelBuilder.getInstance(context).trackEvent(action.mixpanelEvent);
                                    }
                                    return;
                                }
                            }
                            // The reply's actions run only once the spinner reaches its end, so
                            // the next screen never appears over a half-filled progress bar.
                            TiltPercentagesService.get().finishRapidly(new Runnable() {
                                @Override
                                public void run() {
                                    NextActionService.getInstance().setActions(response);
                                    NextActionService.getInstance().executeActions();
                                }
                            });

                        }
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Set before the lab check, so isInTiltError reports the failure in lab
                        // mode too.
                        isInTiltError = true;
                        if (!Preferences.getInstance().isLab()) {
                            TiltPercentagesService.get().finishRapidly(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clears the shared operation queue before the error view
                                        // is shown.
                                        Orchestrator2.getInstance().reset();
                                        ArrayList<GlassesonResourceSound> soundsArray = new ArrayList<>();
                                        soundsArray.add(new GlassesonResourceSound("oops.mp3"));
                                        ((GlobalListenerToFragment)context).onBindErrorView(new CopyGlassErrorViewBinder()
                                                .setContent("Well, we did not expect this to happen.\n\nSorry about that! Let’s try again.\n\n")
                                                .setTitle("Oops").setButtonText("Ok").setSoundResources(soundsArray)
                                                .setAction(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Pressing the button queues a reset-to-verify
                                                        // action and runs it, restarting the capture flow.
                                                        NextActionService.getInstance().setActions(new ResetToVerifyAction());
                                                        NextActionService.getInstance().executeActions();
                                                    }
                                                })
                                                .setIconResource(R.drawable.oops));
                                    }

                                });
                            Log.e("thirdResponseTilt", "error 500 in tilt");
                        }
                    }},
                tilt_num_times);
        // Requests go on the shared Volley queue, so both listeners run later, on Volley's
        // delivery thread, not inside this call.
        VolleyHelper.getRequestQueue(context).add(tiltRequest);
    }
}
