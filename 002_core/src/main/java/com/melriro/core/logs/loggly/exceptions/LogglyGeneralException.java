/*
 * Builds a LogglyException in the GENERAL domain with code "0" and an empty environment and url.
 * The session id is read from a new SessionManager at construction.
 */
package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.SessionManager;
import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

/**
 * This is the most general Loggly exception
 */
public class LogglyGeneralException extends LogglyException {

    public LogglyGeneralException(Throwable t) {
        super(LogglyDomain.GENERAL, "0", "", "", new SessionManager().getCurrentSessionId(), t);
    }
}
