/*
 * Starts a tilt capture session from a StartTiltAction. It cancels the activity's start timer,
 * stops the vertical observer, resets tilt progress, tracks analytics, shows the optional
 * instruction and opens a new tilt session. After delayBeforeStartCapture milliseconds it picks a
 * TiltBulkHandler by tiltMode, configures it with the action's settings, and installs it as the
 * camera fragment's output listener. The activity must be a GlassesonMainActivity that also
 * implements OnSensorManagerListener, IAnalyticsHandler and
 * CameraFragment.CameraFragmentInteraction, or a cast throws.
 */
package com.melriro.core;

import android.app.Activity;
import android.os.Handler;

import com.melriro.core.analytics.IAnalyticsHandler;
import com.melriro.core.config.Preferences;
import com.melriro.core.sensor.OnSensorManagerListener;
import com.melriro.core.tilt.ITiltUploadService;
import com.melriro.core.tilt.TiltBulkHandler;

import java.util.HashMap;

class StartTiltActionHandler implements IActionHandler<StartTiltAction> {
    @Override
    public void handle(final Activity activity, final StartTiltAction action) {
        ((GlassesonMainActivity)activity).cancelStartTimerActionHandler();
        ((OnSensorManagerListener) activity).stopVerticalObserver();
        TiltPercentagesService.get().initProgress();
        // Final so the delayed runnable can pass it to the tilt handler; both values are boxed
        // ints.
        final HashMap<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("numOfPictures", action.numOfPictures);
        extraData.put("maxSeries", action.maxSeries);
        trackMixpanelEvent(activity, action.successMixpanelEvent);
        if (action.analyticsEvent != null) ((IAnalyticsHandler) activity).onAnalyticsEvent(action.analyticsEvent);
        if (action.instructionAction != null) {
            new InstructionActionHandler().handle(activity, action.instructionAction);
        }
        new TiltSessionManager().startNewSession();
        // A no-argument Handler posts to the looper of the calling thread, so capture setup runs
        // on that thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ITiltUploadService tiltUploadService = action.tiltReqeustUploadService;
                TiltBulkHandler tiltHandler = TiltFactory.getTiltHadnler(action.tiltMode);
                // The request URL is the configured base URL with requesUrl appended as is, with
                // no separator added.
                tiltHandler.initHandler(activity, action.compress, extraData, action.cropMode, action.cropArea, tiltUploadService, action.processingInstructionActions, Preferences.getInstance().getBaseUrl() + action.requesUrl, action.delayBetweenPictures, action.showProcessingPageActionArray);
                ((CameraFragment.CameraFragmentInteraction)activity).getCameraFragment().cameraOutput(tiltHandler).startCameraOutputListener();
            }
        }, action.delayBeforeStartCapture);
    }

    /**
     * Tracks the action's optional success event, then always tracks the fixed tilt page-view
     * event.
     */
    private void trackMixpanelEvent(Activity activity, MixpanelEventNew mixpanelEventNew) {
        if (mixpanelEventNew != null) {
            MixPanelBuilder.getInstance(activity.getBaseContext()).trackEvent(mixpanelEventNew);
        }
        MixPanelBuilder.getInstance(activity.getBaseContext()).trackEvent("pv mobile tilt instructions", "", MixpanelEvent.pv, MixpanelCategory.serenity);

    }



}
