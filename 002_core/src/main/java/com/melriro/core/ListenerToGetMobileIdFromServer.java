/*
 * Callback receiving a socket id sent back by the server.
 */
package com.melriro.core;

public interface ListenerToGetMobileIdFromServer {
    void onSocketId(String socketId);
}
