package com.melriro.core;

import java.util.UUID;

/**
 * Keeps one random session UUID in a static field shared by every instance. startNewSession
 * replaces it, and getCurrentSessionId creates one on first use.
 */
public class TiltSessionManager {
    private static UUID sessionId = null;
    public static int imageId = 0;

    public UUID startNewSession() {
        sessionId = UUID.randomUUID();
        return sessionId;
    }
    public String getCurrentSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID();
        }
        return sessionId.toString();
    }
}
