/*
 * Sound descriptor that exposes a file name and an analytics tracking category.
 */
package com.melriro.core;

public interface ISoundType {
    AnalyticsTrackingCategory getTrackingCategory();

    String getFilename();
}
