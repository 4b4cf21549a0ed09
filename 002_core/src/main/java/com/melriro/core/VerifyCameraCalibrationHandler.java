/*
 * Turns camera frames into upload requests and applies the actions the server sends back. A frame
 * is dropped while the camera is focusing or once output is locked. Otherwise a task goes to
 * SendFrameQueue, which builds request data from the frame, camera parameters and current sensor
 * readings, attaches extraData and sends it with SendFrameImageTask. A reply whose actions do not
 * free the camera sets lockCameraOutput, which stops further frames until reset is called. Face
 * detection needs shouldDetectFace(true), which builds the detector that detectFace uses.
 */
package com.melriro.core;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.melriro.core.pd.EyesDetectorService;
import com.melriro.core.sensor.SensorManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Send the current camera data (frame) to the server in order to get some instructions back (actions)
 */
class VerifyCameraCalibrationHandler implements ICameraHandler {

    /**
     * Held weakly so the handler does not keep the activity alive; get returns null once the
     * activity has been collected.
     */
    WeakReference<Activity> activity;
    private String url;
    private HashMap<String, Object> extraData;
    private IEditBitmapAction cropType;
    private int compress;
    private int scaleDownWidth;
    private int scaleDownHeight;
    private GenerateDataForRequest cameraDataBuilder;
    private FaceDetector detector;
    private Face face;
    private boolean shouldDetectFace;

    public VerifyCameraCalibrationHandler(Activity activity, IEditBitmapAction cropType, int compress, String url, HashMap<String, Object> extraData) {
        this.activity = new WeakReference<>(activity);
        this.url = url;
        this.extraData = extraData;
        this.cropType = cropType;
        this.compress = compress;
    }

    /**
     * Becomes true when server actions keep the camera busy; it is checked before queueing a frame
     * and again in the reply callback, because replies to frames queued earlier can arrive after
     * it is set.
     */
    private AtomicBoolean lockCameraOutput = new AtomicBoolean(false);

    /**
     * Serialises the lock check and the queueing between frame callbacks; the reply callback sets
     * the flag outside this lock.
     */
    private Object lock = new Object();

    private IFrameListener frameListener = new IFrameListener() {
        @Override
        public void onCameraDataRead(final byte[] data, Camera camera, final CameraParameters cameraParameters) {

            final CameraFragment cameraFragment = ((CameraFragment.CameraFragmentInteraction) activity.get()).getCameraFragment();

            Log.i("Camera", "cameraFragment.isCurrentlyFocusing() " + cameraFragment.isCurrentlyFocusing());

            // Frames arriving during focusing are only logged and never queued.
            if (!cameraFragment.isCurrentlyFocusing()) {

                synchronized (lock) {
                    if (!lockCameraOutput.get())
                        SendFrameQueue.getInstance().runIfPossible(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("VerifyCameraHandler", "SendFrameQueue.getInstance().runIfPossible");

                                // Built inside the task, so the yaw, pitch, roll and light values
                                // are those read when the task runs, not when the frame arrived.
                                GenerateDataForRequest cameraDataBuilder = new GenerateDataForRequest()
                                        .setCompress(compress)
                                        .setVideoResolutionWidth(cameraParameters.getMaxVideoSize().width)
                                        .setVideoResolutionHeight(cameraParameters.getMaxVideoSize().height)
                                        .setScaleDown(scaleDownWidth, scaleDownHeight)
                                        .setBottomCropHeight(cameraParameters.getBottomCropHeight())
                                        .setIsFocus(cameraParameters.isFocus())
                                        .getSensorData(SensorManager.getinstance().getYaw(),
                                                SensorManager.getinstance().getPitch(),
                                                SensorManager.getinstance().getRoll(),
                                                SensorManager.getinstance().getLight())
                                        .generateDataWithCameraDataBuilder(data, cameraParameters);

                                // The same extraData map instance is handed to every request this
                                // handler builds, so entries added to it later show up in later
                                // requests.
                                cameraDataBuilder.setExtraData(extraData);

                                new SendFrameImageTask(url)
                                        .input(cameraDataBuilder.build())
                                        .action(cropType, new IBitmapListener() {
                                            @Override
                                            public void rectAfterCrop(Rect rect) {
                                                // The crop rectangle is written back into the shared
                                                // camera parameters, where later frames can read it.
                                                cameraParameters.setLatestCropRectForLandscapeImage(rect);
                                            }
                                        }, new IServerCallback<BaseAction[]>() {
                                            @Override
                                            public void onServerGoodResults(BaseAction[] results) {
                                                if (!lockCameraOutput.get()) {
                                                    try {
                                                        // The lock is set before the actions run, so it
                                                        // stays set even when executeActions throws.
                                                        if (!NextActionService.getInstance().freeCamera(results)) {
                                                            lockCameraOutput.set(true);
                                                        }
                                                        NextActionService.getInstance().setActions(results);
                                                        NextActionService.getInstance().executeActions();
                                                    } catch (Exception e) {
                                                        // Failures while running actions are only logged;
                                                        // the lock state set above is kept.
                                                        Log.i("VerifyCameraHandler", "Exception executeActions");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                // A failed request is only logged and leaves the
                                                // lock unchanged, so the next frame can still be
                                                // sent.
                                                Log.i("VerifyCameraHandler", "onCameraDataRead onError ");
                                            }

                                            @Override
                                            public void onFinishTakePic() {

                                            }

                                            @Override
                                            public void freeFrameQueue() {

                                            }

                                        });
                            }
                        });
                }
            } else {
                Log.i("Camera", "cameraFragment.isCurrentlyFocusing() " + cameraFragment.isCurrentlyFocusing() + " resume camera");
            }
        }
    };


