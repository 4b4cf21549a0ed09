/*
 * Callback for a socket message, passing a resource label and an action.
 */
package com.melriro.core;

public interface ListenerToSocket {

    void onMessageReceived(String mobileResourceLabel, String action);

}
