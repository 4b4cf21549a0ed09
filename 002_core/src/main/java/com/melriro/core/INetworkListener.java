/*
 * Connectivity callbacks: loss, with an error message, and resumption.
 */
package com.melriro.core;

public interface INetworkListener {
    void onConnectivityLost(String errorMessage);

    void onConnectivityResume();
}
