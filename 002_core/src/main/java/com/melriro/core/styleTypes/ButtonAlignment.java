package com.melriro.core.styleTypes;

/**
 * Enum for the allowed "button alignment". Used to set the alignment of some button or ins space on the page relative to others
 */
public enum ButtonAlignment {
    /**
     * The default alert page style uses bottom.
     */
    bottom,
    center
}
