package com.melriro.core.logs;

import android.util.Log;

import timber.log.Timber;

/**
 * Levelled logger: each call is written to android.util.Log and handed on to Timber, so planted
 * trees (LogglyTree in release builds) receive it. Null messages are logged as empty text.
 */
public class Logger {

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable t) {
        log(Log.DEBUG, tag, message, t);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable t) {
        log(Log.WARN, tag, message, t);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message, t);
    }

    private static void log(int priority, String tag, String message, Throwable t) {
        String msg = message != null ? message : "";
        Log.println(priority, tag, t != null ? msg + '\n' + Log.getStackTraceString(t) : msg);
        // Timber appends the stack trace itself when a throwable is given.
        Timber.tag(tag);
        Timber.log(priority, t, msg);
    }
}
