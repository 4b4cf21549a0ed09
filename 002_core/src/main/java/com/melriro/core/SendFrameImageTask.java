/*
 * Turns one camera preview frame into a JPEG and uploads it as a multipart request. action starts
 * a worker thread that wraps the preview bytes in a YuvImage. The edit action may then crop and
 * rotate the raw bytes directly. Otherwise the full frame is compressed and the edit action may
 * rework the decoded bitmap. output stores the final bytes in input and queues a
 * VerificationMultiPartRequest that reports results and errors to the server callback. input must
 * be set before action is called.
 */
package com.melriro.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;

import java.io.ByteArrayOutputStream;

public class SendFrameImageTask extends SendImageTask<CameraData, IEditBitmapAction, byte[]>  {
    private static final String TAG = "SendFrameImageTask";
    private IServerCallback iServerCallback;
    private String url;


    public SendFrameImageTask(String url) {
        super();
        this.url = url;
    }

    @Override
    public void action(final IEditBitmapAction editBitmapAction,
                       final IBitmapListener listener,
                       final IServerCallback iServerCallback) {
        // Kept in a field because output, which builds the request callbacks, reads it instead of
        // receiving it.
        this.iServerCallback = iServerCallback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] image = null;
                    if (input.image_data != null && input.image_data.length > 0) {

                        YuvImage yuv = new YuvImage(input.image_data, input.previewFormat, input.previewWidth, input.previewHeight, null);

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        if (editBitmapAction != null) {
                            image = editBitmapAction.cropAndRotateImage(
                                    input.image_data,
                                    input.previewFormat,
                                    input.previewHeight,
                                    input.previewWidth,
                                    input.compress,
                                    input.bottomCropHeight,
                                    input.displayOrientation,
                                    yuv,
                                    out)
                            ;

                            // A non-null result is the final image, so input is updated to
                            // describe the cropped frame, with picture size set to the preview
                            // size and no bottom crop, and the fallback below is skipped.
                            if (image != null) {
                                input.pictureHeight = input.previewHeight;
                                input.pictureWidth = input.previewWidth;
                                input.bottomCropHeight = 0;
                                listener.rectAfterCrop(editBitmapAction.getCropRect());
                                output(image);
                                return;
                            }
                        }

                        // RectF.round gives an integer Rect over the whole frame, so a 1280x720
                        // preview gives Rect(0, 0, 1280, 720), compressed at quality
                        // input.compress.
                        RectF rectF = new RectF(0, 0, input.previewWidth, input.previewHeight);
                        Rect rect = new Rect();
                        rectF.round(rect);
                        yuv.compressToJpeg(rect, input.compress, out);
                        image = out.toByteArray();

                        // Second path for the edit action: it edits the JPEG as a bitmap, which is
                        // compressed again, and its extra data and new rotation replace those in
                        // input.
                        if (editBitmapAction != null) {
                            Log.i(TAG, "input.displayOrientation" + input.displayOrientation + "editBitmapAction"  + editBitmapAction.toString());
                            Bitmap bitmap = editBitmapAction.editDataImage(image, input, input.displayOrientation);
                            input.extraData = editBitmapAction.getExtraData();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, input.compress, stream);
                            image = stream.toByteArray();
                            input.displayOrientation = editBitmapAction.getNewRotation();

                            // The bounding box covers the whole edited bitmap, so a 480x640 result
                            // gives bbox_1 and bbox_2 "0", bbox_3 480 and bbox_4 640.
                            input.extraData.put("bbox_1", "0");
                            input.extraData.put("bbox_2", "0");
                            input.extraData.put("bbox_3", bitmap.getWidth());
                            input.extraData.put("bbox_4", bitmap.getHeight());
                            listener.rectAfterCrop(editBitmapAction.getCropRect());
                            bitmap = null;
                        }

                        output(image);
                        image = null;
                        System.gc();
                    } else {
                        iServerCallback.onError(new VolleyError("image is empty"));
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Logger.e(TAG, "Out of memory", e);
                    iServerCallback.onError(new VolleyError(e));
                }
            }
        }).start();
    }

    @Override
    public void output(byte[] image) {
        BitmapFactory.decodeByteArray(image, 0, image.length);
        // input now holds the JPEG bytes in place of the raw preview data, and the request is
        // built from input.
        input.image_data = image;
        // Stored in the inherited request field; the URL is the current base URL from Preferences
        // followed by the path given to the constructor.
        request = new VerificationMultiPartRequest(
                    Preferences.getInstance().getBaseUrl()+url,
                    UserIdentificationService.getInstance().getCurrentUserId(),
                    input,
                    new Response.Listener<BaseAction[]>() {
                        @Override
                        public void onResponse(BaseAction[] response) {
                            iServerCallback.onServerGoodResults(response);
                            Log.i("sendFrameImageTask","freeFrameQueue");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            iServerCallback.onError(error);
                        }
                    },
                    NextActionResponse.class);


            VolleyHelper.getRequestQueue().add(request);
    }
}
