// Replacement for the Autobahn interface of AutobahnAndroid (de.tavendo.autobahn, not served by any
// registry): the callbacks of a WAMP v1 session, implemented by AutobahnConnection.
package de.tavendo.autobahn;

public interface Autobahn {
    /** The socket could not be opened. */
    int CLOSE_CANNOT_CONNECT = 2;
    /** An open session was closed or lost. */
    int CLOSE_CONNECTION_LOST = 3;

    interface SessionHandler {
        void onOpen();

        void onClose(int code, String reason);
    }

    interface EventHandler {
        void onEvent(String topicUri, Object event);
    }
}
