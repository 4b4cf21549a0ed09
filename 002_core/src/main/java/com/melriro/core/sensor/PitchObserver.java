/*
 * Classifies each orientation sample from an Observable and calls the matching method on a
 * fragment held weakly. A sample is vertical, landscape, horizontal or otherwise not vertical. The
 * sample is a float array: the first entry is the vertical angle and the second the horizontal
 * one. Thresholds come from the constructor. Only the vertical callback is held back through
 * lastState; the others fire on every matching sample.
 */
package com.melriro.core.sensor;

import com.melriro.core.IFragmentVerticalError;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class PitchObserver implements Observer {

    /**
     * Held weakly so the observer does not keep the fragment alive; once the fragment is
     * collected, update does nothing.
     */
    protected WeakReference<IFragmentVerticalError> iFragmentVerticalError;
    protected int lastState = 0;
    protected final int vertical = 1;
    protected final int not_vertical = 2;
    /**
     * Bound of 45 on the horizontal angle, splitting the upright case from landscape.
     */
    private final int low_limit = 45;
    private double lowVerticalThreshold;
    private double highVerticalThreshold;
    private double verticalPlaySoundThreshold;

    public PitchObserver(IFragmentVerticalError iFragmentVerticalError,double lowVerticalThreshold,double highVerticalThreshold,double verticalPlaySoundThreshold) {
        this.iFragmentVerticalError = new WeakReference<>(iFragmentVerticalError);
        this.lowVerticalThreshold=lowVerticalThreshold;
        this.highVerticalThreshold=highVerticalThreshold;
        this.verticalPlaySoundThreshold=verticalPlaySoundThreshold;
    }


    @Override
    public void update(Observable observable, Object data) {

        if (iFragmentVerticalError != null && iFragmentVerticalError.get() != null) {
            float[] arr = (float[]) data;
            float verticalAbs = Math.abs(arr[0]);
            float horizontalAbs = Math.abs(arr[1]);

            // A sample is upright when the vertical angle is strictly between the thresholds and
            // the horizontal angle is strictly between 0 and 45; e.g. with thresholds 60 and 120,
            // the sample (-80, 10) counts as vertical.
            if ((verticalAbs > lowVerticalThreshold && verticalAbs < highVerticalThreshold ) && (horizontalAbs > 0 && horizontalAbs < low_limit)) {
                if (lastState != vertical) {
                    lastState = vertical;

                    iFragmentVerticalError.get().phoneIsVertical();

                }
            } else if (!(verticalAbs < lowVerticalThreshold || verticalAbs > highVerticalThreshold)) {
                if (horizontalAbs > low_limit) {
                    lastState = not_vertical;

                    iFragmentVerticalError.get().phoneIsLandscape();


                }
            } else {
                // Here the vertical angle is outside the range. Below verticalPlaySoundThreshold
                // it reports horizontal, otherwise not vertical; e.g. with 60/120 and a sound
                // threshold of 30, 20 gives horizontal and 130 gives not vertical.
                lastState = not_vertical;
                if(verticalAbs<verticalPlaySoundThreshold) {
                    iFragmentVerticalError.get().phoneIsHorizontal();

                }
                else {
                    iFragmentVerticalError.get().phoneIsNotVertical();
                }
            }
        }
    }
}
