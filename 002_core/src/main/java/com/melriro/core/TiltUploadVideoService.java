/*
 * Builds a video from stored tilt images through an ffmpeg wrapper and uploads it with camera
 * data, one series at a time, with the server deciding whether to continue. run stores its inputs
 * and calls initVideoService, which loads ffmpeg, builds the first video and starts runRequest(1).
 * Each runRequest queues a TiltVideoRequest. A response carrying SendNextSeriesMultitiltAction
 * advances tiltCurrentIndex, builds the next video and calls runRequest with the next series
 * number; any other response hands the returned actions to NextActionService. The fields
 * videoFileToSend and tiltCurrentIndex carry state between these asynchronous steps, so
 * videoFileToSend must be set before runRequest builds the request from it.
 */
package com.melriro.core;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.LogglyTiltException;
import com.melriro.core.tilt.ITiltUploadService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class  TiltUploadVideoService implements ITiltUploadService {

    private static final String TAG = TiltUploadVideoService.class.getSimpleName();
    private FfmpegVideoWrapper videoService;

    /**
     * Holds the most recently built video; each finished build sets it, and it is read when the
     * next request is constructed.
     */
    File videoFileToSend;
    private int tilt_num_times;
    /**
     * Series index, starting at the value given to run and raised by one for each next-series
     * action; it is passed to both the video build and the request.
     */
    private int tiltCurrentIndex;
    /**
     * Set true only once the first video has finished building, so a call to initVideoService
     * before that point would create another wrapper.
     */
    private boolean ffmpegLoaded = false;
    /**
     * Set true on any upload error; nothing in this class sets it back to false.
     */
    private boolean isInTiltError = false;
    private ArrayList<CameraData> cameraDataArrayList;
    private String url;
    private Context context;
    private SimpleDateFormat dateFormatGmt;
    private long videoRequestSize;
    /**
     * Kept in a field so the error listener can report the size of the multipart body it sent.
     */
    private TiltVideoRequest videoRequest;

    @Override
    public void run(ArrayList<CameraData> cameraDataArrayList, int tiltCurrentIndex, int tilt_num_times, String url,
                    Context context, int maxSeries) {

        this.cameraDataArrayList = cameraDataArrayList;
        this.tiltCurrentIndex = tiltCurrentIndex;
        this.tilt_num_times = tilt_num_times;
        this.url = url;
        this.context = context;

        // Timestamps are formatted in UTC with milliseconds, e.g. "2000-01-01 12:00:00.000".
        dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        initVideoService();
    }

    @Override
    public boolean isInTiltError() {
        return isInTiltError;
    }


    void initVideoService() {
        MixPanelBuilder.getInstance(context).trackEvent("system mobile tilt load ffmpeg", "tilt",
                MixpanelEvent.system, MixpanelCategory.serenity);

        // The ffmpeg load and first build happen only while no video has completed, so the first
        // series is not started twice from here.
        if (!ffmpegLoaded) {
            videoService = new FfmpegVideoWrapper(context, new ListenerToLoadingFFMpeg() {
                @Override
                public void onSuccessLoadingFFMpeg() {

                    MixPanelBuilder.getInstance(context).trackEvent(
                            "system mobile tilt series 1 start preparing video", "tilt", MixpanelEvent.system, MixpanelCategory.serenity);

                    // The first video is built from the index passed to run; its completion
                    // callback starts the upload chain.
                    videoService.createVideoFromInnerFilesImages(tiltCurrentIndex, tilt_num_times,
                            new ListenToFinishCreatVideo() {
                                @Override
                                public void onFinishExecute(File fileVideo) {

                                    videoFileToSend = fileVideo;

                                    ffmpegLoaded = true;

                                    MixPanelBuilder.getInstance(context).trackEvent(
                                            "system mobile tilt series 1 finish preparing video", "tilt", MixpanelEvent.system, MixpanelCategory.serenity);


                                    // Series numbers are 1-based and used only in event names and
                                    // error extra data; the image range comes from
                                    // tiltCurrentIndex.
                                    runRequest(1);
                                }
                            });
                }
            });
        }
    }

    private void runRequest(final int seriesIndex) {
        MixPanelBuilder.getInstance(context).trackEvent(
                "system mobile tilt series " + seriesIndex + " start upload", "tilt", MixpanelEvent.system, MixpanelCategory.serenity);

        // Captured before the request exists, so the logged error duration covers the whole
        // request, including queueing.
        final long mRequestStartTime = System.currentTimeMillis();

        videoRequest = new TiltVideoRequest(cameraDataArrayList, url,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        long mRequestEndTime = System.currentTimeMillis();
                        Logger.e(TAG, "runTiltVideoRequest onErrorResponse total request time from start until receive error:" +
                                (mRequestEndTime - mRequestStartTime) + ", request size:" + videoRequest.getMultipartEntity().getContentLength(), new LogglyTiltException(url, error));
                        // The flag is raised even in lab mode, where the user-facing error
                        // handling below is skipped.
                        isInTiltError = true;

                        if (!Preferences.getInstance().isLab()) {
                            // The reset, sound and error view run only after the progress service
                            // finishes, through the runnable it is given.
                            TiltPercentagesService.get().finishRapidly(new Runnable() {
                                @Override
                                public void run() {

                                    Orchestrator2.getInstance().reset();

                                    ArrayList<GlassesonResourceSound> soundsArray = new ArrayList<GlassesonResourceSound>();
                                    soundsArray.add(new GlassesonResourceSound("oops.mp3"));

                                    HashMap<String, String> extraData = new HashMap<String, String>();
                                    // Records which series failed, e.g. "2" when the second upload
                                    // errored.
                                    extraData.put("tilt_series", String.valueOf(seriesIndex));

                                    // Connection-level failures and all other Volley errors are
                                    // tracked under different event names, both in the critical
                                    // category.
                                    if (error instanceof NoConnectionError) {
                                        MixPanelBuilder.getInstance(context).setExtraData(extraData).trackEvent(new MixpanelEventNew("system mobile tilt network error response", MixpanelEvent.system.toString(), error.getMessage(), MixpanelCategory.critical.toString()));
                                    } else {
                                        MixPanelBuilder.getInstance(context).setExtraData(extraData).trackEvent(new MixpanelEventNew("system mobile tilt response failure", MixpanelEvent.system.toString(), error.getMessage(), MixpanelCategory.critical.toString()));
                                    }

                                    ((GlobalListenerToFragment) context).onBindErrorView(new CopyGlassErrorViewBinder()
                                            .setContent("Well, we did not expect this to happen.\n\nSorry about that! Let’s try again.\n\n")
                                            .setTitle("Oops")
                                            .setButtonText("Ok")
                                            .setSoundResources(soundsArray)
                                            .setAction(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Confirming the error view queues a reset-to-verify
                                                            // action and runs it at once.
                                                            NextActionService.getInstance().setActions(new ResetToVerifyAction());
                                                            NextActionService.getInstance().executeActions();
                                                        }
                                                    }
                                            )
                                            .setIconResource(R.drawable.oops));

                                }
                            });
                        }

                    }
                }

                , new Response.Listener<BaseAction[]>() {

            @Override
            public void onResponse(BaseAction[] actions) {

                MixPanelBuilder.getInstance(context).trackEvent("system mobile tilt series " + seriesIndex + " finish upload", "tilt", MixpanelEvent.system, MixpanelCategory.serenity);

                // Only the first next-series action is acted on; the return below skips any later
                // actions in the same response.
                for (BaseAction action : actions) {

                    if (action instanceof SendNextSeriesMultitiltAction) {
                        MixPanelBuilder.getInstance(context).trackEvent(
                                "system mobile tilt series " + seriesIndex + " start preparing video", "tilt", MixpanelEvent.system, MixpanelCategory.serenity);

                        // Raised before the build so the video and the following request both use
                        // the new series, e.g. index 0 with series 1 becomes index 1 for series 2.
                        tiltCurrentIndex++;

                        videoService.createVideoFromInnerFilesImages(tiltCurrentIndex, tilt_num_times, new  ListenToFinishCreatVideo() {
                            @Override
                            public void onFinishExecute(File fileVideo) {

                                videoFileToSend = fileVideo;

                                MixPanelBuilder.getInstance(context).trackEvent(
                                        "system mobile tilt series " + seriesIndex + " finish preparing video", "tilt", MixpanelEvent.system, MixpanelCategory.serenity);

                                // Recurses with the next series number only after the new video
                                // file is stored, so the request uploads the fresh file.
                                runRequest(seriesIndex + 1);
                            }
                        });

                        // The action's own event is tracked right after the next build is started,
                        // without waiting for it to finish.
                        if (action.mixpanelEvent != null) {
                            MixPanelBuilder.getInstance(context).trackEvent(action.mixpanelEvent);
                        }
                        return;
                    }
                }

                // No next-series action was found, so the whole returned array is executed once
                // the progress service finishes.
                TiltPercentagesService.get().finishRapidly(new Runnable() {
                    @Override
                    public void run() {

                        NextActionService.getInstance().setActions(actions);
                        NextActionService.getInstance().executeActions();
                    }
                });
            }
        }, videoFileToSend, tiltCurrentIndex, tilt_num_times, UserIdentificationService.getInstance().getCurrentUserId());

        // Requests are sent through the shared Volley queue; the listeners above run when it
        // delivers a result.
        VolleyHelper.getRequestQueue().add(videoRequest);
    }
}
