/*
 * Pairs each camera choice, back or front, with its CameraPropertiesBuilder mode number and the
 * RotationType to apply, so callers get both from one enum constant.
 */
package com.melriro.core.config;

import com.melriro.core.CameraPropertiesBuilder;
import com.melriro.core.RotationType;

public enum CameraMode {
    back_camera(CameraPropertiesBuilder.CAMERA_MODE_BACK, RotationType.BACKCAMERA),
    front_camera(CameraPropertiesBuilder.CAMERA_MODE_FRONT, RotationType.FRONTCAMERA_PREVIEW);

    private int cameraMode;
    private RotationType rotationType;

    CameraMode(int cameraMode, RotationType rotationType) {
        this.cameraMode = cameraMode;
        this.rotationType = rotationType;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public RotationType getRotationType() {
		return rotationType;
	}
}
