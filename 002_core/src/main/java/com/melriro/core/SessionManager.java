package com.melriro.core;

import java.util.UUID;

public class SessionManager {
    /**
     * represent session. initialized for the first use
     */
    private static UUID mSessionId = null;
    /**
     * session id started on behalf of the host app
     */
    private static UUID mSessionIdFromHost = null;

    /**
     * start new session with new session id
     * @return new session id
     */
    public UUID startNewSession(){
        // The static field is shared by every SessionManager instance.
        mSessionId = UUID.randomUUID();
        return mSessionId;
    }

    /**
     * A session is created lazily on first read, so this never returns null.
     */
    public String getCurrentSessionId(){
        if (mSessionId == null)
            mSessionId = UUID.randomUUID();
        return mSessionId.toString();
    }

    public UUID startNewSessionFromHost(){
        mSessionIdFromHost = UUID.randomUUID();
        return mSessionIdFromHost;
    }

    public void startNewSessionIfDoesNotExist(){
        // if sessions are different
        if  (mSessionIdFromHost != null &&
                mSessionIdFromHost != mSessionId)
            mSessionId = mSessionIdFromHost;
        else // create local session id
            startNewSession();
    }
}
