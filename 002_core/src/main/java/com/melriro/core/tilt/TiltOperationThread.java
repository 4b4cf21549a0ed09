/*
 * Runs as an Orchestrator2 task that turns one raw YUV camera frame into a cropped JPEG and hands
 * it to the afterOperation callback as a CameraData, along with sensor readings and camera
 * parameters. In run, compressToJpeg is evaluated inside the builder chain. It crops, may rotate
 * and may write the JPEG to the cache directory, and it also sets the bottomCrop and cropArea
 * fields that the chain reads straight after. Once the builder is built, run calls onFinish and
 * then taskComplete.complete, in that order.
 */
package com.melriro.core.tilt;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.melriro.core.CameraData;
import com.melriro.core.CameraParameters;
import com.melriro.core.CropArea;
import com.melriro.core.GenerateDataForRequest;
import com.melriro.core.IEditBitmapAction;
import com.melriro.core.Orchestrator2;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.CurrptedImageLogglyException;
import com.melriro.core.logs.loggly.exceptions.LogglyGeneralException;
import com.melriro.core.sensor.SensorManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

public class TiltOperationThread implements Orchestrator2.IOrchestratorTask{
    private CameraParameters cameraParameters;
    private byte[] data;
    /**
     * JPEG quality, passed both to the request builder and to YuvImage.compressToJpeg, which takes
     * 0 to 100.
     */
    private int compress;
    /**
     * Index of this frame in the tilt sequence; it feeds the image_number entry, the task name and
     * the cached file name.
     */
    private int tiltNum;
    private String version;
    private String captureTime;
    private Context context;
    private FileOutputStream outFile;
    private afterOperation afterOperation;
    private IEditBitmapAction cropType =null;
    /**
     * "area" selects the caller's cropArea; any other value selects a square crop. A null value
     * throws inside compressToJpeg's try block, which then returns null.
     */
    private String cropMode =null;
    /**
     * Input in area mode, but replaced in square mode; run then sends whichever value is left
     * through setCropOriginPoint.
     */
    private CropArea cropArea;
    /**
     * Set by compressToJpeg to the x offset of the crop rectangle.
     */
    private int bottomCrop;
    private HashMap<String, Object> extraData;
    private boolean isTiltUploadVideo;
    private int numberOfImages;
    private String format = null;



    /**
     * Only stores its arguments; the image work happens in run.
     */
    public TiltOperationThread(CameraParameters cameraParameters, byte[] data, int compress, int tiltNum, String version, String captureTime, Context context, afterOperation afterOperation,  String cropMode, CropArea cropArea, HashMap<String, Object> extraData, int numberOfImages, boolean isTiltUploadVideo) {
        this.cameraParameters = cameraParameters;
        this.data = data;
        this.compress = compress;
        this.tiltNum = tiltNum;
        this.version = version;
        this.captureTime = captureTime;
        this.context =context;
        this.afterOperation =afterOperation;
        this.cropMode =cropMode;
        this.cropArea= cropArea;
        this.extraData= extraData;
        this.numberOfImages= numberOfImages;
        this.isTiltUploadVideo = isTiltUploadVideo;
    }

    @Override
    public void run(Orchestrator2.IOnOrchestratorTaskComplete taskComplete) {
        // Copies extraData so the per-frame image_number and version keys never land in the
        // caller's shared map.
        HashMap<String, Object> extraDataOperation =new HashMap<>();
        extraDataOperation.putAll(extraData);
        extraDataOperation.put("image_number",tiltNum);
        extraDataOperation.put("version", version);
        GenerateDataForRequest cameraDataBuilder = null;
        try {
            // compressToJpeg runs inside generateData's arguments and sets bottomCrop and
            // cropArea, so setBottomCropHeight and setCropOriginPoint come after it.
            cameraDataBuilder = new GenerateDataForRequest().setCompress(compress)
                .setIsFocus(true)
                .getSensorData(SensorManager.getinstance().getYaw(), SensorManager.getinstance().getPitch(), SensorManager.getinstance().getRoll(), SensorManager.getinstance().getLight())
                .setExtraData(extraDataOperation)
                .setCaptureTimer(captureTime)
                .generateData(compressToJpeg(data, cameraParameters.getPreviewFormat(), cameraParameters.getPictureWidth(), cameraParameters.getPictureHeight(), compress, cameraParameters.getBottomCropHeight(),cameraParameters.getRotation()), cameraParameters.getPreviewWidth(), cameraParameters.getPreviewHeight(), cameraParameters.getPreviewWidth(), cameraParameters.getPreviewHeight(), cameraParameters.getRotation(), cameraParameters.getFocalLength(), cameraParameters.getHorizontalAngle(), cameraParameters.getVerticalAngle(),cameraParameters.getPreviewFormat(),cameraParameters.getOriginalHorizontalView(),cameraParameters.getMaxPictureSize().width,  cameraParameters.getMaxPictureSize().height,cameraParameters.getMaxPictureSizeRatio(), cameraParameters.getSensorSizeWidth(), cameraParameters.getSensorSizeHeight(), cameraParameters.getSensorSizeRatio(), 0.0f)
                .setBottomCropHeight(bottomCrop)
                .setCropOriginPoint(cropArea);

        } catch (CurrptedImageLogglyException e) {
            Logger.d("VolleyErrorListener", e.getMessage(), e);

        }
        // build runs before onFinish so the callback gets a finished CameraData, and complete is
        // called last so the orchestrator moves on only after the callback returns.
        CameraData cameraData =cameraDataBuilder.build();
        afterOperation.onFinish(cameraData);
        taskComplete.complete();
    }

