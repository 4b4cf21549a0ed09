// Stand-in for FaceDetector of Google Mobile Vision (play-services-vision, not served by any registry;
// no served JVM library detects faces): a detector that finds no faces, so callers go on without eye
// positions.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;

    private FaceDetector() {
    }

    /** Always an empty array: this stand-in detects no faces. */
    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    /** Frees the detector's resources; this stand-in holds none. */
    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
