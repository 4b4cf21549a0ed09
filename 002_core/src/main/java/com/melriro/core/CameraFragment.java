/*
 * Shows a live camera preview in a fragment and drives the legacy android.hardware.Camera around
 * it: focus, exposure, preview and picture sizes, still capture, instruction sounds and overlays.
 * onResume picks a camera id, builds CameraParameters and adds a CameraPreview TextureView. Its
 * surface callback opens the camera, applies the parameters through one shared Camera.Parameters
 * object, and starts the preview and the CameraOutput listener. onPause releases the camera and
 * removes the preview. Later parameter changes go to a HandlerThread while the caller waits, and
 * focus work posts 2500 ms timeouts on a main-thread Handler.
 */
package com.melriro.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melriro.core.camera.OnCameraReadyListener;
import com.melriro.core.camera.ui.CameraPresentersManager;
import com.melriro.core.camera.ui.ICameraPresentersManager;
import com.melriro.core.config.Preferences;
import com.melriro.core.devicecalibration.objects.MarkerRingInfo;
import com.melriro.core.fonts.GlassesonTextView;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyException;
import com.melriro.core.logs.loggly.LogglyService;
import com.melriro.core.logs.loggly.exceptions.FocusOnMarkersFailedException;
import com.melriro.core.logs.loggly.exceptions.ResourceDoesnotExistInClientException;
import com.melriro.core.monitoring.EventsMonitoringManager;
import com.melriro.core.monitoring.VerticalErrorEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import pl.droidsonroids.gif.GifImageView;

public class CameraFragment extends Fragment implements IFragmentVerticalError {

    private static final String TAG = CameraFragment.class.getSimpleName();

    /**
     * Static camera written only by openCameraInstance; it is separate from the camera that
     * CameraPreview opens and that onPause releases.
     */
    private static Camera mCamera;

    private View containerCameraView;

    private ICameraPresentersManager cameraPresentersManager;

    private CameraOutput cameraOutput;

    /**
     * Each entry is called with this fragment every time a preview opens its camera and starts the
     * preview; null entries are skipped.
     */
    private ArrayList<OnCameraReadyListener> mCameraReadyListeners = new ArrayList<>();

    private OnFragmentInteractionListener mListener;


    /**
     * Read from the open camera in onSurfaceTextureAvailable. The focus, exposure and size helpers
     * write into this one object, and their edits reach the hardware only when it is passed to
     * setParameters.
     */
    private Camera.Parameters parameters;

    /**
     * Set true once a preview has started. While it is false, a queued parameter change is dropped
     * and the waiting caller is simply released.
     */
    private boolean cameraOpened;

    private View error_layout;

    private GlassesonTextView error_text;

    private IPlaySound iPlaySound;

    private View containerView;

    private FrameLayout cameraContainer;

    private CameraPreview cameraPreview;

    private OrientationEventListener mOrientationEventListener;

    /**
     * Filled by getCameraId for the chosen camera and then handed to the builder's rotation in
     * onResume, so it must be filled before build runs.
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    private FragmentAnimationManager animationManager;

    private ViewGroup cameraOverlay;

    /**
     * Only the first model is ever turned into a button.
     */
    private ButtonModel[] buttonModels;

    private IFrameListener iFrameListener;

    /**
     * Built in onResume and shared with the current CameraPreview; null until the first resume,
     * which is why the public helpers check it.
     */
    private CameraParameters cameraParameters;

    private CameraParameters.Builder cameraParametersBuilder;

    static AtomicInteger calibrateCameraImageNumber = new AtomicInteger(1);

    /**
     * The builder is held only in memory. A fragment that the system re-creates through the
     * no-argument constructor has no builder, and onResume then restarts the app.
     */
    public static CameraFragment create(CameraParameters.Builder cameraParametersBuilder) {
        CameraFragment fragment = new CameraFragment();
        fragment.setCameraParametersBuilder(cameraParametersBuilder);
        return fragment;
    }


    /**
     * Each call replaces the CameraOutput. getContext() is null if this runs before the fragment
     * is attached. The new output receives frames once a preview opens the camera or
     * startCameraOutputListener runs.
     */
    public CameraFragment cameraOutput(ICameraHandler cameraHandler) {
        Log.i(TAG, "cameraOutput " + (cameraHandler != null));
        cameraOutput = new CameraOutput();
        cameraOutput.setHandler(cameraHandler);
        cameraOutput.setContext(getContext());
        return this;
    }

    public CameraFragment addCameraReadyListener(OnCameraReadyListener listener) {
        mCameraReadyListeners.add(listener);
        return this;
    }

    public IPlaySound getSoundPlayer() {
        return iPlaySound;
    }

    private void setCameraParametersBuilder(CameraParameters.Builder cameraParametersBuilder) {
        this.cameraParametersBuilder = cameraParametersBuilder;
    }


    /**
     * Applies only while the fragment is visible; otherwise the change is dropped, not queued. The
     * calling thread blocks inside changeCameraParamtersThread until the camera thread has applied
     * or skipped the change.
     */
    public CameraFragment changeCurrentCamera(CameraParameters.Builder cameraParametersBuilder) {
        if (isVisible()) {
            changeCameraParamtersThread(cameraParametersBuilder.build());
        } else {
            Log.d("CameraFragment", "changeCurrentCamera but fragment isn't visible, skipping");
        }
        return this;
    }

    private void changeParametersInsideThread(CameraParameters cameraParameters) {
        if (cameraPreview != null) {
            cameraPreview.setCameraParameters(cameraParameters);
        }
    }

    /**
     * The thread is created once and reused. Holding its monitor here is required for the wait()
     * inside changeParameters, and it also makes concurrent callers take turns, one change at a
     * time.
     */
    private void changeCameraParamtersThread(CameraParameters cameraParameters) {
        if (cameraThread == null)
            cameraThread = new CameraParametersHandlerThread();
        synchronized (cameraThread) {
            cameraThread.changeParameters(cameraParameters);
        }
    }

    /**
     * Runs parameter changes on its own looper. changeParameters posts the work and then waits on
     * this object. The posted work ends in notifyCameraOpened, either directly when no camera is
     * open yet or at the end of CameraPreview.setCameraParameters.
     */
    private class CameraParametersHandlerThread extends HandlerThread {
        Handler mHandler = null;

