/*
 * Names the kinds of image-sending tasks; the constants carry no data.
 */
package com.melriro.core;

public enum SendTaskEnum {
    COPYGLASS,
    HighResRotateAndCrop,
    HighResAndCrop,
    LowResFrame,
    HighResRotateCropNotSeparate,
    Base,
    HighResRotateCropTilt,
    HighResRotate,
    ANALYZE
}
