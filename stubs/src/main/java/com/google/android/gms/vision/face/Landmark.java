// Replacement for Landmark of Google Mobile Vision (play-services-vision, not served by any registry):
// a typed point on a Face. Stand-in: FaceDetector here finds no faces, so none is ever built by it.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {
    public static final int LEFT_EYE = 1;
    public static final int RIGHT_EYE = 2;

    private final PointF position;
    private final int type;

    public Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