        CameraParametersHandlerThread() {
            super("CameraParametersHandlerThread");
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Synchronized so that notify() holds the monitor; the looper thread only gets the monitor
         * after the caller has released it by entering wait().
         */
        synchronized void notifyCameraOpened() {
            notify();
        }

        void changeParameters(final CameraParameters cameraParameters) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraOpened)
                        changeParametersInsideThread(cameraParameters);
                    else
                        notifyCameraOpened();
                }
            });
            // The caller still holds the monitor when it gets here, so the looper's notify cannot
            // run before this wait starts and a wake-up cannot be missed.
            try {
                wait();
            } catch (InterruptedException e) {
                Log.w("CameraParametersThread", "wait was interrupted");
            }
        }
    }

    private CameraParametersHandlerThread cameraThread = null;

    private BaseAction[] verticalAction;

    /**
     * Actions played when tilt callbacks report a wrong orientation. Only the first element is
     * used, and it must be an InstructionAction. onStop clears the array.
     */
    public void setVerticalAction(BaseAction[] verticalAction) {
        this.verticalAction = verticalAction;
    }



    /**
     * Created in onCreateView on the main thread. It carries the focus timeouts, so focus work
     * needs the view to exist first.
     */
    private Handler handler;

    /**
     * Milliseconds after a focus start before the timeout runnables clear the focusing state and
     * report onFocusTimeout.
     */
    private final static long FOCUS_OPERATION_TIMEOUT = 2500;

    /**
     * Each tilt handler does nothing when there is no activity or the app is in the background.
     * Here the vertical state is recorded as an event and the halted camera output resumes.
     */
    @Override
    public void phoneIsVertical() {
        if (getActivity() != null && !BackgroundManager.get(getActivity().getApplication()).isInBackground()) {
            EventsMonitoringManager.get().setVerticalError(VerticalErrorEvent.GO_TO_VERTICAL);
            cameraOutput.resume();
        }
    }

    /**
     * Records NOT_VERTICAL, halts the camera output and plays the first vertical action as an
     * instruction.
     */
    @Override
    public void phoneIsNotVertical() {
        if (getActivity() != null && !BackgroundManager.get(getActivity().getApplication()).isInBackground()) {
            EventsMonitoringManager.get().setVerticalError(VerticalErrorEvent.NOT_VERTICAL);
            cameraOutput.halt();
            playNotVerticalAction(verticalAction);
        }
    }

    /**
     * Handled exactly like a phone that is not vertical.
     */
    @Override
    public void phoneIsLandscape() {
        if (getActivity() != null && !BackgroundManager.get(getActivity().getApplication()).isInBackground()) {
            EventsMonitoringManager.get().setVerticalError(VerticalErrorEvent.NOT_VERTICAL);
            cameraOutput.halt();
            playNotVerticalAction(verticalAction);
        }
    }

    @Override
    public void phoneIsHorizontal() {

    }

    /**
     * The cast assumes the first element is an InstructionAction; a null or empty array plays
     * nothing.
     */
    private void playNotVerticalAction(BaseAction[] verticalAction) {
        if (verticalAction != null && verticalAction.length > 0) {
            InstructionAction action = (InstructionAction) verticalAction[0];
            playInstruction(action, null);
        }
    }

    public CameraFragment setPreviewButtons(ButtonModel[] buttonModels) {
        this.buttonModels = buttonModels;
        return this;
    }

    /**
     * Called from onCreateView after the presenters manager exists.
     */
    private void addButtonsToPreview() {
        if (buttonModels != null) {
            cameraPresentersManager.getShowButtonPresenter().addButton(buttonModels[0]);
        }
    }

    /**
     * Detaches the frame listener before capturing. The empty shutter and raw callbacks leave only
     * the JPEG callback doing work. The JPEG bytes go to cameraOutput on a new thread so the
     * callback returns at once, and the preview is stopped and started again because the platform
     * camera stops its preview after a capture. Nothing happens until both cameraOutput and
     * cameraParameters are set.
     */
    public void takeStillsPicture() {
        if (cameraOutput != null && cameraParameters != null) {
            cameraOutput.removeOlderListener(cameraPreview.getmCamera());

            cameraPreview.getmCamera().takePicture( new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            }, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                }
            }, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(final byte[] bytes, final Camera camera) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            cameraOutput.onPictureTaken(bytes, camera, cameraParameters);
                        }
                    }).start();

                    cameraPreview.getmCamera().stopPreview();
                    cameraPreview.getmCamera().startPreview();
                 }
            });
        }

    }

    /**
     * Returns null after onPause releases the camera, until a new preview opens one.
     */
    public Camera getCamera() {
        return cameraPreview.getmCamera();
    }

    /**
     * Returns null before the first onResume has built the parameters.
     */
    public Camera.Size getCameraVideoHightResoultion() {

        if (cameraParameters != null)
            return cameraParameters.getMaxVideoSize();

        return null;

    }

    /**
     * Marker coordinates come in preview pixel space, taken as a square of the smaller preview
     * side. For example, a 1280x720 preview gives a 720x720 space, which the helpers scale to the
     * overlay size before the presenters draw the rings.
     */
    public void showDeviceCalibrationMarkersRings(MarkerRingInfo[] markers, int markerDiameterPx) {
        if (cameraPresentersManager == null) {
            Logger.w(TAG, "showDeviceCalibrationMarkersRings cameraPresentersManager is null, aborting");
            return;
        }
        if (cameraParameters == null) {
            Logger.w(TAG, "showDeviceCalibrationMarkersRings cameraParameters is null, aborting");
            return;
        }
        int previewSquareSize = Math.min(cameraParameters.getPreviewWidth(), cameraParameters.getPreviewHeight());
        Size previewSize = new Size(previewSquareSize, previewSquareSize);

        MarkerRingInfo[] markerRingInfos = getMarkersRingInfoForScreenUI(markers, previewSize);
        int markerDiameterForScreen = getMarkerDiameterForScreenUi(markerDiameterPx, previewSize);

        cameraPresentersManager.showDeviceCalibrationMarkersRings(markerRingInfos, markerDiameterForScreen);
    }


    public void hideDeviceCalibrationMarkersRings() {
        if (cameraPresentersManager == null) {
            Logger.w(TAG, "showDeviceCalibrationMarkersRings cameraPresentersManager is null, aborting");
            return;
        }
        cameraPresentersManager.hideDeviceCalibrationMarkersRings();
    }

    /**
     * Scales each marker point separately on x and y. Example: a 1080x1080 overlay and a 720x720
     * image give factors of 1.5, so a marker at (200, 300) becomes (300, 450), with fractions
     * truncated. Returns null while the overlay view is not yet known.
     */
    private MarkerRingInfo[] getMarkersRingInfoForScreenUI(MarkerRingInfo[] markers, Size imageSize) {
        if (cameraOverlay == null) {
            Logger.e(TAG, "getMarkerRingInfoForScreenUI view is still null, return null");
            return null;
        } else {
            // convert the markers coordinates from image space to the camera overlay space
            MarkerRingInfo[] newMarkerRingInfoList = new MarkerRingInfo[markers.length];
            Size cameraUiSize = new Size(cameraOverlay.getWidth(), cameraOverlay.getHeight());
            float xFactor = (float) cameraUiSize.getWidth() / imageSize.getWidth();
            float yFactor = (float) cameraUiSize.getHeight() / imageSize.getHeight();

            for (int i = 0; i < markers.length; i++) {
                int newX = (int)(markers[i].getCoordinates().x * xFactor);
                int newY = (int)(markers[i].getCoordinates().y * yFactor);
                newMarkerRingInfoList[i] = new MarkerRingInfo(markers[i].getColor(), newX, newY);
            }

            return newMarkerRingInfoList;
        }
    }


    /**
     * Get the diameter of a marker ring on screen UI,
     * scaled from the diameter of the marker ring on the captured image.
     */
    private int getMarkerDiameterForScreenUi(int markerDiameterImagePx, Size imageSize) {
        // Example: an image width of 720 and an overlay width of 1080 give a factor of 1.5, so a
        // 40 px diameter becomes 60 px.
        Size cameraUiSize = new Size(cameraOverlay.getWidth(), cameraOverlay.getHeight());
        // only the horizontal conversion factor from image to screen UI is used:
        float xFactor = (float) cameraUiSize.getWidth() / imageSize.getWidth();

        // use the conversion factor to calculate the marker diameter on screen UI:
        return (int)(markerDiameterImagePx * xFactor);
    }



    /**
     * This call has no null check, so it must not run after onDestroy has cleared the presenters
     * manager.
     */
    public void updateMarkersDetectionStatus(boolean[] detectionOutputs) {
        cameraPresentersManager.updateMarkersDetectionIndication(detectionOutputs);
    }

    /**
     * Drops any listener the output already had on the camera, then attaches a new one with the
     * current parameters. Does nothing until both the output and the parameters exist.
     */
    public CameraFragment startCameraOutputListener() {
        Log.i("TILT", "startCameraOutputListener " + (cameraOutput!=null && cameraParameters != null));
        if (cameraOutput != null && cameraParameters != null) {
            cameraOutput.removeOlderListener(cameraPreview.getmCamera());
            cameraOutput.startListener(cameraPreview.getmCamera(), cameraParameters);
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs the view from onCreateView. getCameraId runs before build so that cameraInfo describes
     * the chosen camera when the builder reads it for rotation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraParametersBuilder !=null) {

            int cameraId = getCameraId(cameraParametersBuilder.cameraMode.getCameraMode());

            // This stores the built parameters in cameraParameters, which the presenter setup at
            // the end of this method reads.
            safeCameraOpenInView(containerView, cameraParametersBuilder.cameraId(cameraId).rotation(cameraInfo).build());
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                // The animation area is the screen height minus a square of the screen width minus
                // 38 dp. For example, 1080x2340 at density 3 gives 2340 - 1080 - 114 = 1146 px. It
                // is only built on API 17 and above, where getRealMetrics exists.
                int height = (int) ((displayMetrics.heightPixels - width) - (38 * displayMetrics.density));
                animationManager = new FragmentAnimationManager(displayMetrics, getActivity().getResources(),
                        (GifImageView) containerCameraView.findViewById(R.id.content_pic), width, height);
            }

            // The listener is created once per fragment and only enabled again on each resume;
            // onPause disables it.
            if (mOrientationEventListener == null) {
                mOrientationEventListener = new OrientationEventListener(
                        getContext(), SensorManager.SENSOR_DELAY_NORMAL) {

                    private int mOrientation;

                    @Override
                    public void onOrientationChanged(int orientation) {

                        int lastOrientation = mOrientation;

                        // Puts degrees into quarter turns: [45,135) is 1, [135,225) is 2,
                        // [225,315) is 3, and everything else is 0, including the unknown value
                        // -1. For example, 100 degrees gives 1 and 350 gives 0.
                        if ((orientation < 315) && (orientation >= 45)) {

                            if ((orientation >= 45) && (orientation < 135)) {
                                if (mOrientation != 1) {
                                    mOrientation = 1;
                                }


                            } else if ((orientation >= 135) && (orientation < 225)) {
                                if (mOrientation != 2) {
                                    mOrientation = 2;
                                }

                            } else if (mOrientation != 3) {
                                mOrientation = 3;
                            }


                        } else if (mOrientation != 0) {
                            mOrientation = 0;
                        }

                        // The bucket is only used to log changes; no layout or camera state
                        // follows it.
                        if (lastOrientation != mOrientation) {
                            Log.d("!!!!", "rotation!!! lastOrientation:" + lastOrientation + " mOrientation:" + mOrientation + " orientaion:" + orientation);

                        }


                    }

                };
            }

            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }


            // The scanner rectangle size comes from the newly built parameters, and the line color
            // comes from the stored style preference.
            cameraPresentersManager.hidePrescriptionInfo();
            cameraPresentersManager.setScanRectSize(cameraParameters.getScannerWidth()
                    , cameraParameters.getScannerHeight());
            cameraPresentersManager.setScannerLineColor(getStyleTypeColor());
        }else{
            // Without a builder no camera can be configured, so the app is restarted instead.
            RestartAppService.getInstance().restartApp(getActivity(), "CameraFragment cameraParametersBuilder is null");
        }
    }

    @Override
    public void onStop() {
        // After stop, tilt callbacks play no instruction until setVerticalAction is called again.
        verticalAction = null;
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        // Sound playback and interaction callbacks come from the host activity only when it
        // implements those interfaces; playInstruction depends on IPlaySound being set here.
        super.onAttach(context);

        if (context instanceof IPlaySound) {
            iPlaySound = (IPlaySound) context;
        }

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public CameraOutput getCameraOutput() {
        return this.cameraOutput;
    }

    /**
     * Written from whichever thread runs a focus step (a camera callback, the parameters thread or
     * the main thread), hence the atomics.
     */
    private AtomicBoolean mIsCurrentlyFocusing = new AtomicBoolean(false);
    private AtomicInteger mCurrentFocusType = new AtomicInteger(CameraParameters.FOCUS_NONE);

    /**
     * This will return whether the camera is currently focusing
     *
     * @return true if currently trying to focus, otherwise false
     */
    public boolean isCurrentlyFocusing() {
        return mIsCurrentlyFocusing.get();
    }

    public int getCurrentFocusType() {
        return mCurrentFocusType.get();
    }

    /**
     * Posts both timeouts. markFocusOperationDone cancels only the first and
     * executeFocusOperationDoneListener only the second, so a path that never calls the listener
     * still gets onFocusTimeout after 2500 ms.
     */
    private void markFocusOperationStarted(int focusType) {
        mIsCurrentlyFocusing.set(true);
        mCurrentFocusType.set(focusType);

        handler.postDelayed(markFocusOperationDoneTimeout, FOCUS_OPERATION_TIMEOUT);
        handler.postDelayed(focusOperationDoneListenerTimeout, FOCUS_OPERATION_TIMEOUT);
    }

    /**
     * Sends an analytics event, clears both flags and cancels the state timeout; the listener
     * timeout is left for executeFocusOperationDoneListener to cancel.
     */
    private void markFocusOperationDone() {
        MixPanelBuilder.getInstance(getContext()).trackEvent("system mobile focus operation finished",
                "",
                MixpanelEvent.system,
                MixpanelCategory.serenity);
        mIsCurrentlyFocusing.set(false);
        mCurrentFocusType.set(CameraParameters.FOCUS_NONE);

        handler.removeCallbacks(markFocusOperationDoneTimeout);
    }

    /**
     * A null error reports success and any other value reports failure. The listener timeout is
     * cancelled even when no listener is set.
     */
    private void executeFocusOperationDoneListener(@Nullable Throwable error) {
        if (cameraParameters.getFocusListener() != null) {
            if (error == null)
                cameraParameters.getFocusListener().onFocusSuccess();
            else cameraParameters.getFocusListener().onFocusFail(error);
        }
        handler.removeCallbacks(focusOperationDoneListenerTimeout);
    }

    /**
     * Acts only while a focus is still marked running, so it does nothing after a normal finish.
     */
    private Runnable markFocusOperationDoneTimeout = new Runnable() {
        @Override
        public void run() {
            if (isCurrentlyFocusing()) {
                String message = "markFocusOperationDoneTimeout [" + getCurrentFocusType() + "] operation passed timeout [" + FOCUS_OPERATION_TIMEOUT + "]";
                Logger.d(TAG, message, new LogglyException(message));
                markFocusOperationDone();
            }

        }
    };

    /**
     * Fires whenever executeFocusOperationDoneListener did not remove it, even if the focusing
     * flag was already cleared. For example, MANUAL focus clears the flag before autofocus, and
     * this then reports onFocusTimeout if the autofocus callback never arrives.
     */
    private Runnable focusOperationDoneListenerTimeout = new Runnable() {
        @Override
        public void run() {
            String message = "focusOperationDone [" + getCurrentFocusType() + "] operation passed timeout [" + FOCUS_OPERATION_TIMEOUT + "]";
            Logger.d(TAG, message, new LogglyException(message));
            if (cameraParameters.getFocusListener() != null)
                cameraParameters.getFocusListener().onFocusTimeout();
        }
    };

    /**
     * Falls back to the blue_dot color when no style color is stored. A stored string goes through
     * Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
     */
    private int getStyleTypeColor() {

        String styleTypeColor = Preferences.getInstance().getStyleTypeColor();
        int res = getResources().getColor(R.color.blue_dot);
        if (styleTypeColor != null) {
            res = Color.parseColor(styleTypeColor);
        }
        return res;
    }


    /**
     * Creates the presenters manager and the main-thread handler before addButtonsToPreview, which
     * needs the manager. The camera itself is only set up in onResume.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("CameraFragment", "onCreateView");

        containerView = inflater.inflate(R.layout.fragment_camera, container, false);
        error_layout = containerView.findViewById(R.id.error_text_layout);
        error_text = error_layout.findViewById(R.id.error_text);
        cameraPresentersManager = new CameraPresentersManager(getContext(), containerView);

        handler = new Handler();

        addButtonsToPreview();

        return containerView;
    }


    /**
     * Stores the parameters in the fragment field and adds a new CameraPreview to the container.
     * The preview opens the camera only when its texture becomes available after being attached.
     */
    private boolean safeCameraOpenInView(View view, CameraParameters cameraParameters) {
        boolean qOpened = false;
        this.cameraParameters = cameraParameters;
        containerCameraView = view;
        cameraPreview = new CameraPreview(this.getActivity().getBaseContext(), view, cameraParameters);
        cameraContainer = (FrameLayout) view.findViewById(R.id.camera_preview_container);
        cameraOverlay = (ViewGroup) view.findViewById(R.id.cameraFragment_cameraOverlay);
        // try to put the camera in the center
        // find the margin for camera
        putPreviewCameraAtCenter(containerCameraView, cameraContainer);
        cameraContainer.addView(cameraPreview);
        return qOpened;
    }

    /**
     * Sizes the instruction view and positions the camera preview container below it.
     *
     * @param fragmentRoot    - The root view of current fragment
     * @param cameraContainer - The container holding the camera preview
     */
    private void putPreviewCameraAtCenter(View fragmentRoot, FrameLayout cameraContainer) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getRealMetrics(displayMetrics);

            if (displayMetrics != null) {
                // Calculate height and width (height>width):

                int screenLongAxis;
                int screenShortAxis;
                if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                    screenLongAxis = displayMetrics.heightPixels;
                    screenShortAxis = displayMetrics.widthPixels;
                } else {
                    screenLongAxis = displayMetrics.widthPixels;
                    screenShortAxis = displayMetrics.heightPixels;
                }

                // The part of the long axis left over after a square of the short side. For
                // example, 1080x2340 gives 1260 px, and half of that shifts the preview container.
                float instructionHeight = screenLongAxis - screenShortAxis;

                RelativeLayout instructionView = fragmentRoot.findViewById(R.id.instruction_view);
                RelativeLayout.LayoutParams instructionViewLayoutParams = (RelativeLayout.LayoutParams) instructionView.getLayoutParams();
                instructionViewLayoutParams.height = (int) (instructionHeight);
                instructionView.setLayoutParams(instructionViewLayoutParams);

                // calculate the ratio margin:
                int cameraHalfHeightCompensation = (calculateRatioCompensationMargin(cameraParameters, displayMetrics) / 2);

                RelativeLayout.LayoutParams lpCamera = (RelativeLayout.LayoutParams) cameraContainer.getLayoutParams();
                lpCamera.topMargin = ((int) instructionHeight / 2) + cameraHalfHeightCompensation;
                lpCamera.bottomMargin = ((int) instructionHeight / 2 * -1) + cameraHalfHeightCompensation;
                cameraContainer.setLayoutParams(lpCamera);

                // The longer preview side, whichever way width and height are stored.
                int cameraHeight;
                if (cameraParameters.getPreviewHeight() > cameraParameters.getPreviewWidth()) {
                    cameraHeight = cameraParameters.getPreviewHeight();
                } else {
                    cameraHeight = cameraParameters.getPreviewWidth();
                }

                // calculate and set Image crop origin in order to crop the capture image to a square (equal width and height)

                int cropOrigin = (int) (((instructionHeight - lpCamera.topMargin) * cameraHeight) / screenLongAxis);
                // Maps the gap between the instruction height and the top margin from screen
                // pixels to the longer preview side. Continuing the example with a 1920x1080
                // preview: (1260 - 1080) * 1920 / 2340 = 147.
                cameraParameters.setImageCropOrigin(cropOrigin);
            }
        } catch (Exception e) {
            // Any failure inside the try leaves the layout params set so far and the crop origin
            // unchanged, and it is only logged.
            Logger.e(TAG, "putPreviewCameraAtCenter error", e);
        }
    }

    /**
     * Calculate the ratio between camera view to screen based on their height/width
     *
     * @return ratio margin
     */
    private int calculateRatioCompensationMargin(CameraParameters cameraParameters, DisplayMetrics displayMetrics) {
        double cameraRequiredRatio;
        int screenLongAxis;
        int screenShortAxis;
        try {
            cameraRequiredRatio = calculateRatio(cameraParameters.getPictureWidth()
                    , cameraParameters.getPictureHeight());

            screenLongAxis = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            screenShortAxis = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

            double screenRatio = calculateRatio(screenLongAxis, screenShortAxis);
            // Exact double equality is used, so ratios that are nearly equal still get a small
            // margin. An exception in the steps above also yields 0.
            if (screenRatio == cameraRequiredRatio) {
                return 0;
            }
        } catch (Exception e) {
            Logger.e(TAG, "calculateRatioCompensationMargin error", e);
            return 0;
        }
        // Calculate what should be the screen longAxis for keeping ratio according to the camera ratio:
        int requiredScreenLongAxis = (int) (screenShortAxis * cameraRequiredRatio);
        // Positive when the screen is longer than the picture ratio needs, negative when it is
        // shorter.
        int marginCompensation = screenLongAxis - requiredScreenLongAxis;
        return marginCompensation;
    }

    /**
     * Ignores orientation: 1920x1080 and 1080x1920 both give 1.777. A zero side yields Infinity or
     * NaN rather than an exception.
     */
    private double calculateRatio(int width, int height) {
        int longAxis = Math.max(width, height);
        int shortAxis = Math.min(width, height);
        return (double) longAxis / (double) shortAxis;
    }


    /**
     * TextureView that holds the opened camera. Adding it to the container leads to
     * onSurfaceTextureAvailable, which opens the camera, applies the parameters and starts the
     * preview; onSurfaceTextureDestroyed releases it. Its cameraParameters field hides the
     * fragment's field, though both start as the same object from safeCameraOpenInView.
     */
    private class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {

        private SurfaceHolder mHolder;
        private Camera mCamera;
        private Context mContext;
        private Camera.Size mPreviewSize;
        private List<Camera.Size> mSupportedPreviewSizes;
        private List<String> mSupportedFlashModes;
        /**
         * The fragment root view passed in, which onLayout positions.
         */
        private View mCameraView;
        private Object autoFocusLocker = new Object();
        private CameraParameters cameraParameters;

        public CameraPreview(Context context, View cameraView, CameraParameters cameraParameters) {
            super(context);
            mCameraView = cameraView;
            mContext = context;
            this.cameraParameters = cameraParameters;
            setSurfaceTextureListener(this);
        }

        public Camera getmCamera() {
            return mCamera;
        }

        public void startCameraPreview() {
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                Logger.e(TAG, "startCameraPreview error", e);
            }
        }

        /**
         * Reads the supported sizes for onMeasure and applies the parameters on a new thread. When
         * a rotation is given it also re-applies the display rotation with the preview restarted,
         * and requestLayout then leads to a new preview size choice.
         */
        private void setCamera(Camera camera, final CameraParameters cameraParameters) {
            mCamera = camera;
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            mSupportedFlashModes = mCamera.getParameters().getSupportedFlashModes();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setCameraParameters(cameraParameters);
                }
            }).start();
            if (cameraParameters.getRotation() != -1) {
                mCamera.stopPreview();
                mCamera.setDisplayOrientation(cameraParameters.getRotation());
                mCamera.startPreview();
            }
            requestLayout();
        }

        /**
         * Synchronized on the preview so that changes from the parameters thread, a setCamera
         * thread and the surface callback do not interleave. Each block runs only for a
         * non-default value: a rotation other than -1 with a camera mode, a focus other than
         * FOCUS_NONE, a non-zero exposure step, or non-zero sizes. All edits go into the shared
         * parameters object and the tracked CameraParameters, and then reach the camera in one
         * setParameters call.
         */
        private synchronized void setCameraParameters(CameraParameters localCameraParameters) {

            if (mCamera != null) {
                // The first parameters object is kept; later calls copy single values into it
                // instead of replacing it.
                if (cameraParameters == null)
                    cameraParameters = localCameraParameters;
                //region set picture rotation
                if (localCameraParameters.getRotation() != -1 && localCameraParameters.getCameraMode() != null) {
                    cameraParameters.setRotation(localCameraParameters.getRotation());
                    // The picture rotation comes from the camera mode's rotation type, while the
                    // tracked rotation is the display value.
                    parameters.setRotation(localCameraParameters.getCameraMode().getRotationType().getDegree());
                }
                //endregion
                //region set focus
                if (localCameraParameters.getFocus() != CameraParameters.FOCUS_NONE) {
                    cameraParameters.setFocusListener(localCameraParameters.getFocusListener());
                    // The focus start is marked before setFocusIfNeed, so its callbacks and the
                    // timeouts see an operation in progress.
                    markFocusOperationStarted(localCameraParameters.getFocus());
                    setFocusIfNeed(mCamera, localCameraParameters);
                }

                //endregion
                //region set exposure
                if (localCameraParameters.getIncrementValueToExposure() != 0) {
                    addCompensationExposure(mCamera, localCameraParameters, localCameraParameters.getIncrementValueToExposure());
                }
                //endregion
                //region set preview size
                if (localCameraParameters.getPreviewWidth() != 0 && localCameraParameters.getPreviewHeight() != 0) {
                    parameters.setPreviewSize(localCameraParameters.getPreviewWidth(), localCameraParameters.getPreviewHeight());
                    cameraParameters.setPreviewWidth(localCameraParameters.getPreviewWidth());
                    cameraParameters.setPreviewHeight(localCameraParameters.getPreviewHeight());
                }
                //endregion
                //region set picture size
                if (localCameraParameters.getPictureWidth() != 0 && localCameraParameters.getPictureHeight() != 0) {
                    parameters.setPictureSize(localCameraParameters.getPictureWidth(), localCameraParameters.getPictureHeight());
                    cameraParameters.setPicturewWidth(localCameraParameters.getPictureWidth());
                    cameraParameters.setPictureHeight(localCameraParameters.getPictureHeight());
                }
                //endregion
                cameraParameters.update(parameters);
                try {
                    mCamera.setParameters(parameters);
                } catch (Exception e) {
                    Logger.e(TAG, "mCamera.setParameters exception", e);
                }
            }

            // This releases a caller blocked in changeParameters. It runs whether or not
            // setParameters succeeded, and also when this preview has no camera (not yet opened,
            // or released), whose new parameters are then dropped.
            if (cameraThread !=null)
                cameraThread.notifyCameraOpened();
        }

        /**
         * Works in EV units, where EV is index times step. Example: step 1/6 with an index range
         * of -12..12 gives -2..2 EV. A current index of 3 is 0.5 EV; adding 0.7 gives 1.2 EV,
         * which is clamped to the range, and 1.2 / (1/6) truncates to index 7. The result is only
         * stored in parameters and is applied later by setCameraParameters.
         */
        private void addCompensationExposure(Camera lCamera, CameraParameters localCameraParameters, float incrementValueToExposure) {
            if (lCamera != null && localCameraParameters != null) {

                float step = lCamera.getParameters().getExposureCompensationStep();
                float exposureCorrectionMinValue = lCamera.getParameters().getMinExposureCompensation() * step;
                float exposureCorrectionMaxValue = lCamera.getParameters().getMaxExposureCompensation() * step;

                // The platform reports 0 for both bounds when exposure compensation is not
                // supported.
                boolean exposureCorrectionSupported = lCamera.getParameters().getMinExposureCompensation () != 0 ||
                        lCamera.getParameters().getMaxExposureCompensation () != 0;
                if (exposureCorrectionSupported) {
                    float currentExposure = lCamera.getParameters().getExposureCompensation()
                            * lCamera.getParameters().getExposureCompensationStep();

                    float newExposure = currentExposure + incrementValueToExposure;

                    newExposure = newExposure < exposureCorrectionMinValue ? exposureCorrectionMinValue :
                        newExposure > exposureCorrectionMaxValue ? exposureCorrectionMaxValue :
                            newExposure;

                    int newEVIndex = (int) (newExposure / lCamera.getParameters().getExposureCompensationStep());

                    Log.i(TAG, "setExposure was ["+currentExposure+"], server delta ["+incrementValueToExposure+"]," +
                            " new ["+newExposure+"], new index ["+newEVIndex+"]");

                    parameters.setExposureCompensation(newEVIndex);
                }
            }
        }

        /**
         * Each focus type ends in markFocusOperationDone, and in executeFocusOperationDoneListener
         * when a callback or error arrives. A path that skips the listener is covered by the
         * listener timeout.
         */
        private void setFocusIfNeed(Camera camera, CameraParameters localCameraParameters) {
            if (camera != null && localCameraParameters != null) {
                switch (localCameraParameters.getFocus()) {
                    case CameraParameters.CONTINUS_FOCUS: // continuous focus
                        cameraParameters.setFocusFinish(false);

                        // Coming from AUTO, the running autofocus is cancelled, the mode is
                        // switched at once and the operation is reported done right away.
                        // Otherwise one autofocus runs first and the switch happens in its
                        // callback.
                        if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            Logger.i(TAG, "setFocusIfNeed CONTINUOUS (was AUTO)");

                            try {
                                camera.cancelAutoFocus();
                            } catch (RuntimeException e) {
                                Logger.w(TAG, "setFocusIfNeed CONTINUOUS camera.cancelAutoFocus failure", e);
                            }

                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                            markFocusOperationDone();

                            executeFocusOperationDoneListener(null);

                        } else {
                            Logger.i(TAG, "setFocusIfNeed CONTINUOUS");

                            try {
                                // The mode set in this callback only changes the parameters
                                // object; it reaches the camera at the next setParameters call.
                                camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success, Camera camera) {
                                        Logger.i(TAG, "setFocusIfNeed CONTINUOUS onAutoFocus");
                                        try {
                                            camera.cancelAutoFocus();
                                        } catch (RuntimeException e) {
                                            Logger.w(TAG, "setFocusIfNeed CONTINUOUS onAutoFocus camera.cancelAutoFocus failure", e);
                                        }
                                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                                        markFocusOperationDone();

                                        executeFocusOperationDoneListener(null);
                                    }
                                });
                            } catch (RuntimeException e) {
                                Logger.w(TAG, "setFocusIfNeed CONTINUOUS camera.autoFocus failure", e);

                                markFocusOperationDone();

                                executeFocusOperationDoneListener(e);
                            }
                        }

                        return;
                    // AREA needs a focus rect and a camera with at least one focus area. Otherwise
                    // it returns without reporting, and the two timeouts end the operation after
                    // 2500 ms.
                    case CameraParameters.FOCUS_AREA: // area focus
                        Logger.i(TAG, "setFocusIfNeed AREA");

                        Rect focusRect = localCameraParameters.getFocusRect();
                        if (focusRect != null) {

                            if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode()))
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            // check if the camera support AREA FOCUS:
                            if (parameters.getMaxNumFocusAreas() > 0) {
                                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                                Rect rectAfterConvertToPreview = convertFocusRectAccordingToPreviewSize(camera, focusRect);
                                Log.d("FocusOnMarkers", "focus on marker at point: " + focusRect.flattenToString());

                                // 1000 is the largest Camera.Area weight, and this single area has
                                // no other area to be weighed against.
                                focusAreas.add(new Camera.Area(rectAfterConvertToPreview, 1000));
                                parameters.setFocusAreas(focusAreas);

                                try {
                                    // Applied here, before autoFocus, so the focus area is active
                                    // when focusing starts; setCameraParameters applies the same
                                    // object again afterwards.
                                    camera.setParameters(parameters);

                                    camera.autoFocus(new Camera.AutoFocusCallback() {
                                        public void onAutoFocus(boolean success, Camera camera) {
                                            Logger.i(TAG, "setFocusIfNeed AREA onAutoFocus success=" + success);
                                            // Only a successful autofocus marks focus as finished,
                                            // while both outcomes call the listener with no error.
                                            if (success)
                                                cameraParameters.setFocusFinish(true);

                                            markFocusOperationDone();

                                            executeFocusOperationDoneListener(null);
                                        }
                                    });
                                } catch (Exception e) {
                                    // A failure clears the state, passes the error to the listener
                                    // and sends a FocusOnMarkersFailedException holding both the
                                    // original and the converted rect.
                                    markFocusOperationDone();

                                    executeFocusOperationDoneListener(e);

                                    Logger.w(TAG, "setFocusIfNeed AREA camera.autoFocus error", e);

                                    LogglyService.getInstance().log(
                                            new FocusOnMarkersFailedException(
                                                    new SessionManager().getCurrentSessionId(),
                                                    new Throwable(
                                                            e.getMessage() +
                                                            " FAILED ON ORIGINAL RECT: " + focusRect.flattenToString() +
                                                            " AFTER CONVERT TO PREVIEW: " + rectAfterConvertToPreview.flattenToString()
                                                    )
                                            )
                                    );
                                }
                            }
                        }
                        return;
                    case CameraParameters.FOCUS_MANUAL: // manual focus
                        // MANUAL marks focus finished and the operation done before autofocus, and
                        // locks the focus border indicator. A single autofocus in AUTO mode, where
                        // supported, then fixes focus. The listener is called only from that
                        // callback or on error.
                        Logger.i(TAG, "setFocusIfNeed MANUAL");

                        cameraParameters.setFocusFinish(true);

                        markFocusOperationDone();

                        setFocusModeParameter(parameters, Camera.Parameters.FOCUS_MODE_AUTO);


                        if (camera != null) {

                            cameraPresentersManager.getFocusBorderIndicatorPresenter().markFocusLocked();

                            try {
                                camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success, Camera camera) {
                                        Logger.i(TAG, "setFocusIfNeed MANUAL onAutoFocus");

                                        cameraParameters.setFocusFinish(true);

                                        MixPanelBuilder.getInstance(getContext()).trackEvent("system mobile focus is locked",
                                                "",
                                                MixpanelEvent.system,
                                                MixpanelCategory.serenity);

                                        markFocusOperationDone();

                                        executeFocusOperationDoneListener(null);
                                    }
                                });
                            } catch (RuntimeException e) {
                                Logger.w(TAG, "setFocusIfNeed MANUAL camera.autoFocus error", e);

                                markFocusOperationDone();

                                executeFocusOperationDoneListener(e);
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        }

        /**
         * Converts the rect's top-left corner from portrait preview pixels to the sensor's
         * -1000..1000 space, swapping the axes: top runs along the long axis, and left is mirrored
         * along the short axis. A 20x20 area is built around the point. Example with a 1920x1080
         * preview: top 960 and left 540 give x 0 and y 0, so the area is (-10, -10, 10, 10).
         */
        private Rect convertFocusRectAccordingToPreviewSize(Camera camera, Rect focusRect) {
            int shortAxis = parameters.getPreviewSize().width;
            int longAxis = parameters.getPreviewSize().height;

            // After this, longAxis is the larger side, whichever way the camera reports the size.
            if (shortAxis > longAxis) {
                // Swap them:
                int tmpAxis = longAxis;
                longAxis = shortAxis;
                shortAxis = tmpAxis;
            }

            // map the rect corner into the camera focus area space (-1000..1000)
            float x = (focusRect.top) * 2000f / longAxis - 1000;
            float y = (shortAxis - focusRect.left) * 2000f / shortAxis - 1000;
            return new Rect((int)(x - 10), (int)(y - 10), (int)(x + 10), (int)(y + 10));
        }

        /**
         * Uses the first preference the camera supports. With no supported list, or with no match,
         * the mode is left unchanged.
         */
        private void setFocusModeParameter(Camera.Parameters params, String... preferences) {
            List<String> supported_focus_modes = params.getSupportedFocusModes();
            if(supported_focus_modes == null) {
                Log.i("TEST","not have focus mode");
                return;//not have focus modes
            }

            for(String pref : preferences) {
                if( supported_focus_modes.contains(pref) ) {
                    params.setFocusMode(pref);
                    Log.i("TEST","have focus mode"+String.valueOf(params.getSupportedFocusModes().indexOf(pref)));
                    return;
                }
            }
        }





        public void surfaceCreated(final SurfaceHolder holder) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Logger.e(TAG, "surfaceCreated error", e);
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mHolder.getSurface() == null) {
                return;
            }
            try {
                mCamera.startPreview();
                cameraOutput.startListener(mCamera, cameraParameters);
            } catch (Exception e) {
                Logger.e(TAG, "surfaceChanged error", e);
            }

        }

        private void onCameraReady() {
            for (int i = 0; i < mCameraReadyListeners.size(); i++) {
                if (mCameraReadyListeners.get(i) != null)
                    mCameraReadyListeners.get(i).onCameraReady(CameraFragment.this);
            }
        }

        /**
         * Takes the size the parent allows and, when supported sizes are known, picks a preview
         * size whose height equals this width.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

            if (mSupportedPreviewSizes != null) {
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
            }
        }

        /**
         * For rotations 0 and 180 the preview's width and height are swapped, and the root view is
         * then scaled to the full width and anchored at the bottom. Example: width 1080 with a
         * 1920x1080 preview at rotation 0 gives 1080x1920, so scaledChildHeight is 1920 * 1080 /
         * 1080 = 1920 and the view runs from height - 1920 to height. Without a preview size the
         * view just fills the bounds.
         */
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (changed) {
                final int width = r - l;
                final int height = b - t;

                int previewWidth = width;
                int previewHeight = height;
                if (mPreviewSize != null) {
                    Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                    switch (display.getRotation()) {
                        case Surface.ROTATION_0:
                            previewWidth = mPreviewSize.height;
                            previewHeight = mPreviewSize.width;
                            // Rotation 0 also turns the display 90 degrees, and rotation 270 turns
                            // it 180.
                            mCamera.setDisplayOrientation(90);
                            break;
                        case Surface.ROTATION_90:
                            previewWidth = mPreviewSize.width;
                            previewHeight = mPreviewSize.height;
                            break;
                        case Surface.ROTATION_180:
                            previewWidth = mPreviewSize.height;
                            previewHeight = mPreviewSize.width;
                            break;
                        case Surface.ROTATION_270:
                            previewWidth = mPreviewSize.width;
                            previewHeight = mPreviewSize.height;
                            mCamera.setDisplayOrientation(180);
                            break;
                    }

                }

                final int scaledChildHeight = previewHeight * width / previewWidth;
                mCameraView.layout(0, height - scaledChildHeight, width, height);
            }
        }

        /**
         * Keeps only sizes whose height equals the view width and whose width/height is within 0.1
         * of h/w. The last match wins, and null means there is none. Example: w 1080 and h 1920
         * give a target of 1.778, which 1920x1080 matches exactly.
         */
        private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
            final double ASPECT_TOLERANCE = 0.1;
            double targetRatio = (double) h / w;

            Camera.Size optimalSize = null;

            // Try to find an size match aspect ratio and size
            for (Camera.Size size : sizes) {

                if (size.height == w) {


                    double ratio = (double) size.width / size.height;
                    if (ratio <= targetRatio + ASPECT_TOLERANCE && ratio >= targetRatio - ASPECT_TOLERANCE) {
                        optimalSize = size;
                    }

                }
            }

            return optimalSize;
        }

        /**
         * A TextureView callback, so it runs on the UI thread. Opens the camera for the configured
         * id unless one is already held or the id is -1, applies the parameters synchronously, and
         * then starts the preview. Only after startPreview succeeds is cameraOpened set, the
         * listeners notified and the scanner and output started; an IOException from
         * setPreviewTexture skips all of these.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Logger.d("CameraFragment", "onSurfaceTextureAvailable camera is ready");

            if (cameraParameters != null) {

                if (mCamera == null) {

                    try {
                        if (cameraParameters.getCameraId() != -1) {
                            // Camera.open throws when the camera is in use or unavailable. The
                            // exception is logged, mCamera stays null and the rest is skipped.
                            mCamera = Camera.open(cameraParameters.getCameraId()); // attempt to get a Camera instance
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "onSurfaceTextureAvailable error", e);
                    }
                }

                if (mCamera != null) {
                    // Fetched once per opened camera; every later helper edits this same object.
                    parameters = mCamera.getParameters();

                    this.setCameraParameters(cameraParameters);

                    try {
                        mCamera.setDisplayOrientation(cameraParameters.getRotation());
                        mCamera.setPreviewTexture(surfaceTexture);
                        mCamera.startPreview();
                        // From here on, queued changeCurrentCamera work is applied instead of
                        // dropped.
                        cameraOpened = true;
                        MixPanelBuilder.getInstance(getContext()).trackEvent("system mobile open camera",
                                "",
                                MixpanelEvent.system,
                                MixpanelCategory.serenity);

                        onCameraReady();
                        onStartScanner();
                        if (cameraOutput != null) {
                            cameraOutput.startListener(mCamera, cameraParameters);
                        }

                    } catch (IOException ioe) {
                    }

                }

            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        /**
         * Stops the scanner, detaches the output, and releases the camera and the texture. When
         * onPause has already released the camera, mCamera is null and only the scanner and
         * listener steps run.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i("CameraFragment", "onSurfaceTextureDestroyed");
            onStopScanner();
            if (cameraOutput != null) {
                cameraOutput.removeOlderListener(mCamera);
            }
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                surfaceTexture.release();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    /**
     * Needs iPlaySound from onAttach. The task runs when the player schedules it at the action's
     * priority, and getName labels it with the sound.
     */
    public void playInstruction(final InstructionAction instructionAction, final Runnable runnableAfterSoundComplete) {
        Logger.d(TAG, "playInstruction " + instructionAction);
        iPlaySound.playInstruction(new Orchestrator2.IOrchestratorTask() {
            @Override
            public void run(final Orchestrator2.IOnOrchestratorTaskComplete taskComplete) {

                if (getActivity() == null) {
                    taskComplete.complete();
                    return;
                }

                // This runs inside the orchestrator task. The task is completed either when the
                // sound ends or at once when there is no activity, no sound or the sound fails.
                setInstructionText(instructionAction.getTitle(), instructionAction.shouldDisplayInstructionText);
                if (instructionAction.getImage() != null && getResources() != null) {
                    // The image path names a drawable resource in the app package. An id of 0
                    // means there is no such resource, which is logged instead of animated.
                    int resID = getResources().getIdentifier(instructionAction.getImage().getPath(), "drawable", getActivity().getPackageName());
                    if (resID != 0) {
                        FragmentAnimationManager.IMAGE_MARGINS imageMargins = instructionAction.withMargin ?
                                FragmentAnimationManager.IMAGE_MARGINS.WITH_MARGIN :
                                FragmentAnimationManager.IMAGE_MARGINS.WITHOUT_MARGIN;
                        animationManager.start(resID, imageMargins, 0, instructionAction.scaleUpImage);
                    } else {
                        Logger.e(TAG, "playInstruction resource not found for instruction "+instructionAction.getImage().getPath(),
                                new ResourceDoesnotExistInClientException("Image", instructionAction.getImage().getPath()));
                    }
                }

                if (instructionAction.getSound() != null) {
                    try {
                        LastInstructionActionsHolder.getInstance().setInstructionAction(instructionAction);
                        SoundManager.get().start(instructionAction.getSound(), new SoundManager.SoundManagerOnComplete() {
                            @Override
                            public void onCompleteSound() {
                                // When preview buttons exist and the action has a title, the
                                // button gets that title and becomes clickable only after the
                                // sound ends.
                                if (buttonModels!=null && instructionAction.getTitle() != null) {
                                    cameraPresentersManager.getShowButtonPresenter().setText("Take picture  " + instructionAction.getTitle());
                                    cameraPresentersManager.getShowButtonPresenter().enableClick();
                                }

                                // The task completes before the follow-up runnable, which only
                                // runs while the fragment is still added.
                                taskComplete.complete();

                                if (isAdded() && runnableAfterSoundComplete != null)
                                    runnableAfterSoundComplete.run();
                            }
                        }, getActivity());
                    } catch (Exception e) {
                        Logger.e(TAG, "Play instruction sound error", e);
                        taskComplete.complete();
                    }
                } else {
                    // The last instruction is recorded in both branches; with a sound, it is
                    // recorded just before the sound starts.
                    LastInstructionActionsHolder.getInstance().setInstructionAction(instructionAction);
                    taskComplete.complete();

                }
                if (instructionAction.mixpanelEvent != null)
                    MixPanelBuilder.getInstance(getContext()).trackEvent(instructionAction.mixpanelEvent);
            }

            @Override
            public void cancel() {
                // an instruction cannot be canceled
            }

            @Override
            public String getName() {
                return "Sound-"+instructionAction.getSound();
            }
        }, instructionAction.priority);
    }

    /**
     * Does nothing before onCreateView. A null text collapses the layout to height 0 as well as
     * hiding it, and any other text is parsed as HTML before it is shown.
     */
    public void setInstructionText(String text, boolean shouldDisplayInstructionText) {
        if (error_layout == null) {
            return;
        }
        if (shouldDisplayInstructionText) {
            if (text == null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) error_layout.getLayoutParams();
                lp.height = 0;
                error_layout.setLayoutParams(lp);
                error_layout.setVisibility(View.GONE);
            } else {
                error_layout.setVisibility(View.VISIBLE);
                error_text.setText(Html.fromHtml(text));
            }
        } else {
            error_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the camera opens and when its texture is destroyed. It is null-checked because
     * onDestroy clears the manager.
     */
    public void onStartScanner() {
        if (cameraPresentersManager != null) {
            cameraPresentersManager.startScannerLine();
        }
    }

    public void onStopScanner() {
        if (cameraPresentersManager != null) {
            cameraPresentersManager.stopScannerLine();
        }
    }

    public void updateCurrentPrescriptionInfo(ShowPrescriptionOnVerifyAction showPrescriptionOnVerifyAction) {
        if (cameraPresentersManager != null) {
            cameraPresentersManager.updatePrescriptionInfo(showPrescriptionOnVerifyAction);
        }
    }

    public ICameraPresentersManager getCameraPresentersManager() {
        return cameraPresentersManager;
    }

    private void showFocusIndicator(Point point) {
        cameraPresentersManager.showFocusIndicator(point.x, point.y);
    }

    private void removeFocusIndicator() {
        cameraPresentersManager.hideFocusIndicator();
    }

    /**
     * Frees the animation manager's resources before the view goes; the camera has already been
     * released in onPause.
     */
    @Override
    public void onDestroyView() {
        Log.i("Camera", "onDestroyView");

        if (animationManager != null) {
            animationManager.recycle();
        }

        super.onDestroyView();
    }


    /**
     * A safe way to get an instance of the Camera object.
     */
    private static void openCameraInstance(int cameraMode) {

        Camera c = null;
        try {
            c = Camera.open(cameraMode); // attempt to get a Camera instance
        } catch (Exception e) {
            Logger.e(TAG, "openCameraInstance error", e);
        }
        mCamera = c; // null if camera is unavailable

    }

    /**
     * Opens the camera on a dedicated thread and blocks until that is done. Holding the thread's
     * monitor is what allows openCamera to call wait(). The result lands in the static mCamera,
     * which is null on failure.
     */
    private void openCameraSafe(int cameraId) {
        if (mThread == null) {
            mThread = new CameraHandlerThread();
        }

        synchronized (mThread) {
            mThread.openCamera(cameraId);
        }
    }

    /**
     * Same post-then-wait handshake as CameraParametersHandlerThread: the posted runnable opens
     * the camera and notifies, and that notify can only run once the caller's wait has released
     * the monitor.
     */
    private static class CameraHandlerThread extends HandlerThread {
        Handler mHandler = null;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            start();
            mHandler = new Handler(getLooper());
        }

        synchronized void notifyCameraOpened() {
            notify();
        }

        void openCamera(final int cameraId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("Camera", "openCamera in thread , this thread is: " + Thread.currentThread().getName());
                    openCameraInstance(cameraId);
                    notifyCameraOpened();
                }
            });
            try {
                wait();
            } catch (InterruptedException e) {
                Log.w("CameraHandlerThread", "wait was interrupted");
            }
        }
    }

    private CameraHandlerThread mThread = null;

    /**
     * Returns the first camera facing the requested way and passes its info to
     * MobileOrientationService, and cameraInfo keeps that camera's info for the rotation in
     * onResume. If no camera matches, or the mode is neither front nor back, the result is 1.
     * Example: with the back camera at 0 and the front at 1, FRONT gives 1 and BACK gives 0.
     */
    private int getCameraId(int cameraMode) {

        int cameraCount = 0;
        cameraCount = Camera.getNumberOfCameras();

        switch (cameraMode) {
            case CameraPropertiesBuilder.CAMERA_MODE_FRONT:

                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {

                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        MobileOrientationService.setCameraMode(cameraInfo);
                        try {
                            Log.e("TEST", "front camera is " + camIdx);
                            return camIdx;
                        } catch (RuntimeException e) {
                            Log.e("", e.getMessage(), e);
                        }
                    }
                }

                break;
            case CameraPropertiesBuilder.CAMERA_MODE_BACK:
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {

                    // A camera index whose info cannot be read is logged and skipped, so the
                    // search goes on with the next one.
                    try {
                        Camera.getCameraInfo(camIdx, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            MobileOrientationService.setCameraMode(cameraInfo);
                            return camIdx;
                        }
                    } catch (Exception e) {
                        Logger.d("CheckCamera", e.getMessage(),
                                new LogglyException("checkCameraBelowEightMega failed open camera"));
                    }
                }
                break;
            default:
                break;
        }

        return 1;
    }

    @Override
    public void onPause() {
        // Order: halt the output, stop orientation events, release the camera and preview, then
        // reset the preview button text.
        super.onPause();


        if (cameraOutput != null) {
            cameraOutput.halt();
        }

        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }

        // The camera is given back while paused; onResume adds a new preview, which opens it again.
        releaseCameraAndPreview();

        initPreviewButtonIfHave();
    }

    /**
     * Puts the button back to the text "initating..." while the camera is away.
     */
    private void initPreviewButtonIfHave() {
        if (buttonModels != null) {
            cameraPresentersManager.getShowButtonPresenter().setText("initating...");//re init button to default state
        }
    }

    /**
     * Clearing the manager turns the null-checked presenter helpers into no-ops after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraPresentersManager = null;
    }

    /**
     * Detaches the output listener before releasing the camera, then clears the preview's camera
     * and removes the view, so a texture-destroyed callback that follows does not release the
     * camera again.
     */
    private void releaseCameraAndPreview() {
        // The camera to release is the one the preview opened, not the static one.
        Camera mCamera = cameraPreview != null ? cameraPreview.getmCamera() : null;
        if (cameraOutput != null) {
            cameraOutput.removeOlderListener(mCamera);
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Log.i("Camera", "releaseCameraAndPreview , this thread is: " + Thread.currentThread().getName());
        }
        if (cameraPreview != null) {
            cameraPreview.mCamera = null;
            cameraPreview.destroyDrawingCache();
            cameraContainer.removeView(cameraPreview);
        }
    }


    /**
     * Lets a host keep this fragment and the last camera handler, with getters and setters for
     * each.
     */
    public interface CameraFragmentInteraction {
        void setCameraFragment(CameraFragment cameraFragment);

        CameraFragment getCameraFragment();

        ICameraHandler getLastVerifyCameraHandler();

        void setLastCameraHandler(ICameraHandler cameraHandler);

    }


}
