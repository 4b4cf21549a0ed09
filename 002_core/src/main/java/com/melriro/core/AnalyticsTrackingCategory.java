/*
 * Four categories, ordered GOOD through CRITICAL, for classifying tracking.
 */
package com.melriro.core;

public enum AnalyticsTrackingCategory {
    GOOD, SERENITY, BAD, CRITICAL
}
