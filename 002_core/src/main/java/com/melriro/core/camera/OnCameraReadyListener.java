/*
 * Callback that receives the camera fragment once its camera is ready.
 */
package com.melriro.core.camera;

import com.melriro.core.CameraFragment;

public interface OnCameraReadyListener {
    void onCameraReady(CameraFragment cameraFragment);
}
