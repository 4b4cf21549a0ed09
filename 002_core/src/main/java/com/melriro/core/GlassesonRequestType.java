/*
 * Lists three request kinds: calibration, verify analysis and taking a picture.
 */
package com.melriro.core;

public enum GlassesonRequestType {
    CALIBRATION, ANALYZE_VERIFY, TAKE_PIC
}
