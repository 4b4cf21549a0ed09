package com.melriro.core;

/**
 * Network state reported by NetworkReceiver.
 */
public enum ConnectivityType {
    ONLINE, OFFLINE
}
