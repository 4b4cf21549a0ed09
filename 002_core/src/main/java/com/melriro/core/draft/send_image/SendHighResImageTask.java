/*
 * Turns a camera frame into a JPEG and uploads it in two chained requests. action runs on a worker
 * thread: it decodes or edits the frame, writes the new size, orientation and bounding box back
 * into the shared input, compresses the bitmap and then calls output. output puts the JPEG bytes
 * into the input and sends a multipart request. The id that comes back goes into a second POST,
 * whose result or error goes to the task listener. input must be called before action, because
 * every step reads and changes the same input object.
 */
package com.melriro.core.draft.send_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.BaseRequest;
import com.melriro.core.BaseResponse;
import com.melriro.core.CameraData;
import com.melriro.core.GlassesonPersisteInputResponse;
import com.melriro.core.IEditBitmapAction;
import com.melriro.core.IGlassesOnErrors;
import com.melriro.core.ISendImageTaskListener;
import com.melriro.core.MobileOrientationService;
import com.melriro.core.Orchestrator2;
import com.melriro.core.RequestBuilder;
import com.melriro.core.SendImageTask;
import com.melriro.core.SoundManager;
import com.melriro.core.TimerTest;
import com.melriro.core.UserIdentificationService;
import com.melriro.core.VolleyErrorListener;
import com.melriro.core.VolleyHelper;

import java.io.ByteArrayOutputStream;

public class SendHighResImageTask extends SendImageTask<CameraData,IEditBitmapAction,byte[]> {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Current decode sample factor. It is shared across out-of-memory retries, so it keeps growing
     * as long as retries go on.
     */
    private int scaleSize = 1;
    private IEditBitmapAction editBitmapAction;
    private Bitmap bitmap_tmp;

    public SendHighResImageTask() {}

    protected SendHighResImageTask(ISendImageTaskListener listener, Context context, Orchestrator2 orchestrator,SoundManager soundManager) {
        super(listener, context, orchestrator,soundManager);
    }


    /**
     * Runs the work on a new thread on each call, including each retry, so the caller returns at
     * once and the listener callbacks arrive later on other threads.
     */
    @Override
    public void action(final IEditBitmapAction editBitmapAction, final int inSampleSize) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scaleSize = inSampleSize;

                            byte[] image;
                            Bitmap bitmap;
                            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                            // RGB_565 stores two bytes per pixel instead of four, which halves
                            // decode memory at the cost of the alpha channel and some colour
                            // depth.
                            bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                            bitmapFactoryOptions.inSampleSize = scaleSize;

                            if (editBitmapAction != null) {
                                // A non-zero front rotation from the orientation service overrides
                                // the orientation the frame was captured with; a zero reading
                                // keeps the captured value.
                                input.displayOrientation = MobileOrientationService.getFrontRotation() == 0 ? input.displayOrientation : MobileOrientationService.getFrontRotation();
                                bitmap = (editBitmapAction.editDataImage(input.image_data, input, input.displayOrientation));
                                // The edit action can rotate the image, so its reported rotation
                                // and extra data replace those in the input before anything
                                // further is sent.
                                input.displayOrientation = editBitmapAction.getNewRotation();
                                input.extraData = editBitmapAction.getExtraData();

                                // The preview size is overwritten with the edited bitmap's size,
                                // so later steps see the cropped dimensions and not the camera's.
                                input.previewWidth = bitmap.getWidth();
                                input.previewHeight = bitmap.getHeight();

                                // The bounding box spans the whole edited bitmap; a 1080x1080
                                // square crop gives 0, 0, 1080, 1080.
                                input.extraData.put("bbox_1", "0");
                                input.extraData.put("bbox_2", "0");
                                input.extraData.put("bbox_3", input.previewWidth);
                                input.extraData.put("bbox_4", input.previewHeight);
                            } else {
                                // Only this branch uses the sample size and RGB_565 options; the
                                // edit action branch decodes by its own means.
                                bitmap = BitmapFactory.decodeByteArray(input.image_data, 0, input.image_data.length, bitmapFactoryOptions);
                            }

                            // input.compress is passed as the JPEG quality, which Bitmap.compress
                            // takes in the range 0 to 100.
                            image = compressToByteArray(bitmap, input.compress);
                            // The pixels are no longer needed once the JPEG bytes exist, so the
                            // bitmap is recycled before the network work starts.
                            bitmap.recycle();