    @Override
    public void cancel() {

    }

    @Override
    public String getName() {
        // For example, tiltNum 7 gives "Tilt-Operation-7".
        return "Tilt-Operation-"+tiltNum;
    }

    /**
     * Callback that receives the packaged frame; run calls it on the orchestrator's thread.
     */
    public interface afterOperation {

        void onFinish(final CameraData cameraData);
    }

    /**
     * Returns JPEG bytes, or null on any failure. In "area" mode the
     * crop is cropArea; otherwise a square of side height starting bottomCropHeight pixels in on
     * x.
     */
    private byte[] compressToJpeg(byte[] data, int format, int width, int height, int compress, int bottomCropHeight, int displayOrientation ) throws CurrptedImageLogglyException {
        try {
            Log.i("TILT", "crop time for image - start operation: " + new Date().toString());
            YuvImage yuv;
            yuv  = new YuvImage( data, format, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Rect rect;
            // Example: origin (10,20) with width 100 and height 50 gives Rect(10,20,110,70) and
            // bottomCrop 10.
            if(cropMode.equals("area")) {
                rect = new Rect(cropArea.origin_X, cropArea.origin_Y, cropArea.origin_X+cropArea.width, cropArea.origin_Y+cropArea.height);
                bottomCrop = cropArea.origin_X;
            }
            else {
                // Crops a height-by-height square shifted right by bottomCropHeight; with height
                // 480 and offset 80 that is Rect(80,0,560,480). cropArea is rebuilt to match so
                // the request reports the same crop.
                rect = new Rect(bottomCropHeight, 0, height + bottomCropHeight, height);
                cropArea =new CropArea(bottomCropHeight, 0, height,height);
                bottomCrop = bottomCropHeight;
            }
            // At 270 degrees the whole frame is turned 180 degrees before compression. The rect
            // computed above is still applied to the turned buffer.
            if(displayOrientation==270) {
                byte[] imageByteRotate =rotateYUV420Degree180(data,width,height);
                yuv = new YuvImage( imageByteRotate, format, width, height, null);
            }

            yuv.compressToJpeg(rect, compress, out);
            byte[] image = out.toByteArray();
            // Called before returning so the cached copy matches the bytes sent; saveImageToFile
            // swallows its own errors, so a failed write does not lose the image.
            saveImageToFile(image);
            Log.i("TILT", "crop time for image - end operation: " + new Date().toString());
            return image;
        } catch (Exception e) {
            Logger.e("TiltOperationHandler", "OperationThread compressToJpegAndBase64 error",new LogglyGeneralException(e));
            return null;
        }
    }
    private void saveImageToFile(byte[] imageByte) {
        // Frames are written to disk only when the video upload mode is on.
        if (isTiltUploadVideo) {
            try {
                File picDir = context.getCacheDir();
                picDir = new File(picDir.getPath() + "/tilt");
                if (!picDir.exists()) {
                    picDir.mkdirs();
                }

                // Zero-pads to three digits, so tiltNum 7 gives "tilt-007.jpg". If the file
                // already exists, createNewFile leaves it and FileOutputStream truncates it, so it
                // is overwritten.
                String tiltNumberString = String.format("%03d", tiltNum);
                String fileName = "tilt-" + tiltNumberString + ".jpg";

                File file = new File(picDir, fileName);
                file.createNewFile();
                outFile = new FileOutputStream(file);
                outFile.write(imageByte);
                outFile.flush();
                outFile.close();

                outFile = null;
                imageByte = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reverses the luma plane byte by byte, then walks the interleaved chroma plane from the end
     * two bytes at a time, keeping each pair's order so U/V positions are preserved. It expects
     * width*height*3/2 bytes.
     */
    private static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        int count = 0;
        for (i = imageWidth * imageHeight - 1; i >= 0; i--) {
            yuv[count] = data[i];
            count++;
        }
        // Rotate the U and V color components
        i = imageWidth * imageHeight * 3 / 2 - 1;
        // Example with width 4 and height 2: chroma occupies indexes 8 to 11, so i=11 copies
        // data[10],data[11] and i=9 copies data[8],data[9].
        for (i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth
                * imageHeight; i -= 2) {
            yuv[count++] = data[i - 1];
            yuv[count++] = data[i];
        }
        return yuv;
    }
}
