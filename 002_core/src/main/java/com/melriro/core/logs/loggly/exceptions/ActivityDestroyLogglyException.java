/*
 * Builds a LogglyException in the ACTIVITY domain with the fixed code "300", an empty string
 * argument and the given cause.
 */
package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;

/**
 * Used when trying to access destroyed activity
 */
public class ActivityDestroyLogglyException extends LogglyException {

    public ActivityDestroyLogglyException(Throwable t) {
        super(LogglyDomain.ACTIVITY, "300", "", t);
    }
}
