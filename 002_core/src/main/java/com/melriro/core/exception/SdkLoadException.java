package com.melriro.core.exception;

/**
 * The SDK could not finish loading: MobileInit failed or the load timed out.
 */
public class SdkLoadException extends Exception {

    public SdkLoadException(String message) {
        super(message);
    }

    public SdkLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
