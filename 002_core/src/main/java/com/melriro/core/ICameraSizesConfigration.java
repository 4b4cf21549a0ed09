/*
 * Supplies upper and lower bounds for camera picture and preview sizes.
 */
package com.melriro.core;

public interface ICameraSizesConfigration {

    public int getUpperPictureSize();
    public int getLowerPreviewSize();
    public int getUpperPreviewSize();
    public int getUpperPictureHeightSize();

}
