package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

/**
 * This exception is used when the connection is too slow
 */
class SlowConnectionError extends LogglyException {

    /**
     * The caller supplies the code, so each slow-connection report can carry its own error code
     * under the NETWORK domain.
     */
    public SlowConnectionError(String environment, String url, String errorCode, String sessionId, Throwable t) {
        super(LogglyDomain.NETWORK, errorCode, environment, url, sessionId, t);
    }
}
