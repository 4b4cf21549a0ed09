// Stand-in for LogglyTree of timber-loggly (a log-shipping service, not rebuilt): a Timber tree that
// writes each log line locally through android.util.Log; nothing is sent anywhere.
package com.github.tony19.timber.loggly;

import android.util.Log;

import timber.log.Timber;

public class LogglyTree extends Timber.Tree {
    public LogglyTree(String token) {
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag != null ? tag : "Loggly", message);
    }
}
