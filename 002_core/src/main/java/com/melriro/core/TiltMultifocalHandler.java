package com.melriro.core;

import android.content.Context;
import android.media.CamcorderProfile;

import com.melriro.core.config.Preferences;
import com.melriro.core.sensor.SensorManager;
import com.melriro.core.tilt.ITiltUploadService;
import com.melriro.core.tilt.TiltBulkHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Video variant of the bulk tilt handler. Once a video is recorded, it builds one metadata record
 * from sensor readings and camera parameters, then runs the inherited pre-request step. It then
 * loads ffmpeg, crops the video to the crop area, extracts frames from the cropped file, and
 * starts the inherited upload. initHandler fills the inherited fields that these steps read. The
 * other video-handler methods return null or do nothing.
 */
class TiltMultifocalHandler extends TiltBulkHandler implements ICameraVideoHandler {

    private CameraParameters cameraParameters;
    private FfmpegVideoWrapper ffmpegVideoWrapper;
    private CameraData verifyCameraData;

    @Override
    public void initHandler(Context context, int compress, HashMap<String, Object> extraData, String cropMode,
                            CropArea cropArea, ITiltUploadService tiltUploadService, BaseAction[] instructionActionsArray,
                            String url, int delayBetweenPictures, BaseAction[] showProcessingPageAction) {
        this.context = context;
        this.compress = compress;
        this.extraData = extraData;
        this.cropMode = cropMode;
        this.cropArea = cropArea;
        this.tiltUploadService = tiltUploadService;
        this.instructionActionsArray = instructionActionsArray;
        this.url = url;
        // Capture times in each record are formatted with this UTC format, to the millisecond.
        dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        version = Preferences.getInstance().getVersion();
        // Gets a fresh operation queue set to one consumer, not the shared instance.
        opreationQueue = new Orchestrator2();
        opreationQueue.setConsumerSize(1);
        // The unboxing casts need Integer values under numOfPictures and maxSeries; a missing key
        // throws NullPointerException.
        numberOfImages = (Integer) extraData.get("numOfPictures");
        maxSeries = (Integer) extraData.get("maxSeries");
        // Outside lab mode the countdown covers every series, for example 40 images and 2 series
        // gives 80. In lab mode it covers one series, which gives 40.
        if (!Preferences.getInstance().isLab()) {
            countDown = numberOfImages * maxSeries;
        } else {
            countDown = numberOfImages;
        }
        // Set when the upload service is the video upload service.
        isTiltUploadVideo = tiltUploadService instanceof TiltUploadVideoService;
    }

    @Override
    public Runnable startRunnableAfterVideoCreated(final File outputVideo, CameraParameters cameraParameters) {
        this.cameraParameters = cameraParameters;
        this.createCameraData();
        this.executePreRunnableRequest();
        manipulateVideo(outputVideo);
        return null;
    }

    private void createCameraData()
    {
        // Copies the shared extra data so the per-image keys added below never change the map
        // passed to initHandler.
        HashMap extraDataOperation = new HashMap<>();
        extraDataOperation.putAll(this.extraData);
        extraDataOperation.put("image_number", this.tiltNum);
        extraDataOperation.put("version", this.version);
        GenerateDataForRequest cameraDataBuilder = null;

        // Passes null as the image data, so the record holds only metadata: sensor angles and
        // light, preview, video and picture sizes, field of view and sensor size.
        cameraDataBuilder = new GenerateDataForRequest()
                .setCompress(compress)
                .setIsFocus(true)
                .getSensorData(
                        SensorManager.getinstance().getYaw(),
                        SensorManager.getinstance().getPitch(),
                        SensorManager.getinstance().getRoll(),
                        SensorManager.getinstance().getLight())
                .setExtraData(extraDataOperation)
                .setBottomCropHeight(cameraParameters.getBottomCropHeight())
                .setCaptureTimer(dateFormatGmt.format(new Date()))
                .generateData(
                        null, cameraParameters.getPreviewWidth(),
                        cameraParameters.getPreviewHeight(),
                        cameraParameters.getMaxVideoSize().width,
                        cameraParameters.getMaxVideoSize().height,
                        cameraParameters.getRotation(),
                        cameraParameters.getFocalLength(),cameraParameters.getHorizontalAngle(),cameraParameters.getVerticalAngle(),
                        cameraParameters.getPreviewFormat(),
                        cameraParameters.getOriginalHorizontalView(),
                        cameraParameters.getMaxPictureSize().width,
                        cameraParameters.getMaxPictureSize().height,
                        cameraParameters.getMaxPictureSizeRatio(),
                        cameraParameters.getSensorSizeWidth(),
                        cameraParameters.getSensorSizeHeight(),
                        cameraParameters.getSensorSizeRatio(),
                        0)
                .setCropOriginPoint(cropArea);
        // Each call appends one record to the inherited list, so calling it twice would add a
        // duplicate.
        this.cameraDataArrayList.add(cameraDataBuilder.build());
    }

    private void manipulateVideo(final File outputVideo) {
        // Each step starts only from the previous step's callback, so cropping waits for ffmpeg to
        // load, extraction waits for the cropped file, and upload waits for extraction.
        ffmpegVideoWrapper = new FfmpegVideoWrapper(this.context, new ListenerToLoadingFFMpeg() {
            @Override
            public void onSuccessLoadingFFMpeg() {
                // Crops to the same cropArea whose origin was written into the metadata record.
                ffmpegVideoWrapper.cropVideoByRect (
                        outputVideo,
                        cropArea,
                        new ListenToFinishCreatVideo() {
                            @Override
                            public void onFinishExecute(File croppedVideo) {
                                ffmpegVideoWrapper.extractImagesFromVideo(croppedVideo,
                                        new ListenToFinishCreatVideo() {
                                            @Override
                                            public void onFinishExecute(File output) {
                                                startUpload();
                                            }
                                        });
                            }
                        });
            }
        });
    }

    @Override
    public CamcorderProfile getVideoProfile() {
        return null;
    }

    @Override
    public IFrameListener getFrameListener() {
        return null;
    }

    @Override
    public Runnable onInstructionFinish() {
        return null;
    }

    @Override
    public void reset() {

    }
    public void setVerifyCameraData(CameraData verifyCameraData) {
        this.verifyCameraData = verifyCameraData;
    }
}
