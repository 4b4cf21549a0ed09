/*
 * Seven listener kinds, covering tilt, pictures, PD and barcodes.
 */
package com.melriro.core;

public enum ListenerType {
    TILT,
    TAKEPIC,
    PD_VERIFY,
    PD_ANALYZE,
    TAKE_IMAGES_BY_COUNTER,
    BARCODE,
    TAKEPIC_WITH_BARCODE_DETECTOR,
}
