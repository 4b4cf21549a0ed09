/*
 * Builds a LogglyException in the GOOGLE_SERVICES domain with code "0" and an empty url, passing
 * the caller's environment and session id.
 */
package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

public class MobileVisionException extends LogglyException{
    public MobileVisionException(String environment, String sessionId,  Throwable t) {
        super(LogglyDomain.GOOGLE_SERVICES, "0",environment,  "", sessionId, t);
    }
}
