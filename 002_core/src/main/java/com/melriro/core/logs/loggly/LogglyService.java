package com.melriro.core.logs.loggly;

import com.melriro.core.logs.Logger;

/**
 * Reports one structured Loggly event. It goes out through Logger, whose Timber trees include the
 * LogglyTree in release builds.
 */
public class LogglyService {

    private static final String TAG = "Loggly";
    private static final LogglyService instance = new LogglyService();

    public static LogglyService getInstance() {
        return instance;
    }

    public void log(LogglyException e) {
        Logger.e(TAG, "domain=" + e.domain + " code=" + e.code + " environment=" + e.environment
                + " url=" + e.url + " session=" + e.sessionId + " message=" + e.getMessage(), e);
    }
}
