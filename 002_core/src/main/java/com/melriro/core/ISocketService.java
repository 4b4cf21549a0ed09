/*
 * Socket contract: start against a server URL with a listener, read the socket id, and set a
 * mobile-id listener.
 */
package com.melriro.core;

public interface ISocketService {
    void startSocketService(String socketServerUrl, ListenerToSocket listenerToSocket);

    String getSocketId();

    void setListenerToGetMobileId(ListenerToGetMobileIdFromServer listenerToGetMobileIdFromServer);
}
