/*
 * Looks up face landmarks by type in a list supplied at construction. It returns the first match
 * for a type, or the pair of eye landmarks.
 */
package com.melriro.core.pd;

import android.graphics.PointF;

import com.google.android.gms.vision.face.Landmark;

import java.util.List;

public class EyesDetectorService {
    private List<Landmark> landmarks;

    public EyesDetectorService(List<Landmark> landmarks){
        this.landmarks=landmarks;
    }
    public PointF getSpecipicLandmark(int landmarkType) {
        for (Landmark mark : landmarks) {
            if (mark.getType() == landmarkType) {
                return mark.getPosition();
            }
        }
        // Null when no landmark of that type is in the list.
        return null;
    }

    public Landmark[] getEyesPoints() {
        Landmark[] eyes = new Landmark[2];
        for (Landmark mark : landmarks) {
            if (mark.getType() == Landmark.LEFT_EYE) {
                eyes[0] = mark;
            } else if (mark.getType() == Landmark.RIGHT_EYE) {
                eyes[1] = mark;
            }
            // Returns as soon as both eyes have been seen; if either is missing after the whole
            // list, the result is null, never a half-filled array.
            if (eyes[0] != null && eyes[1] != null) {
                return eyes;
            }
        }
        return null;
    }
}