    /**
     * Records eye positions from a detected face into extraData, swapping axes to match the
     * 270-degree frame rotation: with height 480 and a left-eye landmark at (100, 200), leye_x is
     * 200 and leye_y is 480 - 100 = 380. An eye counts as open only when its probability is above
     * 0.2, so the Play services uncomputed value of -1 reads as closed. Point 0 is stored as the
     * left eye and point 1 as the right. A null face is only logged, and any exception is printed
     * and swallowed.
     */
    private void extractEyesFromFace(Face face, int height, GenerateDataForRequest cameraDataBuilder) {
        this.face = face;
        this.cameraDataBuilder = cameraDataBuilder;
        try {
            if (face != null) {
                Log.i("PD FACE", "face.getIsLeftEyeOpenProbability()" + face.getIsLeftEyeOpenProbability() + "face.getIsRightEyeOpenProbability()" + face.getIsRightEyeOpenProbability());

                EyesDetectorService eyesDetectorService = new EyesDetectorService(face.getLandmarks());

                Landmark[] eyesPoints = eyesDetectorService.getEyesPoints();

                if (eyesPoints != null) {
                    int imageHeight = height;

                    // Creates the map when none was given, so later requests that read this field
                    // see the eye data.
                    if (extraData == null)
                        extraData = new HashMap<>();

                    extraData.put("eyes_y", "0");
                    extraData.put("leye_x", eyesPoints[0].getPosition().y);
                    extraData.put("leye_y", imageHeight - eyesPoints[0].getPosition().x);
                    extraData.put("reye_x", eyesPoints[1].getPosition().y);
                    extraData.put("reye_y", imageHeight - eyesPoints[1].getPosition().x);
                    extraData.put("eye_left_open", face.getIsLeftEyeOpenProbability() > 0.2);
                    extraData.put("eye_right_open", face.getIsRightEyeOpenProbability() > 0.2);
                }
            } else {
                Log.i("PD FACE", "face error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the raw preview bytes with the preview width, height and format and marks them rotated
     * 270 degrees before detection.
     */
    private Face detectFaceFromImage(byte[] data, CameraParameters cameraParameters) {
        Frame pdFrame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), cameraParameters.getPreviewWidth(), cameraParameters.getPreviewHeight(), cameraParameters.getPreviewFormat())
                .setRotation(Frame.ROTATION_270)
                .build();

        return detectFace(pdFrame);
    }

    public Face detectFace(Frame frame) {

        // detector exists only after shouldDetectFace(true) has been called.
        SparseArray<Face> faces = detector.detect(frame);

        // Only the first face in the result is used, and a face without landmarks counts as no
        // face.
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
        return new Runnable() {
            @Override
            public void run() {
                // Returns the shared calibration image counter to 0 when an instruction finishes.
                CameraFragment.calibrateCameraImageNumber.getAndSet(0);
            }
        };
    }

    @Override
    public void reset() {
        // Unlocks output so frames are queued again after a reply had locked the camera.
        lockCameraOutput.set(false);
    }

    public VerifyCameraCalibrationHandler setScaleDownWidth(int scaleDownWidth) {
        this.scaleDownWidth = scaleDownWidth;
        return this;
    }

    public VerifyCameraCalibrationHandler setScaleDownHeight(int scaleDownHeight) {
        this.scaleDownHeight = scaleDownHeight;
        return this;
    }

    /**
     * Builds a fresh detector from the current activity with all landmarks and classifications and
     * no tracking, releasing the one before; passing false keeps any earlier detector.
     */
    public VerifyCameraCalibrationHandler shouldDetectFace(boolean shouldDetectFace) {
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

    public void setExtraData(HashMap<String, Object> extraData) {
        this.extraData = extraData;
    }
}
