/*
 * Static helpers for camera rotation: a fixed front rotation chosen by device model, and a degree
 * value derived from the camera sensor orientation and the display rotation. setCameraMode must
 * run before the camera-based cases of getDegreeByRotateType, which read the stored CameraInfo.
 */
package com.melriro.core;

import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

public class MobileOrientationService {

    private static Camera.CameraInfo cameraInfo;

    /**
     * Returns 180 for the listed models and 0 for every other device.
     */
    public static int getFrontRotation() {
        switch (Build.MODEL) {
            case "LG-H810":
            case "LG-H811":
            case "LG-H812":
            case "LG-H815":
            case "LG-H850":
            case "LG-H831":
            case "EVA-L09":
            case "Nexus 5X":
            case "Nexus 5":
            case "ONEPLUS A3000":
                return 180;
            default:
                return 0;
        }
    }

    /**
     * Combines the camera sensor orientation with the window rotation into the rotation in degrees
     * for the given rotation type.
     */
    public static int getDegreeByRotateType(RotationType rotationType, int rotation) {
        int degrees;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;

            default:
                degrees = 0;
        }

        switch (rotationType) {
            case BACKCAMERA:
                // Example: sensor 90 with ROTATION_270 gives (90 - 270 + 360) % 360 = 180; adding
                // 360 keeps the result non-negative.
                return (cameraInfo.orientation - degrees + 360) % 360;
            case FRONTCAMERA_PICTURE:
                // Compensate for the preview rotation
                int rotatePreview = (cameraInfo.orientation + degrees) % 360;
                // Example: sensor 270 with ROTATION_0 gives a preview of 270 and a result of 90.
                return (360 - rotatePreview) % 360;
            default:
                // Other types ignore the camera and the rotation and return their own getDegree
                // value.
                return rotationType.getDegree();
        }
    }

    public static void setCameraMode(Camera.CameraInfo cameraInfoFromCamerabuilder) {
        cameraInfo = cameraInfoFromCamerabuilder;
    }

}
