/*
 * Callback that stops observing the phone's vertical position.
 */
package com.melriro.core.sensor;

public interface OnSensorManagerListener {
     public void stopVerticalObserver();
}
