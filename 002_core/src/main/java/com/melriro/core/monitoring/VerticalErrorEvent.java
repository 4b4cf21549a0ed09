/*
 * Marks entering or leaving the vertical-error state, for event counting.
 */
package com.melriro.core.monitoring;

public enum VerticalErrorEvent {
    GO_TO_VERTICAL,
    NOT_VERTICAL
}
