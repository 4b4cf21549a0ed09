/*
 * Five states for marker focus detection, from INIT to NOT_DETECTED.
 */
package com.melriro.core;

public enum MarkersFocusState {
    ALREADY_DETECTED,
    MARKERS_DETECTED,
    INIT,
    STILL_NOT_DETECTED,
    NOT_DETECTED
}
