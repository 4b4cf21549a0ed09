package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.SessionManager;
import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

/**
 * This is the default Loggly exception for QR mechanism
 */
public class QrLogglyException extends LogglyException {

    /**
     * The session id is read at construction; the environment is sent empty.
     */
    public QrLogglyException(String url, Throwable t) {
        super(LogglyDomain.QR, "0", "", url, new SessionManager().getCurrentSessionId(), t);
    }

    /**
     * Every field comes from the caller, so no global session state is read.
     */
    public QrLogglyException(String environment, String url, String sessionId, Throwable t) {
        super(LogglyDomain.QR, "0", environment, url, sessionId, t);
    }

    /**
     * Like the url form, with an empty url: empty environment and url, current session id.
     */
    public QrLogglyException(Throwable t) {
        super(LogglyDomain.QR, "0", "", "", new SessionManager().getCurrentSessionId(), t);
    }
}
