/*
 * Opens an Autobahn WAMP WebSocket connection to a fixed path on the host taken from the base URL
 * and, once it is open, subscribes to three topics. Each event's message map is reduced to a
 * string (a socket id, an empty string or an actions JSON) and passed to the listener together
 * with its topic. The socket id also goes to the optional mobile-id listener. A close with code 3
 * calls startSocketService again with the stored URL and listener.
 */
package com.melriro.core;

import android.util.Log;

import de.tavendo.autobahn.Autobahn;
import de.tavendo.autobahn.AutobahnConnection;

import java.util.LinkedHashMap;

public class AutobahnSocketService implements ISocketService {
    private static final String TAG = "AutobahnSocketService";
    private final AutobahnConnection mConnection = new AutobahnConnection();
    private ListenerToSocket listenerToSocket;
    private ListenerToGetMobileIdFromServer listenerToGetMobileId;
    private String baseUrl;

    @Override
    public void startSocketService(final String baseUrl, final ListenerToSocket listenerToSocket) {
        this.baseUrl = baseUrl;
        this.listenerToSocket = listenerToSocket;
        String socketServerWithoutPrefix = getSocketUrl(baseUrl);

        // The scheme follows the base URL: a base URL starting with https gives wss, and anything
        // else gives ws.
        String wsuri = (baseUrl.startsWith("https://") ? "wss://" : "ws://") + socketServerWithoutPrefix + "/wss2/NNN";

        mConnection.connect(wsuri, new Autobahn.SessionHandler() {
            @Override
            public void onOpen() {
                // Subscriptions are made inside onOpen, so every reconnect, which runs a new
                // connect, subscribes again.
                mConnection.subscribe("onOpenMobileSocket", MessageEvent.class, new Autobahn.EventHandler() {
                    @Override
                    public void onEvent(String topicUri, Object event) {
                        LinkedHashMap message = (LinkedHashMap) ((MessageEvent) event).message;
                        if (listenerToSocket != null) {
                            // The message must be a map whose socketId is a string; any other
                            // shape makes these casts throw.
                            String socketId = (String) message.get("socketId");
                            listenerToSocket.onMessageReceived(topicUri, socketId);
                            if (listenerToGetMobileId != null) listenerToGetMobileId.onSocketId(socketId);
                        }
                    }
                });

                mConnection.subscribe("onRestart", MessageEvent.class, new Autobahn.EventHandler() {

                    @Override
                    public void onEvent(String topicUri, Object event) {
                        LinkedHashMap message = (LinkedHashMap) ((MessageEvent) event).message;
                        // The restart event passes only its topic and an empty string to the
                        // listener.
                        listenerToSocket.onMessageReceived(topicUri, "");
                    }
                });

                mConnection.subscribe("onNextActions", MessageEvent.class, new Autobahn.EventHandler() {

                    @Override
                    public void onEvent(String topicUri, Object event) {
                        LinkedHashMap message = (LinkedHashMap) ((MessageEvent) event).message;
                        if (listenerToSocket != null) {
                            // The actions arrive as a JSON string inside the message and are
                            // passed on without parsing.
                            String json = (String) message.get("actions");
                            Log.i("Socket", json);
                            listenerToSocket.onMessageReceived(topicUri, json);
                        }
                    }
                });
            }

            @Override
            public void onClose(int code, String reason) {
                Log.i("Socket", "REASON " + reason + " code:" + code);

                // code 3: connection lost, reconnect
                if (code == 3) {
                    // Reconnection reuses the fields saved by the previous call and repeats with
                    // no delay or limit as long as closes arrive with code 3.
                    startSocketService(baseUrl, listenerToSocket);
                }
            }
        });
    }

    @Override
    public String getSocketId() {
        return null;
    }

    @Override
    public void setListenerToGetMobileId(ListenerToGetMobileIdFromServer listener) {
        this.listenerToGetMobileId = listener;
    }

    public String getSocketUrl(String baseUrl) {

        String replaceFirst = baseUrl.replaceFirst("^(http://|http://|https://)", "");
        return replaceFirst.replace("/", "");
    }

    /**
     * Target type for event payloads. Its message field receives the decoded JSON object, which
     * the handlers cast to LinkedHashMap.
     */
    private static class MessageEvent {
        public Object message;
    }
}
