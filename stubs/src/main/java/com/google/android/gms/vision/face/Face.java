// Replacement for Face of Google Mobile Vision (play-services-vision, not served by any registry):
// a value class for a detected face. Stand-in: FaceDetector here finds no faces, so none is ever built by it.
package com.google.android.gms.vision.face;

import java.util.List;

public class Face {
    private final List<Landmark> landmarks;
    private final float leftEyeOpen;
    private final float rightEyeOpen;

    public Face(List<Landmark> landmarks, float leftEyeOpen, float rightEyeOpen) {
        this.landmarks = landmarks;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpen;
    }
}
