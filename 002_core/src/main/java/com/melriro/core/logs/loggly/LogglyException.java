package com.melriro.core.logs.loggly;

/**
 * Carries the fields of one Loggly event: domain, code, environment, url, session id and cause.
 * The structured constructors build the message from them; the message-only one sets none.
 */
public class LogglyException extends Exception {

    final LogglyDomain domain;
    final String code;
    final String environment;
    final String url;
    final String sessionId;

    public LogglyException(String message) {
        super(message);
        domain = null;
        code = environment = url = sessionId = null;
    }

    public LogglyException(LogglyDomain domain, String code, String url, Throwable cause) {
        this(domain, code, null, url, null, cause);
    }

    public LogglyException(LogglyDomain domain, String code, String environment, String url, String sessionId, Throwable cause) {
        super(domain + " error " + code + (url == null || url.isEmpty() ? "" : " at " + url)
                + (cause != null ? ": " + cause : ""), cause);
        this.domain = domain;
        this.code = code;
        this.environment = environment;
        this.url = url;
        this.sessionId = sessionId;
    }
}
