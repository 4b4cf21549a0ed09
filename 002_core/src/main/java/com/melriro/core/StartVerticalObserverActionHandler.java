/*
 * Hooks vertical tracking onto the camera fragment. It gives the fragment the out-of-range actions
 * and registers a new PitchObserver with the sensor manager, then tracks the optional mixpanel
 * event.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.sensor.PitchObserver;
import com.melriro.core.sensor.SensorManager;

public class StartVerticalObserverActionHandler implements IActionHandler<StartVerticalObserverAction> {

    @Override
    public void handle(final Activity activity, StartVerticalObserverAction action) {

        CameraFragment cameraFragment = ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment();
        // actions to be performed when the pitch is out of range
        cameraFragment.setVerticalAction(action.instructionActions);

        // Each call adds another observer. The thresholds are passed low first, then high, then
        // the sound threshold.
        SensorManager.getinstance().addObserver(new PitchObserver(cameraFragment, action.lowVericalThreshold, action.highVerticalThreshold, action.verticalPlaySoundThreshold));

        MixPanelBuilder mixpanel = MixPanelBuilder.getInstance(activity);
        if(action.mixpanelEvent != null) {
            mixpanel.trackEvent(action.mixpanelEvent);
        }
    }

}
