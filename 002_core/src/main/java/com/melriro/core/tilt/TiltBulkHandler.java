/*
 * Collects a set number of camera frames for a tilt capture, processes each one and hands the
 * whole batch to an upload service. initHandler must run first, because it sets the context,
 * settings and countDown that the frame listener relies on. Each frame is posted to the UI thread,
 * delayed, and wrapped in a TiltOperationThread on a queue. When the collected list reaches
 * countDown, the processing page or the checkmark is shown and startUpload passes the list on.
 * tiltNum and cameraDataArrayList are shared between the listener and these callbacks.
 */
package com.melriro.core.tilt;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.melriro.core.BaseAction;
import com.melriro.core.CameraData;
import com.melriro.core.CameraFragment;
import com.melriro.core.CameraParameters;
import com.melriro.core.CropArea;
import com.melriro.core.GlobalListenerToFragment;
import com.melriro.core.ICameraHandler;
import com.melriro.core.IEditBitmapAction;
import com.melriro.core.IFrameListener;
import com.melriro.core.IManipulateView;
import com.melriro.core.InstructionAction;
import com.melriro.core.MixPanelBuilder;
import com.melriro.core.MixpanelCategory;
import com.melriro.core.MixpanelEvent;
import com.melriro.core.NextActionService;
import com.melriro.core.Orchestrator2;
import com.melriro.core.SendFrameQueue;
import com.melriro.core.ShowCheckmarkActionHandler;
import com.melriro.core.TiltUploadVideoService;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class TiltBulkHandler extends TiltThread implements ICameraHandler {
    private static final String TAG = TiltBulkHandler.class.getSimpleName();

    /**
     * Queue for frame operations. It is created anew in each initHandler call with its consumer
     * size set to 1.
     */
    protected Orchestrator2 opreationQueue;
    /**
     * Must be an Activity that also implements CameraFragment.CameraFragmentInteraction,
     * IManipulateView and GlobalListenerToFragment, since the code casts it to each of these.
     */
    protected Context context;
    protected GlobalListenerToFragment globalListenerToFragment;
    protected String cropMode;
    protected String url;
    protected CropArea cropArea;
    protected ITiltUploadService tiltUploadService;
    protected boolean isInTiltError = false;
    protected SimpleDateFormat dateFormatGmt;
    protected String version;
    protected HashMap<String, Object> extraData;
    protected int numberOfImages;
    protected boolean isTiltUploadVideo;

    protected int compress;
    protected int tiltCurrentIndex = 0;
    protected int maxSeries;
    /**
     * Total number of frames to collect, set in initHandler: numberOfImages times maxSeries, or
     * numberOfImages alone in lab mode. For example, 20 pictures and 2 series give 40.
     */
    protected int countDown;
    protected BaseAction[] instructionActionsArray;
    /**
     * The capacity of 80 only sizes the first backing array; the list grows past it when countDown
     * is larger.
     */
    protected ArrayList<CameraData> cameraDataArrayList = new ArrayList<CameraData>(80);
    private int delayBetweenPictures;
    private IEditBitmapAction cropType;
    private BaseAction[] showProcessingPageActionArray;

    /**
     * Counts the frames handed to the operation queue. It is raised only inside the delayed task
     * and compared with countDown to stop scheduling more.
     */
    protected int tiltNum = 0;

    /**
     * Only writes log entries. Frames arrive through the listener returned by getFrameListener,
     * not through this method.
     */
    @Override
    public void startTakePicturesInLoop() {
        Logger.d("start tilt", new Date().toString());
        Logger.i("freeQueue", "tilt bulk handler");
    }

    final IFrameListener iGenerateDataFromPic = new IFrameListener() {

        @Override
        public void onCameraDataRead(final byte[] data, Camera camera, final CameraParameters cameraParameters) {
            Logger.i(TAG, "onCameraDataRead , tiltNum " + tiltNum + " countDown " + countDown);
            ((CameraFragment.CameraFragmentInteraction) context).getCameraFragment().getCameraOutput().resume();
            // Once the count reaches countDown, the camera output is halted and its handler
            // cleared so no more frames are delivered, and the finish event is tracked.
            if (tiltNum == countDown) {
                Logger.i(TAG, "onStopListener " + tiltNum);
                ((CameraFragment.CameraFragmentInteraction) context).getCameraFragment().getCameraOutput().halt();
                ((CameraFragment.CameraFragmentInteraction) context).getCameraFragment().getCameraOutput().setHandler(null);

                MixPanelBuilder.getInstance(context).trackEvent("system mobile tilt finish taking pictures", "tilt", MixpanelEvent.system, MixpanelCategory.serenity);
            }

            // tiltNum is raised only inside the delayed task, so frames that arrive before it runs
            // see the old count and pass here; the delayed task checks the count again.
            if (tiltNum < countDown) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // process the frame after the configured delay
                        SendFrameQueue.getInstance().runWithDelay(new Runnable() {
                            @Override
                            public void run() {
                                // Several frames can be scheduled while tiltNum is still below
                                // countDown, so this check drops any task that runs after the
                                // count is reached.
                                if (tiltNum >= countDown) {
                                    return;
                                }
                                Logger.i(TAG, "tilt++ = tiltNum " + tiltNum);

                                // The current tiltNum is passed as this frame's index before it is
                                // raised below. The capture time is formatted in UTC by
                                // dateFormatGmt.
                                TiltOperationThread operationThread = new TiltOperationThread(cameraParameters, data, compress, tiltNum, version,
                                        dateFormatGmt.format(new Date()), context, new TiltOperationThread.afterOperation() {
                                    @Override
                                    public void onFinish(CameraData cameraData) {
                                        // Results are added in the order operations finish. The
                                        // list size, not tiltNum, decides when the batch is
                                        // complete, so the upload waits for the last operation to
                                        // finish.
                                        cameraDataArrayList.add(cameraData);
                                        Logger.i(TAG, "finish operation tiltNum " + cameraDataArrayList.size());

                                        // if it's time to send all the pictures
                                        if (cameraDataArrayList.size() == countDown) {
                                            Logger.i(TAG, "runTiltRequest ");
                                            // show the "processing" page
                                            if (showProcessingPageActionArray != null) {
                                                NextActionService.getInstance().setActions(showProcessingPageActionArray).executeActions();
                                            } else {
                                                // Without a processing page, the checkmark and
                                                // spinner path runs instead.
                                                executePreRunnableRequest();
                                            }
                                            // upload the pictures
                                            startUpload();

                                        } else {
                                            // Only logs when tiltNum is 40 at the moment an
                                            // operation finishes; it does not change the flow.
                                            if (tiltNum == 40) {
                                                Log.i("runTiltRequest", "took 40 images ");
                                            }
                                        }
                                    }
                                }, cropMode, cropArea, extraData, numberOfImages, isTiltUploadVideo);
                                opreationQueue.execute(operationThread);
                                // Raised after the operation is queued; the next delayed task
                                // compares this value with countDown.
                                tiltNum++;
                            }
                        }, delayBetweenPictures); // wait before the next picture

                    }
                });
            }
        }
    };

    /**
     * Does nothing in this handler; the upload starts from startUpload once the batch is complete.
     */
    @Override
    public void runTiltRequest() {
    }

    @Override
    public void executePreRunnableRequest() {
        // Skipped in lab mode or when the upload service already reports an error. Otherwise the
        // first instruction action must be an InstructionAction, because its sound plays with the
        // checkmark, and the remaining actions go to the spinner.
        if (!Preferences.getInstance().isLab() && !tiltUploadService.isInTiltError()) {
            // instructionActionsArray must hold at least one action: for an empty array
            // copyOfRange fails, because the start index 1 is greater than the length 0. A single
            // action gives an empty array for the spinner.
            final BaseAction[] newInstructionActionArray = Arrays.copyOfRange(instructionActionsArray, 1, instructionActionsArray.length);
            new ShowCheckmarkActionHandler().
                    setSound(((InstructionAction) instructionActionsArray[0]).getSound()).
                    after(new Runnable() {
                @Override
                public void run() {
                    // The error state is checked again after the checkmark, because startUpload
                    // runs right after this call and the upload may fail while the checkmark
                    // plays.
                    if (!tiltUploadService.isInTiltError()) {
                        ((IManipulateView) context).showSpinner(newInstructionActionArray);
                    }

                }
            }).handle((Activity) context, null);
        }
    }

    protected void startUpload() {
        // Only a request for garbage collection; the runtime may ignore it.
        System.gc();


        // Passes the shared list itself along with the index, counts, url and context.
        tiltUploadService.run(cameraDataArrayList, tiltCurrentIndex, numberOfImages, url, context, maxSeries);

    }

    @Override
    public void initHandler(Context context, int compress,
                            HashMap<String, Object> extraData, String cropMode,
                            CropArea cropArea,
                            ITiltUploadService tiltUploadService, BaseAction[] instructionActionsArray,
                            String url, int delayBetweenPictures, BaseAction[] showProcessingPageActionArray) {
        this.context = context;
        this.extraData = extraData;
        // Throws a ClassCastException here if the context does not implement
        // GlobalListenerToFragment.
        globalListenerToFragment = (GlobalListenerToFragment) context;
        this.cropMode = cropMode;
        this.cropArea = cropArea;
        this.tiltUploadService = tiltUploadService;
        this.instructionActionsArray = instructionActionsArray;
        this.url = url;
        opreationQueue = new Orchestrator2();
        // With a consumer size of 1, the queue runs frame operations through a single consumer.
        opreationQueue.setConsumerSize(1);
        version = Preferences.getInstance().getVersion();
        dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Every frame timestamp is written in UTC with millisecond precision, whatever the device
        // time zone is.
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // extraData must hold Integer values under numOfPictures and maxSeries. A missing key
        // gives null, and unboxing null throws a NullPointerException.
        numberOfImages = (int) extraData.get("numOfPictures");
        maxSeries = (int) extraData.get("maxSeries");
        // With 10 pictures and 3 series, countDown is 30 outside lab mode and 10 in lab mode.
        if (!Preferences.getInstance().isLab()) {
            countDown = numberOfImages * maxSeries;
        } else {
            countDown = numberOfImages;
        }
        this.compress = compress;
        // The type of upload service decides this flag, which is passed to each
        // TiltOperationThread.
        isTiltUploadVideo = tiltUploadService instanceof TiltUploadVideoService;
        this.delayBetweenPictures = delayBetweenPictures;

        this.showProcessingPageActionArray = showProcessingPageActionArray;

        MixPanelBuilder.getInstance(context).trackEvent("act mobile tilt start taking pictures", "tilt", MixpanelEvent.system, MixpanelCategory.serenity);
    }


    /**
     * Clears nothing: tiltNum and the collected list keep their values, so reusing the same
     * instance starts from the old count and pictures.
     */
    @Override
    public void reset() {
    }

    @Override
    public IFrameListener getFrameListener() {
        // Returns the single listener created with the handler. It reads fields set by
        // initHandler, so it must not receive frames before that call.
        return iGenerateDataFromPic;
    }

    @Override
    public Runnable onInstructionFinish() {
        // Returns no runnable for when the instructions finish.
        return null;
    }

    @Override
    public void run() {
        // Runs TiltThread's own run first, then requests garbage collection, then logs the start.
        // Capture itself is driven by camera frames, not by this method.
        super.run();
        System.gc();
        startTakePicturesInLoop();
    }
}
