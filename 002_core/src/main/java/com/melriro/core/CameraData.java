/*
 * Holds one captured image with the camera, sensor and orientation values recorded alongside it.
 * The constructor copies each argument into a public field. toJson then writes a chosen subset
 * under server-style keys, mostly as strings. toJson writes neither the image bytes nor the base64
 * fields, and it reads extraData, so extraData must be set before toJson is called. The byte array
 * is transient, so serializers that honor that keyword skip it.
 */
package com.melriro.core;

import android.hardware.Camera;
import android.os.Build;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraData {

    public String station;
    public String test_id;
    /**
     * Starts as an empty array, and the constructor replaces it with whatever array is passed,
     * including null.
     */
    public transient byte[] image_data = new byte[0];
    public String base64;


    public float focalLength;
    public float horizontalViewAngle;
    public float verticalViewAngle;
    public int previewWidth;
    public int previewHeight;
    public int pictureWidth;
    public int pictureHeight;
    public float yaw;
    public float averagePitch;
    public float roll;
    /**
     * Defaults to zero; toJson writes NaN as 0.
     */
    public float light = 0;
    public int displayOrientation;
    public String lenses = "both";
    public int compress;
    public int previewFormat;
    /**
     * toJson reads the "version" and "image_number" entries from this map, so it must not be null
     * when toJson runs.
     */
    public HashMap<String, Object> extraData;
    public float originalHorizontalView;
    public int maxFullResWidth;
    public int maxFullResHeight;
    public float maxPictureSizeRatio;
    public float sensorSizeWidth;
    public float sensorSizeHeight;
    public float sensorSizeRatio;
    public float initFocalLength;
    public int bottomCropHeight;
    public Camera.Parameters cameraParameters;
    public boolean isFocusOnMarkers;
    public String base64Image = "";
    public String capture_time;
    public int scaleDownWidth;
    public int scaleDownHeight;
    public int crop_origin_x;
    public int crop_origin_y;
    public int videoResolutionWidth;
    public int videoResolutionHeight;

    /**
     * Every argument is stored as given with no checks, so a null lenses replaces the "both"
     * default and a null base64Image replaces the empty string.
     */
    public CameraData(byte[] image_data, float focalLength, float horizontalViewAngle, float verticalViewAngle, int previewWidth, int previewHeight,
                      int pictureWidth, int pictureHeight, float yaw, float averagePitch, float roll, float light, int displayOrientation,
                      String lenses, int compress, int previewFormat, HashMap<String, Object> extraData, int bottomCropHeight, float originalHorizontalView,
                      int maxFullResWidth, int maxFullResHeight, float maxPictureSizeRatio, float sensorSizeWidth, float sensorSizeHeight,
                      float sensorSizeRatio, float initFocalLength, boolean isFocusOnMarkers, String base64Image, String capture_time,
                      int scaleDownWidth, int scaleDownHeight, int crop_origin_x, int crop_origin_y, int videoResolutionWidth, int videoResolutionHeight) {
        this.image_data = image_data;
        this.focalLength = focalLength;
        this.horizontalViewAngle = horizontalViewAngle;
        this.verticalViewAngle = verticalViewAngle;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.yaw = yaw;
        this.averagePitch = averagePitch;
        this.roll = roll;
        this.light = light;
        this.displayOrientation = displayOrientation;
        this.lenses = lenses;
        this.compress = compress;
        this.previewFormat = previewFormat;
        this.extraData = extraData;
        this.originalHorizontalView = originalHorizontalView;
        this.maxFullResWidth = maxFullResWidth;
        this.maxFullResHeight = maxFullResHeight;
        this.maxPictureSizeRatio = maxPictureSizeRatio;
        this.sensorSizeWidth = sensorSizeWidth;
        this.sensorSizeHeight = sensorSizeHeight;
        this.sensorSizeRatio = sensorSizeRatio;
        this.initFocalLength = initFocalLength;
        this.bottomCropHeight = bottomCropHeight;
        this.isFocusOnMarkers = isFocusOnMarkers;
        this.base64Image = base64Image;
        this.capture_time = capture_time;
        this.scaleDownWidth = scaleDownWidth;
        this.scaleDownHeight = scaleDownHeight;
        this.crop_origin_x = crop_origin_x;
        this.crop_origin_y = crop_origin_y;
        this.videoResolutionWidth = videoResolutionWidth;
        this.videoResolutionHeight = videoResolutionHeight;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Numeric fields go through String.valueOf, so a focal length of 4.5f is written as
            // the JSON string "4.5", not as a number.
            json.put("efl", String.valueOf(focalLength));
            json.put("hor_fov", String.valueOf(horizontalViewAngle));
            json.put("ver_fov", String.valueOf(verticalViewAngle));
            json.put("reduced_resolution_x", String.valueOf(previewWidth));
            json.put("reduced_resolution_y", String.valueOf(previewHeight));
            json.put("full_resolution_x", String.valueOf(pictureWidth));
            json.put("full_resolution_y", String.valueOf(pictureHeight));
            json.put("yaw", String.valueOf(yaw));
            json.put("pitch", String.valueOf(averagePitch));
            json.put("roll", String.valueOf(roll));

            // A missing reading (NaN) is written as the number 0.
            if (Float.isNaN(light)) {
                json.put("light", 0);
            } else {
                // The zero default is written as "0.0" here, while a NaN reading becomes the
                // integer 0 above, so consumers can see either form.
                json.put("light", String.valueOf(light));
            }

            json.put("displayOrientation", String.valueOf(displayOrientation));
            json.put("lenses", lenses);
            json.put("compress", String.valueOf(compress));
            json.put("previewFormat", String.valueOf(previewFormat));
            json.put("originalHorizontalView", String.valueOf(originalHorizontalView));
            json.put("camera_max_resolution_width", String.valueOf(maxFullResWidth));
            json.put("camera_max_resolution_height", String.valueOf(maxFullResHeight));
            json.put("aspect_ratio_cam_max_resolution", String.valueOf(maxPictureSizeRatio));
            json.put("camera_physical_size_width", String.valueOf(sensorSizeWidth));
            json.put("camera_physical_size_height", String.valueOf(sensorSizeHeight));
            json.put("aspect_ratio_cam_physical", String.valueOf(sensorSizeRatio));
            json.put("initFocalLength", String.valueOf(initFocalLength));
            json.put("bottomCropHeight", String.valueOf(bottomCropHeight));
            // Model and SDK level come from the running device, not from the fields.
            json.put("phone_model", android.os.Build.MODEL);
            // When extraData has no "version" entry, String.valueOf(null) writes the text "null".
            // A null extraData throws here instead.
            json.put("version", String.valueOf(extraData.get("version")));
            // Android Software Version
            json.put("software_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
            json.put("crop_origin_x", String.valueOf(crop_origin_x));
            json.put("crop_origin_y", String.valueOf(crop_origin_y));
            json.put("isFocusOnMarkers", String.valueOf(isFocusOnMarkers));
            // JSONObject.put drops the key for a null value, so a null capture_time leaves
            // "captured_time" out of the output.
            json.put("captured_time", capture_time);
            // The stored object is written as-is rather than as a string, and the key is dropped
            // when the entry is absent.
            json.put("image_number", extraData.get("image_number"));
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty string tells the caller that serialization failed.
            return "";
        }

        return json.toString();
    }
}
