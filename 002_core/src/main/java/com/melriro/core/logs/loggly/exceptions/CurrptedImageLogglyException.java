/*
 * Builds a LogglyException in the TILT domain with code "0", passing the caller's environment,
 * url, session id and cause straight through.
 */
package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

public class CurrptedImageLogglyException extends LogglyException{
    public CurrptedImageLogglyException(String environment, String url,  String sessionId, Throwable t) {
        super(LogglyDomain.TILT, "0",environment,  url, sessionId, t);
    }
}
