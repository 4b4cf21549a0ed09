package com.melriro.core.analytics;

/**
 * Receiver for each AnalyticsEvent.
 */
public interface IAnalyticsHandler {
    void onAnalyticsEvent(AnalyticsEvent event);
}
