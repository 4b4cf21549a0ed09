/*
 * Uploads one image of a tilt session in the same two-step chain as the parent and reports
 * completion only through a shared latch. Before sending, output tags the input with the next tilt
 * image number. Every outcome counts the latch down: first-request failure, second-request success
 * and second-request failure. That lets a waiting thread go on after all expected uploads finish,
 * whether or not they succeeded. The task listener is not called on any of these paths.
 */
package com.melriro.core.draft.send_image;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.BaseRequest;
import com.melriro.core.CameraData;
import com.melriro.core.GlassesonPersisteInputResponse;
import com.melriro.core.ISendImageTaskListener;
import com.melriro.core.Orchestrator2;
import com.melriro.core.RequestBuilder;
import com.melriro.core.SoundManager;
import com.melriro.core.TiltSessionManager;
import com.melriro.core.UserIdentificationService;
import com.melriro.core.VolleyErrorListener;
import com.melriro.core.VolleyHelper;

import java.util.concurrent.CountDownLatch;

public class SendHighResImageTaskWithTilt extends SendHighResImageTask {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Shared with the caller, which sizes it to the number of images it waits for; this task only
     * counts it down.
     */
    private CountDownLatch countDownLatch;

    protected SendHighResImageTaskWithTilt(ISendImageTaskListener listener, Context context, Orchestrator2 orchestrator, SoundManager soundManager, CountDownLatch countDownLatch) {
        super(listener, context, orchestrator, soundManager);
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void output(final byte[] image) {

        input.image_data = image;

        // Post-increment of the shared static counter: with imageId at 0, this image gets 0 and
        // the next one gets 1.
        input.extraData.put("image_number", TiltSessionManager.imageId++);

        VolleyHelper.getRequestQueue(context).add(
                generateRequestFromReflaction(properties.getMultipartRequestClass(), UserIdentificationService.getInstance().getCurrentUserId(), preferences.getBaseUrl(), input,
            new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    GlassesonPersisteInputResponse baseResponse = (GlassesonPersisteInputResponse)response;

                    Log.i(TAG, "get id start second action");
                    // Unlike the parent, the second request body carries the current user id as
                    // well as the persisted id.
                    BaseRequest secondRequest = new RequestBuilder()
                            .setUrl(preferences.getBaseUrl(), properties.getUrl())
                            .setMethod(Request.Method.POST)
                            .setUserId(UserIdentificationService.getInstance().getCurrentUserId())
                            .setResponseClass(properties.getResponseClass())
                            .setBody(properties.getRequestClass(), baseResponse.getId(), UserIdentificationService.getInstance().getCurrentUserId())
                            .setListener(new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    Log.i("WorkerAfterPic", "send task countDownLatch" + countDownLatch.getCount());
                                    // Result content is ignored; getting any response is enough to
                                    // mark this upload as done.
                                    countDownLatch.countDown();
                                }
                            })
                            .setErrorListener(new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    new VolleyErrorListener(context).onErrorResponse(error);
                                    Log.d(TAG, error.toString());
                                    Log.i("WorkerAfterPic", "send task countDownLatch" + countDownLatch.getCount());
                                    countDownLatch.countDown();
                                }
                            })
                            .build();
                    VolleyHelper.getRequestQueue(context).add(secondRequest);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    new VolleyErrorListener(context).onErrorResponse(error);
                    // A failed first request also counts down, so one failure never leaves the
                    // waiting thread blocked.
                    countDownLatch.countDown();
                }
            }));

    }
}
