/*
 * Builds a LogglyException in the ALERTS domain with code "0" and an empty url, passing the
 * caller's environment and session id.
 */
package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

public class OutOfSyncException extends LogglyException{
    public OutOfSyncException(String environment, String sessionId,  Throwable t) {
        super(LogglyDomain.ALERTS, "0",environment,  "", sessionId, t);
    }
}
