package com.melriro.core;

import android.app.Activity;

/**
 * Builds request data from a captured image and the camera values it was taken with.
 */
public interface IGenerateDataFromPic {

    GenerateDataForRequest generateData(byte[] image, int previewWidth, int previewHeight, int pictureWidth, int pictureHeight, int orientation, float focalLength, float horizontalViewAngle, float verticalViewAngle, int previewFormat, float originalHorizontalView, int maxFullResWidth, int maxFullResHeight, float maxPictureSizeRatio, float sensorSizeWidth, float sensorSizeHeight, float sensorSizeRatio, float initFocalLength);

    @Deprecated
    GenerateDataForRequest generateDataWithCameraDataBuilder(byte[] image, CameraPropertiesBuilder cameraPropertiesBuilder, Activity activity);
}
