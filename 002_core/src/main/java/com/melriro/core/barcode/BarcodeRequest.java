package com.melriro.core.barcode;

/**
 * Immutable holder of one scanned value for the request.
 */
public class BarcodeRequest {
    public final String value;

    public BarcodeRequest(String value) {
        this.value = value;
    }
}
