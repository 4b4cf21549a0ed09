/*
 * Builds a LogglyException in the TILT domain with code "0". The environment comes from the
 * Preferences singleton and the session id from a new SessionManager, both read when the exception
 * is constructed, so callers supply only the url and the cause.
 */
package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.SessionManager;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

/**
 * This is the most general and default Loggly tilts exception.
 */
public class LogglyTiltException extends LogglyException {

    public LogglyTiltException(String url, Throwable t) {
        super(LogglyDomain.TILT, "0", Preferences.getInstance().getEnvironment(), url, new SessionManager().getCurrentSessionId(), t);
    }
}
