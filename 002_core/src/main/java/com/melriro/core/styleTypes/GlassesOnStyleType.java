package com.melriro.core.styleTypes;

/**
 * Enum for the existed style type in the flow. Each type may contain different colors, sizes and so on.
 */
public enum GlassesOnStyleType {
    /**
     * Only ml gets its own alert page style in AlertPageStyleTypeFactory.
     */
    glasseson,
    glassesusa,
    lenskart,
    ml
}
