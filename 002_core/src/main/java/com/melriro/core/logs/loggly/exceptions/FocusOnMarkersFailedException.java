/*
 * Builds a LogglyException in the CAMERA domain with code "0", an empty environment and url, and
 * the caller's session id.
 */
package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

public class FocusOnMarkersFailedException extends LogglyException {

    public FocusOnMarkersFailedException(String sessionId, Throwable t) {
        super(LogglyDomain.CAMERA, "0", "", "", sessionId, t);
    }
}
