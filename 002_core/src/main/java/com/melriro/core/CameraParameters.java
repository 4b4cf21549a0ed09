/*
 * Holds one camera configuration: mode, focus mode, preview, picture and scanner sizes, focus
 * rectangle and listener, rotation, and exposure increment. Instances are assembled through the
 * nested Builder. Values the camera reports are read from the Camera.Parameters stored by update,
 * so those getters throw until update has been called. The largest picture and video sizes are
 * computed on first request and then cached. A static crop rectangle is shared across all
 * instances, and the Builder uses it to shift focus rectangles.
 */
package com.melriro.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.SizeF;
import android.view.Display;
import android.view.WindowManager;

import com.melriro.core.config.CameraMode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraParameters{
    private CameraMode cameraMode;
    private int focus;
    private int previewWidth;
    private int previewHeight;
    private int pictureWidth;
    private int pictureHeight;
    private int scannerWidth;
    private int scannerHeight;
    private Rect focusRect;
    private FocusListener focusListener;
    private int rotation = 0;
    private float incrementValue;
    /**
     * Final, so it is fixed at construction; Builder.exposure supplies it and it defaults to 0.
     */
    private final float incrementValueToExposure;
    private boolean isFocusFinish = false;
    private Camera.Parameters parameters;
    private Camera.Size maxFullResolution;
    private SizeF sensorSize;
    /**
     * Static, so setting it through any instance changes it for every instance and for Builder's
     * focus-rect shift.
     */
    private static Rect latestCropRectForLandscapeImage;
    /**
     * Returned by getBottomCropHeight.
     */
    private int imageCropOrigin;
    private int cameraId;
    private Camera.Size videoMaxFullResolution;

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Reads the parameters stored by update; calling this before update throws a
     * NullPointerException.
     */
    public float getFocalLength(){
        return parameters.getFocalLength();
    }

    public float getHorizontalAngle(){
        return parameters.getHorizontalViewAngle();
    }

    public float getVerticalAngle(){
        return parameters.getVerticalViewAngle();
    }

    public int getRotation() {
        return rotation;
    }

    public int getPreviewFormat(){
        return parameters.getPreviewFormat();
    }

    public int getBottomCropHeight(){
        return imageCropOrigin;
    }

    public float getIncrementValueToExposure() {
        return incrementValueToExposure;
    }

    public float getOriginalHorizontalView() {
        return parameters.getHorizontalViewAngle();
    }

    /**
     * Sorts the supported sizes ascending by area and caches the last one. For example, 640x480
     * (307200), 1920x1080 (2073600) and 4032x3024 (12192768) give 4032x3024. An empty list throws
     * on get(-1). The cached value is kept even if update later supplies new parameters.
     */
    public Camera.Size getMaxPictureSize() {
        if(maxFullResolution == null) {
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            Collections.sort(sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return (lhs.width * lhs.height) - (rhs.width * rhs.height);
                }
            });
            maxFullResolution = sizes.get(sizes.size() - 1);
        }
        return maxFullResolution;
    }

    /**
     * Same largest-by-area pick as getMaxPictureSize, from video sizes; a camera that lists no
     * separate video sizes records at its preview sizes, so those are used then.
     */
    public Camera.Size getMaxVideoSize() {
        // Cached on first call like getMaxPictureSize, so later update calls do not change the
        // result.
        if(videoMaxFullResolution == null) {
            List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
            if (sizes == null)
                sizes = parameters.getSupportedPreviewSizes();
            Collections.sort(sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return (lhs.width * lhs.height) - (rhs.width * rhs.height);
                }
            });
            videoMaxFullResolution = sizes.get(sizes.size() - 1);
        }
        return videoMaxFullResolution;
    }

    public float getMaxPictureSizeRatio() {
        return 0.0f;
    }

    public float getSensorSizeWidth() {
        return 0.0f;
    }

    public float getSensorSizeHeight() {
        return 0.0f;
    }

    public float getSensorSizeRatio() {
        return 0.0f;
    }

    public boolean isFocus() {
        return isFocusFinish;
    }

    public void update(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    public void setFocusFinish(boolean focusFinish) {
        isFocusFinish = focusFinish;
    }

    /**
     * Though an instance method, it writes the static field shared by all instances.
     */
    public void setLatestCropRectForLandscapeImage(Rect latestCropRectForLandscapeImage) {
        CameraParameters.latestCropRectForLandscapeImage = latestCropRectForLandscapeImage;
    }

    public void setImageCropOrigin(int imageCropOrigin) {
        this.imageCropOrigin = imageCropOrigin;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPreviewWidth(int width) {
        this.previewWidth = width;
    }

    public void setPreviewHeight(int height) {
        this.previewHeight = height;
    }

    public void setPicturewWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public CameraParameters(CameraMode cameraMode, int focus, int previewWidth,
                            int previewHeight, int pictureWidth, int pictureHeight,
                            int scannerWidth, int scannerHeight, Rect focusRect,
                            FocusListener focusListener, int rotation, float incrementValueToExposure) {
        this.cameraMode = cameraMode;
        this.focus = focus;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.scannerWidth = scannerWidth;
        this.scannerHeight = scannerHeight;
        this.focusRect = focusRect;
        this.focusListener = focusListener;
        this.rotation = rotation;
        this.incrementValueToExposure = incrementValueToExposure;
    }

    public CameraMode getCameraMode() {
        return cameraMode;
    }

    public int getFocus() {
        return focus;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getScannerHeight() {
        return scannerHeight;
    }

    public int getScannerWidth() {
        return scannerWidth;
    }

    public Rect getFocusRect() {
        return focusRect;
    }

    public FocusListener getFocusListener() {
        return focusListener;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Private; only Builder.build sets the camera id.
     */
    private void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public interface FocusListener {
        void onFocusSuccess();
        void onFocusFail(Throwable error);
        void onFocusTimeout();
    }

    public static final int FOCUS_NONE = 0 ;
    public static final int CONTINUS_FOCUS = 1 ;
    public static final int FOCUS_AREA = 2 ;
    public static final int FOCUS_MANUAL = 3 ;


    /**
     * Fields keep Java defaults (0 or null) unless set. build passes them to the constructor and
     * then sets the camera id, which the constructor does not take.
     */
    public static final class Builder {
        CameraMode cameraMode;
        private int focus;
        private int previewWidth, previewHeight;
        private int pictureHeight, pictureWidth;
        private int scannerWidth, scannerHeight;
        private Rect focusRect;
        private FocusListener focusListener;
        private Context context;
        private int rotation;
        private int cameraId;
        private float incrementValueToExposure;

        public static Builder create() {
            return new Builder();
        }

        public Builder context(Context context){
            this.context = context;
            this.focus = focus;
            return this;
        }

        public Builder mode(CameraMode cameraMode){
            this.cameraMode = cameraMode;
            return this;
        }

        /**
         * Reads context and cameraMode, so context and mode must be set before this call. The
         * degree comes from MobileOrientationService, using the mode's rotation type and the
         * display's current rotation.
         */
        public Builder rotation(Camera.CameraInfo cameraInfo) {
            WindowManager wind = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wind.getDefaultDisplay();
            int angle = display.getRotation();
            int degree = MobileOrientationService.getDegreeByRotateType(cameraMode.getRotationType(),angle);
            this.rotation = degree;
            return this;
        }

        public Builder focus(int focus) {
            this.focus = focus;
            return this;
        }

        /**
         * The rectangle passed in may be shifted in place before it is stored.
         */
        public Builder focus(int focus, Rect rect, FocusListener focusListener) {
            this.focus = focus;
            this.focusRect = addTopToRectFocusIfNeeded(rect);
            this.focusListener = focusListener;
            return this;
        }

        public Builder focus(int focus, FocusListener focusListener) {
            this.focus = focus;
            this.focusListener = focusListener;
            return this;
        }

        /**
         * Mutates the caller's rectangle. The crop's top is added to left and the crop's left is
         * added to top. For example, a crop with top 200 and left 0 turns a rect with left 100 and
         * top 50 into left 300 and top 50. It does nothing while no crop rectangle has been set.
         */
        private Rect addTopToRectFocusIfNeeded(Rect rect) {
            if (latestCropRectForLandscapeImage != null) {
                rect.left += latestCropRectForLandscapeImage.top;
                rect.top += latestCropRectForLandscapeImage.left;
            }

            return rect;
        }

        public Builder previewSize(int width, int height) {
            this.previewWidth = width;
            this.previewHeight = height;
            return this;
        }

        public Builder pictureSize(int width, int height) {
            this.pictureWidth = width;
            this.pictureHeight = height;
            return this;
        }

        public Builder scannerSize(int width, int height) {
            this.scannerWidth = width;
            this.scannerHeight = height;
            return this;
        }

        public Builder cameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public CameraParameters build() {
            CameraParameters cameraParameters = new CameraParameters(cameraMode, focus, previewWidth, previewHeight, pictureWidth, pictureHeight, scannerWidth, scannerHeight, focusRect, focusListener, rotation, incrementValueToExposure);
            cameraParameters.setCameraId(cameraId);
            return cameraParameters;
        }


        /**
         * Without this call the exposure increment passed to the constructor is 0.
         */
        public Builder exposure(float incrementValueToExposure) {
            this.incrementValueToExposure = incrementValueToExposure;
            return this;
        }
    }
}
