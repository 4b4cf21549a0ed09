/*
 * Marker type: a frame listener for barcodes that adds no methods.
 */
package com.melriro.core;

public interface IBarcodeListener extends IFrameListener {
}
