/*
 * Maps each camera use to a fixed rotation in degrees, read with getDegree.
 */
package com.melriro.core;

public enum RotationType {
    FRONTCAMERA_PREVIEW(90),
    BACKCAMERA(270),
    ANALYZE(90),
    CARD(270),
    FRONTCAMERA_PICTURE(180);

    private int degree;

    RotationType(int degree) {
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }
}
