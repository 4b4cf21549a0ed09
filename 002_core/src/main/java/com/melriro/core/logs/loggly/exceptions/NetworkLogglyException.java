/*
 * Builds NETWORK-domain LogglyExceptions whose code is supplied by the caller rather than fixed.
 * The two constructors reach different superclass forms: a four-argument one taking only the url,
 * and a six-argument one that also carries the environment and session id.
 */
package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

/**
 * Loggly general exception around network problems
 */
public class NetworkLogglyException extends LogglyException {

    public NetworkLogglyException(String url, String code, Throwable t){
        super(LogglyDomain.NETWORK, code, url, t);
    }

    public NetworkLogglyException(String environment, String url, String code, String sessionId, Throwable t){
        super(LogglyDomain.NETWORK, code, environment, url, sessionId, t);
    }

}
