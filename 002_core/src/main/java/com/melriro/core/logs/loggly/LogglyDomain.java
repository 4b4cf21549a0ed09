package com.melriro.core.logs.loggly;

/**
 * The area of the SDK a Loggly event comes from.
 */
public enum LogglyDomain {
    NETWORK, ACTIVITY, TILT, GOOGLE_SERVICES, GENERAL, QR, CAMERA, ALERTS
}