                            // Scales the recorded picture size to match the sample factor before
                            // output sends the input.
                            reCalcFullScreenResolutionByScale(scaleSize);
                            output(image);

                        } catch (OutOfMemoryError e) {
                            // Any OutOfMemoryError in decoding, editing or compressing lands here.
                            Log.e(TAG, "Out of memory" + "picture size" + input.pictureWidth + " " + input.pictureHeight + " scaleSize: " + scaleSize, e);
                            System.gc();
                            // Each retry raises the sample factor by 3 and starts a fresh thread:
                            // 1 becomes 4, then 7, then 10. No retry limit appears in this method.
                            action(editBitmapAction, scaleSize += 3);
                        }
                    }
                }
        ).start();
    }

    /**
     * Integer division by the sample factor; with a factor of 4, a 4000x3000 picture is recorded
     * as 1000x750. A factor of 1 leaves the size unchanged.
     */
    private void reCalcFullScreenResolutionByScale(int scaleSize) {
        if (scaleSize == 1){
            return;
        }
        input.pictureWidth = input.pictureWidth / scaleSize;
        input.pictureHeight = input.pictureHeight / scaleSize;
    }

    /**
     * Must run after action has put the final size, orientation and extra data into the input,
     * because the first request is built from that input.
     */
    @Override
    public void output(byte[] image) {

        input.image_data = image;

        // The second request needs the id returned by the first. A failure in either step goes to
        // the shared error listener and then to the task listener.
        VolleyHelper.getRequestQueue(context).add(
                generateRequestFromReflaction(properties.getMultipartRequestClass(), UserIdentificationService.getInstance().getCurrentUserId(), preferences.getBaseUrl(), input,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                TimerTest.getInstance().printTime(TAG + " onResponse");
                                // The first response is cast to the persisted-input type, which
                                // supplies the id the second request needs.
                                GlassesonPersisteInputResponse baseResponse = (GlassesonPersisteInputResponse)response;

                                Log.i(TAG, "get id start second action");
                                // The second POST goes to the properties' own url and carries only
                                // the persisted id in its body, built through the properties'
                                // request class.
                                BaseRequest secondRequest = new RequestBuilder()
                                        .setUrl(preferences.getBaseUrl(), properties.getUrl())
                                        .setMethod(Request.Method.POST)
                                        .setUserId(UserIdentificationService.getInstance().getCurrentUserId())
                                        .setResponseClass(properties.getResponseClass())
                                        .setBody(properties.getRequestClass(), baseResponse.getId())
                                        .setListener(new Response.Listener() {
                                            @Override
                                            public void onResponse(Object response) {
                                                BaseResponse glassesonBaseResponse = (BaseResponse)response;
                                                // The response supplies its own error class, which
                                                // reads error_type and error_msg; only the none type
                                                // counts as success.
                                                IGlassesOnErrors glassesOnError = glassesonBaseResponse.getGlassesOnErrorClass();
                                                glassesOnError.setValue(glassesonBaseResponse.error_type,glassesonBaseResponse.error_msg);
                                                if ( glassesOnError.isNoneType() ) {
                                                    listener.onServerGoodResults(glassesonBaseResponse.getResults());
                                                }
                                                else{
                                                    Log.e(TAG, glassesonBaseResponse.error_msg);
                                                    // Server-reported errors reach the listener with a
                                                    // null argument, transport failures with the error.
                                                    listener.onError(null);
                                                }
                                            }
                                        })
                                        .setErrorListener(new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                new VolleyErrorListener(context).onErrorResponse(error);
                                                Log.e(TAG, error.toString());
                                                listener.onError(error);
                                            }
                                        })
                                        .build();

                                VolleyHelper.getRequestQueue(context).add(secondRequest);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                new VolleyErrorListener(context).onErrorResponse(error);
                                listener.onError(error);
                            }
                        })
        );



    }


    /**
     * Writes the whole bitmap into an in-memory stream, so the returned array holds the full JPEG.
     */
    public byte[] compressToByteArray(Bitmap image, int compressionQuality) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, compressionQuality,byteArrayBitmapStream);
        return byteArrayBitmapStream.toByteArray();
    }

}
