/*
 * Marks the app entering the background or returning to the foreground, for event counting.
 */
package com.melriro.core.monitoring;

public enum BackgroundEvent {
    GO_TO_BACKGROUND,
    RETURN_TO_FORGROUND
}
