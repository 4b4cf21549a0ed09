/*
 * Asks the activity to start its socket service; the activity must implement ISocketListener.
 */
package com.melriro.core;

import android.app.Activity;

public class OpenWebSocketActionHandler implements IActionHandler<OpenWebSocketAction> {

    @Override
    public void handle(Activity listener, OpenWebSocketAction action) {
        ((ISocketListener)listener).startSocketService();
    }



}
