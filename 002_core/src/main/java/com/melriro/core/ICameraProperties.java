/*
 * Builder contract for camera settings covering focus, focus area, torch, picture size and
 * rotation. Each setter returns a CameraPropertiesBuilder so calls can be chained, and build
 * produces the resulting Camera.Parameters. setCameraProperties takes the android.hardware.Camera
 * itself.
 */
package com.melriro.core;

import android.graphics.Rect;
import android.hardware.Camera;

public interface ICameraProperties {

    CameraPropertiesBuilder setFocusProperty(int focus);

    CameraPropertiesBuilder setFocusArea(Rect focusRect);

    CameraPropertiesBuilder setFocusPropertyWithRunnable(int focus, Runnable runnable);

    CameraPropertiesBuilder setTorchProperty();

    CameraPropertiesBuilder setWidthProperty(int pictureWidth);

    CameraPropertiesBuilder setHeightProperty(int pictureHeight);

    CameraPropertiesBuilder setRotationProperty(RotationType rotationType);

    CameraPropertiesBuilder setRotation();

    CameraPropertiesBuilder setCameraProperties(Camera camera);

    CameraPropertiesBuilder setFocus();

    CameraPropertiesBuilder setTorch();

    CameraPropertiesBuilder setCameraRotation(RotationType rotationType);

    Camera.Parameters build();
}
