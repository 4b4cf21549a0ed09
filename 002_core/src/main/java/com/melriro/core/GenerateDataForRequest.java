/*
 * Collects the values of one camera capture through setters that each return the same instance,
 * then build copies them into a CameraData. generateData fills the camera, preview and picture
 * fields; getSensorData adds the three angles and light; the two generateDataWithCameraDataBuilder
 * methods call generateData and also attach a version entry in extraData and a UTC capture time.
 * Fields not set before build keep their defaults, zero or null, and lenses stays "both". Because
 * the same object is mutated and returned, values from earlier calls remain until a later call
 * overwrites them.
 */
package com.melriro.core;

import android.app.Activity;
import android.hardware.Camera;

import com.melriro.core.config.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class GenerateDataForRequest implements IGenerateDataFromPic,IGenrateDataFromSensor {

    /**
     * Callback shape for receiving a finished instance.
     */
    public interface IBuildListener {
        void onFinishBuild(GenerateDataForRequest generatedData);
    }

    private byte[] image;
    private byte[] sourceImage = null;
    private Camera camera;
    private float yaw,averagePitch,roll,light = 0;
    private float focalLength,horizontalViewAngle,verticalViewAngle,originalHorizontalView;
    private float maxPictureSizeRatio,sensorSizeWidth,sensorSizeHeight,sensorSizeRatio,initFocalLength;
    private int previewwidth,previewheight,pictureWidth,pictureheight,orientation,bottomCropHeight;
    private int previewFormat,maxFullResWidth,maxFullResHeight;
    private String lenses = "both", base64Image = null, captureTime = null;
    private int compress,videoResolutionWidth = 0, videoResolutionHeight = 0;
    private int crop_origin_x, crop_origin_y;
    private int scaleDownWidthSize;
    private int scaleDownHeightSize;
    private HashMap<String, Object> extraData = null;
    private boolean isFocus;

    @Override
    public GenerateDataForRequest getSensorData(float yaw, float averagePitch, float roll, float light) {
        this.yaw = yaw;
        this.averagePitch = averagePitch;
        this.roll = roll;
        if (light!=0)
            this.light = light;
        return this;
    }

    /**
     * GenerateDataForRequest
     *
     * @param image                  a byte[] object that represents the image
     * @param previewwidth           the preview's width
     * @param previewheight          the preview's height
     * @param pictureWidth           the picture's width
     * @param pictureheight          the picture's height
     * @param orientation            the phone's orientation
     * @param focalLength            the focal length of the camera
     * @param horizontalViewAngle    the horizontal view angle of the camera
     * @param verticalViewAngle      the vertical view angle of the camera
     * @param previewFormat          the image format of the preview
     * @param originalHorizontalView the originalHorizontalView angle of the camera
     * @param maxFullResHeight       the maximum full resolution height of the camera
     * @param maxFullResWidth        the maximum full resolution width of the camera
     * @param maxPictureSizeRatio    the maximum picture size ratio
     */
    @Override
    public GenerateDataForRequest generateData(byte[] image, int previewwidth, int previewheight, int pictureWidth, int pictureheight, int orientation, float focalLength, float horizontalViewAngle, float verticalViewAngle, int previewFormat, float originalHorizontalView, int maxFullResWidth, int maxFullResHeight, float maxPictureSizeRatio, float sensorSizeWidth, float sensorSizeHeight, float sensorSizeRatio, float initFocalLength) {

        // Each call overwrites every camera field but leaves sensor, crop, scale, video and extra
        // fields as they were.
        this.image = image;
        this.previewwidth = previewwidth;
        this.previewheight = previewheight;
        this.pictureWidth = pictureWidth;
        this.pictureheight = pictureheight;
        this.orientation = orientation;
        this.focalLength = focalLength;
        this.horizontalViewAngle = horizontalViewAngle;
        this.verticalViewAngle = verticalViewAngle;
        this.previewFormat = previewFormat;
        this.originalHorizontalView = originalHorizontalView;
        this.maxFullResWidth = maxFullResWidth;
        this.maxFullResHeight = maxFullResHeight;
        this.maxPictureSizeRatio = maxPictureSizeRatio;
        this.sensorSizeWidth = sensorSizeWidth;
        this.sensorSizeHeight = sensorSizeHeight;
        this.sensorSizeRatio = sensorSizeRatio;
        this.initFocalLength = initFocalLength;

        return this;
    }

    /**
     * Builder-based variant; the sensor sizes are read through the activity and initFocalLength
     * comes from the builder.
     */
    @Deprecated
    @Override
    public GenerateDataForRequest generateDataWithCameraDataBuilder(byte[] image, CameraPropertiesBuilder cameraPropertiesBuilder, Activity activity) {
        GenerateDataForRequest data = generateData(image, cameraPropertiesBuilder.getPreviewSize().width, cameraPropertiesBuilder.getPreviewSize().height, cameraPropertiesBuilder.getPictureSize().width, cameraPropertiesBuilder.getPictureSize().height, cameraPropertiesBuilder.getRotation(), cameraPropertiesBuilder.getFocal(), cameraPropertiesBuilder.getHorizontalAngle(), cameraPropertiesBuilder.getVerticalAngle(), cameraPropertiesBuilder.getPreviewFormat(), cameraPropertiesBuilder.getOriginalHorizontalView(), cameraPropertiesBuilder.getMaxPictureSize().width, cameraPropertiesBuilder.getMaxPictureSize().height, cameraPropertiesBuilder.getMaxPictureSizeRatio(),cameraPropertiesBuilder.getSensorSizeWidth(activity),cameraPropertiesBuilder.getSensorSizeHeight(activity),cameraPropertiesBuilder.getSensorSizeRatio(activity), cameraPropertiesBuilder.getInitFocalLength());
        // Replaces any extraData set earlier with a map holding only the app version.
        HashMap<String, Object> camera_extra_Data = new HashMap<>();
        camera_extra_Data.put("version", Preferences.getInstance().getVersion());
        data.setExtraData(camera_extra_Data);
        // Time of day with milliseconds in UTC, so the value does not depend on the device's time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateAndTime = sdf.format(new Date());
        data.setCaptureTimer(currentDateAndTime);
        return data;
    }

    /**
     * Same as the builder variant, but passes 0 for initFocalLength because CameraParameters
     * supplies none.
     */
    public GenerateDataForRequest generateDataWithCameraDataBuilder(byte[] image, CameraParameters cameraParameters) {
        GenerateDataForRequest data = generateData(image, cameraParameters.getPreviewWidth(), cameraParameters.getPreviewHeight(), cameraParameters.getPictureWidth(), cameraParameters.getPictureHeight(), cameraParameters.getRotation(), cameraParameters.getFocalLength(), cameraParameters.getHorizontalAngle(), cameraParameters.getVerticalAngle(), cameraParameters.getPreviewFormat(), cameraParameters.getOriginalHorizontalView(), cameraParameters.getMaxPictureSize().width, cameraParameters.getMaxPictureSize().height, cameraParameters.getMaxPictureSizeRatio(),cameraParameters.getSensorSizeWidth(),cameraParameters.getSensorSizeHeight(),cameraParameters.getSensorSizeRatio(), 0);
        HashMap<String, Object> camera_extra_Data = new HashMap<>();
        camera_extra_Data.put("version", Preferences.getInstance().getVersion());
        data.setExtraData(camera_extra_Data);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateAndTime = sdf.format(new Date());
        data.setCaptureTimer(currentDateAndTime);
        return data;
    }

    public GenerateDataForRequest setBase64Image(String base64Image) {
        this.base64Image = base64Image;
        return this;
    }


    public GenerateDataForRequest setCompress(int compress) {
        this.compress = compress;
        return this;
    }

    public GenerateDataForRequest setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
        return this;
    }


    /**
     * The argument order must match the CameraData constructor, and many neighbouring values share
     * int or float types, so a swapped pair would still compile.
     */
    public CameraData build()
    {
        return new CameraData(image,
        focalLength,
        horizontalViewAngle,
        verticalViewAngle,
        previewwidth,
        previewheight,
        pictureWidth,
        pictureheight,
        yaw,
        averagePitch,
        roll,
        light,
        orientation,
        lenses,
        compress,
        previewFormat,
        extraData,
        bottomCropHeight,
        originalHorizontalView,
        maxFullResWidth,
        maxFullResHeight,
        maxPictureSizeRatio,
        sensorSizeWidth,
        sensorSizeHeight,
        sensorSizeRatio,
        initFocalLength,
        isFocus,
        base64Image,
        captureTime,
        scaleDownWidthSize,
        scaleDownHeightSize,
        crop_origin_x,
        crop_origin_y,
        videoResolutionWidth,
        videoResolutionHeight);
    }

    /**
     * Stores the given map reference; both generateDataWithCameraDataBuilder methods replace it
     * with their own map.
     */
    public GenerateDataForRequest setExtraData(HashMap<String, Object> extraData) {
        this.extraData = extraData;
        return this;

    }


    public GenerateDataForRequest setBottomCropHeight(int bottomCropHeight) {
        this.bottomCropHeight = bottomCropHeight;
        return this;
    }



    /**
     * Both generateDataWithCameraDataBuilder methods set this themselves, so a call before them is
     * overwritten.
     */
    public GenerateDataForRequest setCaptureTimer(String captureTime) {
        this.captureTime = captureTime;
        return this;
    }

    /**
     * Both sizes stay 0 in the built data unless this is called.
     */
    public GenerateDataForRequest setScaleDown(int scaleDownWidthSize, int scaleDownHeightSize) {
        this.scaleDownWidthSize = scaleDownWidthSize;
        this.scaleDownHeightSize = scaleDownHeightSize;
        return this;
    }

    /**
     * A null area leaves the previous origin, which is (0,0) if never set.
     */
    public GenerateDataForRequest setCropOriginPoint(CropArea area) {
        if(area!=null) {
            this.crop_origin_x = area.origin_X;
            this.crop_origin_y = area.origin_Y;
        }
        return this;
    }


    public GenerateDataForRequest setSourceImage(byte[] sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }
    /**
     * Stays 0 in the built data unless set.
     */
    public GenerateDataForRequest setVideoResolutionWidth(int videoResolutionWidth) {
        this.videoResolutionWidth = videoResolutionWidth;
        return this;
    }

    public GenerateDataForRequest setVideoResolutionHeight(int videoResolutionHeight) {
        this.videoResolutionHeight = videoResolutionHeight;
        return this;
    }
}
