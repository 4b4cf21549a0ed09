/*
 * Turns camera preview frames into server requests and runs the actions the server sends back.
 * Each frame arrives through frameListener and is skipped while the camera is focusing or while
 * lockCameraOutput is set. Otherwise it is handed to SendFrameQueue, built into request data
 * together with sensor readings, optionally given eye positions from face detection, and posted
 * with SendFrameImageTask to url. NextActionService then decides from each result whether the
 * preview resumes or output stays locked until reset(). Scale-down sizes and
 * shouldDetectFace(true) must be set before frames arrive, because the frame path reads them and
 * the face detector is only created there.
 */
package com.melriro.core;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyException;
import com.melriro.core.pd.EyesDetectorService;
import com.melriro.core.sensor.SensorManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class VerifyCameraHandler implements ICameraHandler {

    private static final String TAG = VerifyCameraHandler.class.getSimpleName();

    private HashMap<String, Object> extraData;
    private IEditBitmapAction cropType;
    private String url;
    /**
     * Held weakly so the handler does not keep the activity alive; every frame goes back through
     * get() to reach the camera fragment.
     */
    private WeakReference<Activity> activity;
    private int compress;
    private int scaleDownWidth;
    private int scaleDownHeight;
    private boolean shouldDetectFace;
    private FaceDetector detector;
    /**
     * Set on each extractEyesFromFace call to the latest frame's face and builder; the frame path
     * uses its own locals instead.
     */
    private Face face;
    private GenerateDataForRequest cameraDataBuilder;

    /**
     * A url containing "/pd/" marks a PD session, and PdErrorCheckerService is told it started
     * before any frame is sent.
     */
    public VerifyCameraHandler(Activity activity, IEditBitmapAction cropType,
                               int compress, String url, HashMap<String, Object> extraData) {

        this.activity = new WeakReference<Activity>(activity);
        this.url = url;
        this.extraData = extraData;
        this.cropType = cropType;
        this.compress = compress;
        Logger.d(TAG, "created VerifyCameraHandler with url " + url);
        if (url != null && url.contains("/pd/")) {
            PdErrorCheckerService.getInstance().onPdStarted();
        }
    }

    /**
     * Once true, no new frames are submitted and late results are ignored until reset() clears it;
     * it is read and written under lock so a check and the act that follows cannot interleave with
     * another thread.
     */
    private AtomicBoolean lockCameraOutput = new AtomicBoolean(false);
    private Object lock = new Object();
    private IFrameListener frameListener = new IFrameListener() {
        @Override
        public void onCameraDataRead(final byte[] data, final Camera camera, final CameraParameters cameraParameters) {

            // The activity must implement CameraFragment.CameraFragmentInteraction, or this cast
            // throws on every frame.
            final CameraFragment cameraFragment = ((CameraFragment.CameraFragmentInteraction) activity.get()).getCameraFragment();
            Logger.d(TAG, "onCameraDataRead cameraFragment.isCurrentlyFocusing=" + cameraFragment.isCurrentlyFocusing());
            if (!cameraFragment.isCurrentlyFocusing()) { // We don't want request to server in this time
                synchronized (lock) {
                    // While locked, the frame is dropped and the camera output is not resumed
                    // here.
                    if (!lockCameraOutput.get()) {

                        // The send work runs only through SendFrameQueue.runIfPossible, so whether
                        // a given frame reaches the server depends on that queue.
                        SendFrameQueue.getInstance().runIfPossible(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onCameraDataRead SendFrameQueue.runIfPossible");

                                // This only logs a PD session that keeps sending after
                                // PdErrorCheckerService reports success; the frame is still sent.
                                if (url != null && url.contains("/pd/") &&
                                        PdErrorCheckerService.getInstance().wasPdAnalyzeSuccessful()) {
                                    Logger.e(TAG, "PD keeps sending frames although already received StartOdAnalyzeAction",
                                            new LogglyException("PD keeps sending frames although already received StartOdAnalyzeAction"));
                                }

                                // Scale-down values come from the setters and stay 0 if they were
                                // never called; sensor yaw, pitch, roll and light are sampled at
                                // send time, not at capture time.
                                GenerateDataForRequest cameraDataBuilder = new GenerateDataForRequest()
                                        .setCompress(compress)
                                        .setVideoResolutionWidth(cameraParameters.getMaxVideoSize().width)
                                        .setVideoResolutionHeight(cameraParameters.getMaxVideoSize().height)
                                        .setScaleDown(scaleDownWidth, scaleDownHeight)
                                        .setBottomCropHeight(cameraParameters.getBottomCropHeight())
                                        .setIsFocus(cameraParameters.isFocus())
                                        .getSensorData(SensorManager.getinstance().getYaw(), SensorManager.getinstance().getPitch(),
                                                SensorManager.getinstance().getRoll(), SensorManager.getinstance().getLight())
                                        .generateDataWithCameraDataBuilder(data, cameraParameters);

                                // Uses the detector built by shouldDetectFace(true); the eye data
                                // ends up in extraData, not in the builder.
                                if (shouldDetectFace) {
                                    Face face = detectFaceFromImage(data, cameraParameters);
                                    extractEyesFromFace(face, cameraParameters.getPreviewHeight(), cameraDataBuilder);
                                }

                                // This runs after eye extraction because extractEyesFromFace may
                                // replace a null extraData with a new map, and the field is read
                                // only now.
                                cameraDataBuilder.setExtraData(extraData);

                                new SendFrameImageTask(url).input(cameraDataBuilder.build()).action(cropType, new IBitmapListener() {
                                    @Override
                                    public void rectAfterCrop(Rect rect) {
                                        // The crop rectangle the task reports is stored on the
                                        // shared cameraParameters for later frames.
                                        cameraParameters.setLatestCropRectForLandscapeImage(rect);
                                    }
                                }, new IServerCallback<BaseAction[]>() {
                                    @Override
                                    public void onFinishTakePic() {
                                    }

                                    @Override
                                    public void freeFrameQueue() {
                                    }

                                    @Override
                                    public void onServerGoodResults(BaseAction[] result) {

                                        // Checked again here because another frame's result may
                                        // have locked output while this request was in flight.
                                        synchronized (lock) {
                                            if (!lockCameraOutput.get()) {
                                                try {
                                                    // If freeCamera is true the preview resumes, unless
                                                    // the app is in the background; if false, output
                                                    // locks until reset(). In both cases the result's
                                                    // actions are stored and executed.
                                                    if (NextActionService.getInstance().freeCamera(result)) {
                                                        Logger.i(TAG, "onCameraDataRead resume camera");
                                                        if (!BackgroundManager.getInstance().isInBackground()) {
                                                            cameraFragment.getCameraOutput().resume();
                                                        }
                                                    } else {
                                                        lockCameraOutput.set(true);
                                                    }

                                                    NextActionService.getInstance().setActions(result);
                                                    NextActionService.getInstance().executeActions();
                                                } catch (Exception e) {
                                                    // Exceptions from action handling are logged so they
                                                    // do not leave the callback; the lock state stays as
                                                    // set just before.
                                                    Logger.e(TAG, "executeActions error",e);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        Logger.e(TAG, "onCameraDataRead onError",error);
                                        // After a network error the preview resumes so the next
                                        // frame can be tried.
                                        cameraFragment.getCameraOutput().resume();
                                    }
                                });

                            }
                        });
                    }
                }
            } else {
                Logger.i(TAG, "onCameraDataRead cameraFragment.isCurrentlyFocusing()=true, resume camera");
                // Frames taken while focusing are discarded, but the output is resumed so the
                // preview keeps delivering them.
                cameraFragment.getCameraOutput().resume();
            }
        }
    };

    /**
     * Stores eye points and open-eye flags into extraData, creating the map when it is null; a
     * null face or missing eye points leave none of them there, so an earlier frame's stay out.
     */
    private void extractEyesFromFace(Face face, int height, GenerateDataForRequest cameraDataBuilder) {

        this.face = face; this.cameraDataBuilder = cameraDataBuilder;
        if (extraData != null) extraData.keySet().removeAll(Arrays.asList("eyes_y", "leye_x", "leye_y", "reye_x", "reye_y", "eye_left_open", "eye_right_open"));
        try {
            if (face != null) {
                Logger.d(TAG, "PD face.getIsLeftEyeOpenProbability()" + face.getIsLeftEyeOpenProbability() +
                        "face.getIsRightEyeOpenProbability()" + face.getIsRightEyeOpenProbability());
                EyesDetectorService eyesDetectorService = new EyesDetectorService(face.getLandmarks());
                // Index 0 is read as the left eye and index 1 as the right, so a non-null result
                // needs at least two points.
                Landmark[] eyesPoints = eyesDetectorService.getEyesPoints();
                if (eyesPoints != null) {
                    int imageHeight = height;

                    // Fill the extra data with the eye positions, coordinates swapped for the rotated frame
                    if (extraData == null) extraData = new HashMap<String, Object>();
                    // eyes_y is always the string "0"; the coordinate keys hold float values.
                    extraData.put("eyes_y", "0");
                    extraData.put("leye_x", eyesPoints[0].getPosition().y);
                    // x and y swap to match the rotated frame: with height 480 and an eye at (100,
                    // 200), leye_x is 200 and leye_y is 480 - 100 = 380.
                    extraData.put("leye_y", imageHeight - eyesPoints[0].getPosition().x);
                    extraData.put("reye_x", eyesPoints[1].getPosition().y);
                    extraData.put("reye_y", imageHeight - eyesPoints[1].getPosition().x);
                    // An eye counts as open above 0.2, so 0.15 gives false; the detector reports
                    // -1 when it did not classify the eye, which also gives false.
                    extraData.put("eye_left_open", face.getIsLeftEyeOpenProbability() > 0.2);
                    extraData.put("eye_right_open", face.getIsRightEyeOpenProbability() > 0.2);
                }
            } else {
                Logger.i(TAG, "PD face error");
            }
        } catch (Exception e) {
            Logger.e(TAG,"extractEyesFromFace error",e);
        }
    }

    /**
     * Wraps the raw preview bytes as a Frame using the preview size and format, rotated 270
     * degrees for the detector; null data or a builder rejection, such as an unsupported format,
     * gives null.
     */
    private Face detectFaceFromImage(byte[] data, CameraParameters cameraParameters) {
        if (data == null) {
            Logger.w("VerifyCameraHandler", "detectFaceFromImage received null data");
            return null;
        }
        try {
            Frame pdFrame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), cameraParameters.getPreviewWidth(), cameraParameters.getPreviewHeight(),
                            cameraParameters.getPreviewFormat())
                    .setRotation(Frame.ROTATION_270)
                    .build();
            return detectFace(pdFrame);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG,"detectFaceFromImage error", e);
            return null;
        }
    }

    /**
     * Returns only the first detected face, and only if it has a landmark list; no faces gives
     * null. The detector must already exist through shouldDetectFace(true).
     */
    public Face detectFace(Frame pdFrame) {
        SparseArray<Face> faces = detector.detect(pdFrame);
        if (faces.size() > 0) {
            Face face = faces.valueAt(0);
            if (face != null && face.getLandmarks() != null) {
                return face;
            }
        }

        return null;
    }


    @Override
    public IFrameListener getFrameListener() {
        return frameListener;
    }

    @Override
    public Runnable onInstructionFinish() {

        return null;
    }

    @Override
    public void reset() {
        // Clears the lock so the next frame is sent again.
        lockCameraOutput.set(false);
    }




    public VerifyCameraHandler setScaleDownWidth(int scaleDownWidth) {
        this.scaleDownWidth = scaleDownWidth;

        return this;
    }

    public VerifyCameraHandler setScaleDownHeight(int scaleDownHeight) {
        this.scaleDownHeight = scaleDownHeight;

        return this;
    }

    /**
     * With true, any earlier detector is released before a new one is built, so its native
     * resources are not kept. Landmarks and classifications are needed for eye points and open
     * probabilities, and tracking is off because each frame is judged alone. With false the flag
     * stops detection but the existing detector is kept.
     */
    public VerifyCameraHandler shouldDetectFace(boolean shouldDetectFace) {
        this.shouldDetectFace = shouldDetectFace;
        if (shouldDetectFace) {
            if (detector != null) detector.release();
            detector = new FaceDetector.Builder(activity.get())
                    .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                    .setTrackingEnabled(false)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .build();
        }
        return this;
    }
}
