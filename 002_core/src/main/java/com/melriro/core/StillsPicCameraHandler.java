/*
 * Captures one still picture and uploads it as a single frame. The frame listener builds a
 * CameraData from the picture bytes, the camera parameters, the sensor readings and a centred
 * square crop. A worker thread then edits the bitmap with cropType, stamps the bounding box,
 * re-encodes it as JPEG at the compress quality and uploads it through TiltFrameUploadService.
 * reset does nothing and onInstructionFinish returns null, so this handler takes no part in
 * instruction flow.
 */
package com.melriro.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.melriro.core.config.Preferences;
import com.melriro.core.sensor.SensorManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

class StillsPicCameraHandler implements ICameraHandler {

    private final Activity activity;
    private final IEditBitmapAction cropType;
    private final int compress;
    private final String url_request;
    /**
     * Shared with the caller and written on every frame, so the same map instance carries
     * image_number and version.
     */
    private final HashMap<String, Object> extraData;
    private byte[] image;

    public StillsPicCameraHandler(Activity activity, IEditBitmapAction cropType, int compress, String url_request, HashMap<String, Object> extraData) {

        this.activity = activity;
        this.cropType = cropType;
        this.compress = compress;
        this.url_request = url_request;
        this.extraData = extraData;
    }

    @Override
    public void reset() {
    }

    @Override
    public Runnable onInstructionFinish() {
        return null;
    }

    private IFrameListener frameListener = new IFrameListener() {

        @Override
        public void onCameraDataRead(byte[] data, Camera camera, CameraParameters params) {
            Log.i("sendFrameImageTask", "SendFrameQueue.getInstance().runIfPossible");
            int pictureSizeWidth = params.getPictureWidth();
            int pictureSizeHeight = params.getPictureHeight();
            // offset that centers a square of side pictureSizeHeight inside the picture
            int bottomCropHeight = (pictureSizeWidth - pictureSizeHeight) / 2;
            // For a 1920 by 1080 picture the offset is 420, giving the square from 420 to 1500
            // horizontally and 0 to 1080 vertically; if the picture is taller than wide the offset
            // is negative.
            Rect cropOriginPoint = new Rect(bottomCropHeight, 0, pictureSizeHeight + bottomCropHeight, pictureSizeHeight);
            // Receives the same offset, with the side length in place of the Rect's right and
            // bottom edges.
            CropArea cropArea = new CropArea(bottomCropHeight, 0, pictureSizeHeight, pictureSizeHeight);

            GenerateDataForRequest cameraDataBuilder = new GenerateDataForRequest().setCompress(compress).setBottomCropHeight(bottomCropHeight).setIsFocus(true).getSensorData(SensorManager.getinstance().getYaw(), SensorManager.getinstance().getPitch(), SensorManager.getinstance().getRoll(), SensorManager.getinstance().getLight()).setCropOriginPoint(cropArea).generateDataWithCameraDataBuilder(data, params);
            // A single still, so the image number is always 0.
            extraData.put("image_number", 0);
            extraData.put("version", Preferences.getInstance().getVersion());
            cameraDataBuilder.setExtraData(extraData);
            final CameraData cameraData = cameraDataBuilder.build();
            // Cropping and encoding run on a new thread, and the upload runs on that same thread
            // once they finish.
            cropAndRotateImage(cameraData, new Runnable() {
                @Override
                public void run() {
                    ArrayList<CameraData> cameraDatas = new ArrayList<CameraData>();
                    cameraDatas.add(cameraData);
                    // Uploads the one-element list to the full request URL.
                    new TiltFrameUploadService().run(cameraDatas, 0, 1, url_request, activity, 1);
                }
            });
        }
    };

    private void cropAndRotateImage(final CameraData cameraData, final Runnable afterImageCrop) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                    bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                    Bitmap bitmap = null;
                    int rotation = MobileOrientationService.getFrontRotation() == 0 ? cameraData.displayOrientation : MobileOrientationService.getFrontRotation();

                    // The edit uses the original display orientation, which is then replaced by
                    // the rotation the edit produced so the upload describes the edited image.
                    bitmap = cropType.editDataImage(cameraData.image_data, cameraData, cameraData.displayOrientation);
                    cameraData.displayOrientation = cropType.getNewRotation();
                    // Preview dimensions are overwritten with the edited bitmap's size.
                    cameraData.previewWidth = bitmap.getWidth();
                    cameraData.previewHeight = bitmap.getHeight();
                    // The bounding box covers the whole picture: two string zeros, then the
                    // picture width and height.
                    cameraData.extraData.put("bbox_1", "0");
                    cameraData.extraData.put("bbox_2", "0");
                    cameraData.extraData.put("bbox_3", cameraData.pictureWidth);
                    cameraData.extraData.put("bbox_4", cameraData.pictureHeight);


                    ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                    // Bitmap.compress takes a quality from 0 to 100; image_data is replaced by the
                    // JPEG bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, cameraData.compress, outStr);
                    cameraData.image_data = outStr.toByteArray();

                    // Recycled only after compression, since the JPEG bytes have been copied out
                    // by then.
                    bitmap.recycle();
                    afterImageCrop.run();

                } catch (OutOfMemoryError o) {
                    Log.e("StillsHandler", "Out of memory" +
                            "picture size" + cameraData.pictureWidth + " " + cameraData.pictureHeight + " scaleSize: "+1, o);
                    System.gc();
                }
            }
        }).start();
    }

    @Override
    public IFrameListener getFrameListener() {
        return frameListener;
    }
}
