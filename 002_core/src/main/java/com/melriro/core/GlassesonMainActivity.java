/*
 * Runs the SDK flow as an abstract activity that shows each step as a fragment in the tutorial
 * frame. It fetches and runs server-sent actions through NextActionService and hands camera,
 * timer, socket and error-page work to the objects behind those steps. setRootActivityView has to
 * run first, because it binds the views and creates the handler that startGlassesonSdk gives to
 * TiltPercentagesService. Camera steps go through setCameraFragment, a permission check and
 * startCameraFragment. Results from outside reach fragments through a one-slot cache that is
 * replayed when a fragment subscribes.
 */
package com.melriro.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melriro.core.actions.IGoToNextAction;
import com.melriro.core.actions.IGoToNextActionResponse;
import com.melriro.core.analytics.AnalyticsEvent;
import com.melriro.core.analytics.IAnalyticsHandler;
import com.melriro.core.config.Preferences;
import com.melriro.core.config.Properties;
import com.melriro.core.draft.native_ui.GlassesonFragment;
import com.melriro.core.logs.Logger;
import com.melriro.core.menu.GlassesOnWebViewFragment;
import com.melriro.core.menu.WebViewMode;
import com.melriro.core.sensor.OnSensorManagerListener;
import com.melriro.core.sensor.SensorManager;
import com.melriro.core.tutorial.CheckmarkFragment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements many callback interfaces so fragments and services can each reach the activity
 * through a narrow type; setContentView and onBindErrorView are layered over BaseActivity.
 */
public abstract class GlassesonMainActivity extends BaseActivity implements CameraFragment.CameraFragmentInteraction, IGoToNextAction,
        FragmentManager.OnBackStackChangedListener, IManipulateView, ITutorialFramgnets, OnSensorManagerListener,
        IConfigureMainActivity, ISocketListener, GlobalListenerToFragment, IVerificationPageHelper, GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener, IGlassesonSdkActivity, PopupDialogFragment.OnFragmentInteractionListener, IFragmentActions, IAnalyticsHandler,
        GlassesonFragment.OnCameraInteractionListener {

    private static final String TAG = GlassesonMainActivity.class.getSimpleName();
    public static final int FULL_SCREEN_FRAME = -1001;
    public static final int FULL_SCREEN_BELOW_HEADER = -1002;
    /**
     * Static, so every instance of the activity shares it; onStart clears it each time the
     * activity becomes visible.
     */
    private static boolean ALREADY_SET_VIEW_HEIGHT = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int CAMERA_PERMISSION = 1;

    private Handler handler;
    private RelativeLayout.LayoutParams lp;
    private ImageView scanner_line;
    private FrameLayout tutorialFrame;
    protected int bottomCropHeight;
    private SensorManager sensorManager;
    /**
     * onBackStackChanged forwards back-stack changes to the tutorial fragment only while this is
     * false.
     */
    private boolean tutorialFirstFragment = true;
    private ICameraHandlerFactory cameraHandlerFactory;
    /**
     * Its time zone is set to UTC in setRootActivityView, so it only formats UTC after that call.
     */
    private SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private ISocketService socketService;
    private IGlobalResult iGlobalResult;
    private MultiPartRequest.MultipartProgressListener multipartProgressListener;
    /**
     * Last value passed to onResult; it is replayed to each later subscriber until
     * clearCashedResults sets it back to null.
     */
    private Object cacheResult;
    private TextView popupMessage;
    /**
     * Named values for the addToBackStack argument of displayFragment.
     */
    public static final boolean AddToBackStack = true;
    public static final boolean DontAddToBackStack = false;

    /**
     * Set by setCameraFragment; startCameraFragment and setCameraWithoutRestart dereference it, so
     * a camera fragment must be set before either runs.
     */
    private CameraFragment cameraFragment;
    private ICameraHandler lastCameraHandler;

    private InstructionWithTimerActionHandler instructionWithTimerHandler;
    private PopupDialogFragment dialog;
    private StartTimerActionHandler startTimerActionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootActivityView(View view){
        // The layout must be set before the findViewById calls below, or they return null.
        super.setContentView(view);

        tutorialFrame = (FrameLayout)findViewById(R.id.tutorial_frame);
        setkeepScreenOn();
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Registering makes onBackStackChanged fire on every back-stack change from here on.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Bound to the looper of the thread that calls this method; onStartScanner posts to it and
        // startGlassesonSdk hands it to TiltPercentagesService.
        handler = new Handler();

        scanner_line = (ImageView) findViewById(R.id.scanner_line);
        popupMessage = (TextView)findViewById(R.id.popup_message);
        // Registers this activity so the timeout service can call back into it through
        // GlobalListenerToFragment.
        TimeoutService.get().setGlobalListenerToFragment(this);

    }

    /**
     * Needs setRootActivityView to have run, otherwise a null handler is passed to
     * TiltPercentagesService.
     */
    public void startGlassesonSdk(){
        // init global config
        initGeneralManagers(this);

        TiltPercentagesService.get().setHandler(handler);

        // A queued next page that is not a WebViewPage has its actions run; when nothing is
        // queued, or the page is a WebViewPage, the preloaded web view is shown instead.
        if (NextActionService.getInstance().getGoToNextPageObject()!=null && !(NextActionService.getInstance().getGoToNextPageObject() instanceof WebViewPage)){
            NextActionService.getInstance().executeActions();
        }else {
            showWebPageAfterReady(GlassesonSdkWebViewLoaderService.getInstance().getWebView());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ALREADY_SET_VIEW_HEIGHT = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied here and on every focus change because the system can clear these flags, for
        // example after a dialog takes focus.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public boolean isCameraPermissionGranted() {
        boolean isCameraPermissionGranted = false;

        // Returns true only when CAMERA is already granted; it never prompts the user.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Permission has already been granted
            isCameraPermissionGranted = true;
        }
        return isCameraPermissionGranted;
    }

    public void requestCameraPermission() {
        String[] permission = {Manifest.permission.CAMERA};
        // The answer arrives later in onRequestPermissionsResult with CAMERA_PERMISSION as the
        // request code.
        ActivityCompat.requestPermissions(this, permission,CAMERA_PERMISSION);
        // Logged when the dialog is requested, before the user has answered.
        MixPanelBuilder.getInstance(this).trackEvent("pv mobile camera permission dialog", "permission", MixpanelEvent.pv, MixpanelCategory.serenity);

    }

    public void initGeneralManagers(Context context) {
        // start sensor manager
        sensorManager = SensorManager.getinstance();
        // Sensors start with this context; stopVerticalObserver later removes the observers
        // registered on the same singleton.
        sensorManager.initSensors(context);

    }

    public void initCameraHandlerFactory(ICameraHandlerFactory cameraHandlerFactory) {
        this.cameraHandlerFactory = cameraHandlerFactory;
    }

    @Override
    public void onWebViewFinishedLoading(WebView view) {
        // Loader-service callback; it shows the page once loading has finished.
        showWebPageAfterReady(view);
    }

    public void showWebPageAfterReady(final WebView webview) {
        // Registers this activity with the loader service before the web view fragment is built.
        GlassesonSdkWebViewLoaderService.getInstance().setActivity(this);
        GlassesOnWebViewFragment glassesOnWebViewFragment = new GlassesOnWebViewFragment();
        glassesOnWebViewFragment.setWebview(webview);
        glassesOnWebViewFragment.setMenuMode(WebViewMode.FULL_SCREEN);
        // No enter animation, fade-out exit and no back-stack entry, so popping the back stack
        // cannot bring the previous fragment back over it.
        displayFragment(glassesOnWebViewFragment, 0, R.anim.fadeout,false);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setStatusBarColor(int headerColor) {
        // setStatusBarColor exists only from API 21; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag has to be cleared and the bar-background flag set, otherwise
            // the colour set below is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(headerColor);
        }
    }

    public void setkeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    public void onBackStackChanged() {
        if (tutorialVisible() && !tutorialFirstFragment) {
            // The cast in getCurrentTutorialFragment cannot fail here, because tutorialVisible has
            // just checked that the fragment in the frame is a TutorialFragment.
            getCurrentTutorialFragment().onBackPressed();
        }
    }

    private TutorialFragment getCurrentTutorialFragment() {
        // Throws ClassCastException if the frame holds any other fragment type, so callers check
        // with tutorialVisible first.
        return (TutorialFragment) getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
    }

    /**
     * Fetches the actions that follow the current one. A non-null callback takes over execution,
     * otherwise the actions run at once. On error an error page offers to try again, which runs
     * the current action (its page and this request) once more.
     */
    @Override
    public void goToNextAction(final IGoToNextActionResponse nextActionResponseRunnable) {
        NextActionService.getInstance().setActivity(this);
        // The request is keyed by the current action's id, so a current action must already be set
        // in NextActionService; the response arrives as a BaseAction array.
        VolleyHelper.getRequestQueue().add(new NextActionRequest(Preferences.getInstance().getBaseUrl(), NextActionService.getInstance().getCurrentAction().getId(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onBindErrorView(new CopyGlassErrorViewBinder().setTitle("Oops!")
                        .setContent("Something went wrong, probably\ndue to a network glitch.")
                        .setButtonText("Try again").setAction(new Runnable() {
                            @Override
                            public void run() {
                                // Queues only the current action again, so its own page and
                                // handler run again and ask for the next actions once more.
                                NextActionService.getInstance().setActions(NextActionService.getInstance().getCurrentAction());
                                NextActionService.getInstance().executeActions();
                            }
                        }).setIconResource(R.drawable.oops));
            }
        }, new Response.Listener<BaseAction[]>() {
            @Override
            public void onResponse(BaseAction[] response) {
                // The actions are stored before the callback runs, so a callback can start them
                // later with executeActions.
                NextActionService.getInstance().setActions(response);
                if(nextActionResponseRunnable != null){
                    nextActionResponseRunnable.onResponse(response);
                }else {
                    NextActionService.getInstance().executeActions();

                }
            }
        }));
    }


    @Override
    public void onBackPressed() {
        // Back never navigates by itself: each press creates a new confirmation dialog, and the
        // field keeps only the latest one for onDialogNegativeClick to dismiss.
        dialog = new PopupDialogFragment();
        dialog.show(getSupportFragmentManager(), "NoticeDialogFragment");
    }

    @Override
    public void onDialogNegativeClick() {
        if (dialog!=null)
            dialog.dismiss();
    }

    @Override
    public void onDialogPositiveClick() {
        // Closes the SDK before onExitSdk runs.
        GlassesonSDK.get().close();
        onExitSdk();
    }

    private boolean tutorialVisible() {
        // Both conditions are needed: a visible frame can hold a fragment that is not a
        // TutorialFragment, such as the spinner or the checkmark.
        if (tutorialFrame.getVisibility() == View.VISIBLE && getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) instanceof TutorialFragment) {
            return true;
        }
        return false;
    }

    @Override
    public void onStartScanner(boolean visible) {
        // Loaded again on every call, so in the hide branch it is clearAnimation that stops the
        // animation started earlier on scanner_line.
        final Animation animationHeaderUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        if (visible) {
            // Showing is posted to the handler's thread, while hiding runs at once on the calling
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.frame_container).setVisibility(View.VISIBLE);
                    RelativeLayout barcode_layout = (RelativeLayout) findViewById(R.id.barcode_scanner);
                    barcode_layout.setVisibility(View.VISIBLE);
                    scanner_line.setVisibility(View.VISIBLE);
                    scanner_line.startAnimation(animationHeaderUp);
                }
            });
        } else {
            animationHeaderUp.cancel();
            scanner_line.clearAnimation();
            scanner_line.setVisibility(View.GONE);
            findViewById(R.id.barcode_scanner).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void addTesterLayout(final Runnable onSuccessRunnable, final Runnable onFailRunnable) {
        // The tester overlay is added on top of app_content and calls the success or fail runnable
        // it was given.
        TesterLayout tester = new TesterLayout(this);
        tester.setOnSuccessAction(onSuccessRunnable);
        tester.setOnFailAction(onFailRunnable);
        RelativeLayout appContent = (RelativeLayout)findViewById(R.id.app_content);
        appContent.addView(tester);
    }

    @Override
    public void showCheckMark(final Runnable runnable) {
        // Sensor observers and the camera's vertical action are stopped before the checkmark
        // covers the screen.
        stopVerticalObserver();
        findViewById(R.id.tutorial_frame).setVisibility(View.VISIBLE);

        CheckmarkFragment checkmarkFragment = new CheckmarkFragment();
        checkmarkFragment.setRunnableToGifFinish(runnable);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Added rather than replaced, so it sits over whatever the frame already shows;
        // commitAllowingStateLoss avoids an exception after state is saved, at the cost of losing
        // the transaction if state is restored.
        fragmentTransaction.add(R.id.tutorial_frame,checkmarkFragment ).commitAllowingStateLoss();
    }

    @Override
    public void showSpinner(final BaseAction[] instructionActionsArray) {
        Logger.d(TAG, "showSpinner");
        MixPanelBuilder.getInstance(getApplicationContext()).trackEvent("pv mobile tilt start spinner", "tilt",  MixpanelEvent.pv, MixpanelCategory.serenity);

        stopVerticalObserver();
        findViewById(R.id.tutorial_frame).setVisibility(View.VISIBLE);
        // Counting runs over the given instruction actions; the finish listener only logs an
        // analytics event.
        TiltPercentagesService.get().startPercentagesCounting(instructionActionsArray,new TiltPercentagesService.TiltSpinnerFinishedListener() {
            @Override
            public void onFinished() {
                MixPanelBuilder.getInstance(getApplicationContext()).trackEvent("pv mobile tilt finish spinner", "tilt",  MixpanelEvent.pv, MixpanelCategory.serenity);

            }
        });
        SpinnerFragment spinnerFragment = new SpinnerFragment();

        FragmentTransaction fragmentTransaction  = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_in,R.anim.left_out);
        fragmentTransaction.replace(R.id.tutorial_frame, spinnerFragment).commitAllowingStateLoss();
    }

    /**
     * isDestroyed needs API 17, which the annotation declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void removeCameraFragments() {
        if (!isDestroyed()) {
            // Older support libraries can return null here, hence the check.
            List<Fragment> older_fragments = getSupportFragmentManager().getFragments();
            if (older_fragments != null) {
                for (Fragment f : older_fragments) {
                    if (f instanceof CameraFragment) {
                        // Each camera fragment is removed in its own transaction; the
                        // cameraFragment field still points at the last one set.
                        getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    public void sendPageFinishRequest(final String finishPreviousPageRequestUrl) {
        // Fire-and-forget POST carrying the session and user ids as headers; errors are only
        // printed and no success listener is set.
        VolleyHelper.getRequestQueue().add(new RequestBuilder()
                .setMethod(Request.Method.POST)
                .setUrl(Preferences.getInstance().getBaseUrl(),finishPreviousPageRequestUrl)
                .setHeaders("GlassesOn-Session-Id",new SessionManager().getCurrentSessionId().toString())
                .setHeaders("GlassesOn-User-Id",UserIdentificationService.getInstance().getCurrentUserId())
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }).build());
    }


    @Override
    public void setInstructionWithTimerHandler(InstructionWithTimerActionHandler handler) {
        this.instructionWithTimerHandler = handler;
    }

    @Override
    public void cancelInstructionWithTimerHandler() {
        // Cancels the timer before dropping the reference; a second call does nothing.
        if (instructionWithTimerHandler !=null)
            instructionWithTimerHandler.cancelTimer();
        instructionWithTimerHandler =null;
    }

    public void setStartTimerActionHandler(StartTimerActionHandler startTimerActionHandler) {
        this.startTimerActionHandler = startTimerActionHandler;
    }

    public StartTimerActionHandler getStartTimerActionHandler() {
        return this.startTimerActionHandler ;
    }

    @Override
    public void cancelStartTimerActionHandler() {
        // Same pattern as cancelInstructionWithTimerHandler: cancel if set, then clear.
        if (startTimerActionHandler !=null)
            startTimerActionHandler.cancelTimer();
        startTimerActionHandler =null;
    }

    /**
     * An animation id of 0 means none; for example (0, R.anim.fadeout) becomes
     * setCustomAnimations(0, fadeout), and two zeros set no animation at all. The fragment is
     * tagged with its class name, replaces the current tutorial-frame fragment if there is one,
     * and otherwise is added.
     */
    public void displayFragment(final Fragment fragment, final int animation_enter , int animation_exit, boolean addToBackStack) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (animation_enter != 0 && animation_exit != 0){
                ft.setCustomAnimations(animation_enter, animation_exit);
            }else if (animation_enter != 0){
                ft.setCustomAnimations(animation_enter, 0);
            }else if (animation_exit != 0){
                ft.setCustomAnimations(0, animation_exit);
            }


            // Tag the fragment with its class name
            String fragmentClassName = fragment.getClass().getName();


            if (getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) != null){
                ft.replace(R.id.tutorial_frame, fragment, fragmentClassName);
                Logger.d(TAG, "displayFragment replace " + fragment.getClass().getSimpleName());
            }else {
                ft.add(R.id.tutorial_frame, fragment, fragmentClassName);
                Logger.d(TAG, "displayFragment add " + fragment.getClass().getSimpleName());

            }
            if (addToBackStack)
            {
                Logger.d(TAG, "displayFragment addToBackStack, backStackCount was " + getSupportFragmentManager().getBackStackEntryCount());
                // The back-stack entry is named by class name, like the tag, so it can be found
                // again by that name.
                ft.addToBackStack(fragment.getClass().getName());
            }
            ft.commitAllowingStateLoss();
            // Frame visibility and menu colour must change on the UI thread; the runnable runs at
            // once there, or is posted when called from another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tutorialFrame.setVisibility(View.VISIBLE);
                    changeMenuColor(hamburgerColor);
                }
            });
        }
    }

    @Override
    public void signFirstTutorial() {
        tutorialFirstFragment = true;
    }

    @Override
    public void stopVerticalObserver() {
        // Removes every observer on the sensor singleton, not just the camera's, then clears the
        // camera fragment's vertical action if a camera fragment is set.
        SensorManager.getinstance().deleteObservers();
        CameraFragment fragment = getCameraFragment();
        if (fragment != null) {
            fragment.setVerticalAction(null);
        }
    }


    /**
     * Id from the last onOpenMobileSocket message; empty until one arrives.
     */
    private String lastSocketId = "";
    /**
     * Passed to the socket service in startSocketService; each case handles one topic and ignores
     * the others.
     */
    ListenerToSocket listenToSocket = new ListenerToSocket() {
        @Override
        public void onMessageReceived(String topic, String message) {
            // A switch on a null String throws NullPointerException, so a null topic returns
            // early.
            if (topic == null) {
                Logger.w(TAG, "listenToSocket onMessageReceived topic is null");
                return;
            }
            switch (topic) {
                case "onOpenMobileSocket":
                    // The new socket id is stored and then reported to the server so it can
                    // address this device.
                    Preferences.getInstance().setMobileSocketId(message);
                    lastSocketId = message;
                    callMobileReconnectSocketRequest(lastSocketId);
                    break;
                case "onRestart":
                    stopVerticalObserver();
                    // The sensor observers are stopped before the app restarts.
                    RestartAppService.getInstance().restartApp(GlassesonMainActivity.this, "onRestart websocket action");
                    break;
                case "onNextActions":
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // ActionAdapter turns each JSON element into its BaseAction subtype; pretty
                    // printing only affects output, not parsing.
                    gsonBuilder.registerTypeAdapter(BaseAction[].class, new ActionAdapter());
                    gsonBuilder.setPrettyPrinting();
                    Gson gson = gsonBuilder.create();
                    BaseAction[] actions = gson.fromJson(message, BaseAction[].class);
                    // A message that yields no array, such as the JSON literal null, is skipped;
                    // malformed JSON throws from fromJson instead.
                    if (actions!=null) {
                        NextActionService.getInstance().setActions(actions);
                        NextActionService.getInstance().executeActions();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void callMobileReconnectSocketRequest(String lastSocketId) {
        Log.d("SOCKET", "call mobile reconnect:" + lastSocketId );
        // Both the response and the error are ignored.
        VolleyHelper.getRequestQueue().add(new MobileReconnectRequest(
                Preferences.getInstance().getBaseUrl(),
                UserIdentificationService.getInstance().getCurrentUserId(),
                lastSocketId, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
            }
        }));

    }

    @Override
    public ISocketService startSocketService() {
        Log.d("GlassesonMainActivity", "socket open against server:" + Preferences.getInstance().getBaseUrl());
        // Each call creates a new service and replaces the stored reference with it.
        socketService = new AutobahnSocketService();
        socketService.startSocketService(Preferences.getInstance().getBaseUrl(), listenToSocket);
        return socketService;
    }

    @Override
    public void subscribeFragmentListener(IGlobalResult listener) {
        this.iGlobalResult = listener;
        // Replays a result that came before this subscriber, so a fragment that subscribes late
        // still gets it.
        if (cacheResult != null) {
            iGlobalResult.onResultFromActivity(cacheResult);
        }
    }

    @Override
    public void onResult(Object result) {
        // Kept even after it is delivered, so the next subscriber gets it again until
        // clearCashedResults runs.
        cacheResult = result;
        // Without a subscriber the result stays cached until one subscribes
        if (iGlobalResult != null) {
            iGlobalResult.onResultFromActivity(result);
        }
    }

    @Override
    public void clearCashedResults() {
        cacheResult = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindErrorView(final ITutorialBinder tutorialBinder) {
        stopVerticalObserver();
        // The camera output is halted and its handler detached before the camera fragments are
        // removed, so no frame work continues behind the error page.
        if (getCameraFragment()!=null && getCameraFragment().getCameraOutput() != null) {
            getCameraFragment().getCameraOutput().halt();
            getCameraFragment().getCameraOutput().setHandler(null);
        }
        removeCameraFragments();
        // Only when the app is in the foreground and the binder names a next tutorial is the
        // binder given an action that shows that tutorial.
        if (!BackgroundManager.get(getApplication()).isInBackground() && tutorialBinder.getNextTutorial()!=null) {
            tutorialBinder.setAction(new Runnable() {
                @Override
                public void run() {
                    displayFragment(tutorialBinder.getNextTutorial(), 0,0,false);
                }
            });
        }
        super.onBindErrorView(tutorialBinder);
    }

    @Override
    public void setMultipartProgressListener(MultiPartRequest.MultipartProgressListener multipartProgressListener) {
        this.multipartProgressListener = multipartProgressListener;
    }

    @Override
    public void onStartServiceReqeust() {
        if (iGlobalResult !=null)
            iGlobalResult.onStartServiceRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startCameraFragment() {
        // The prevent flag works once: it is cleared here, so the next start goes ahead.
        if (PreventStartCameraService.getInstance().shouldPreventStartCamera()) {
            Logger.d(TAG, "startCameraFragment but shouldPreventStartCamera, resetting flag and aborting");
            PreventStartCameraService.getInstance().setPreventStartCamera(false);
            return;
        }
        // Keeps the handler of the fragment about to be shown, for getLastVerifyCameraHandler.
        if (cameraFragment.getCameraOutput() != null && cameraFragment.getCameraOutput().getCameraHandler() != null) {
            lastCameraHandler = cameraFragment.getCameraOutput().getCameraHandler();
        }
        displayFragment(cameraFragment,0, R.anim.fadeout, false);
    }

    @Override
    public void onPopUpMessage(String message) {
        // The text changes even while the popup is visible, but the 3000 ms hide timer starts only
        // when it becomes visible, so a later message does not extend it.
        popupMessage.setText(message);
        if(popupMessage.getVisibility() != View.VISIBLE) {
            popupMessage.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupMessage.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    @Override
    public void setCameraFragment(CameraFragment cameraFragment) {
        // Same one-shot flag as in startCameraFragment; when it is set, the fragment is not even
        // stored.
        if (PreventStartCameraService.getInstance().shouldPreventStartCamera()) {
            Logger.d(TAG, "setCameraFragment but shouldPreventStartCamera, resetting flag and aborting");
            PreventStartCameraService.getInstance().setPreventStartCamera(false);
            return;
        }

        this.cameraFragment = cameraFragment;
        // Check camera permission before showing the camera
        if (isCameraPermissionGranted()) {
            startCameraFragment();
        }else {
            // The camera is then started from onRequestPermissionsResult if the user grants
            // access.
            requestCameraPermission();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted!
                    Logger.d(TAG, "camera permission granted");
                    startCameraFragment();
                    MixPanelBuilder.getInstance(this).trackEvent("act mobile camera permission accept", "permission",  MixpanelEvent.act, MixpanelCategory.serenity);

                } else {
                    // permission denied
                    Logger.d(TAG, "camera permission denied");
                    MixPanelBuilder.getInstance(this).trackEvent("act mobile camera permission deny", "permission",  MixpanelEvent.act, MixpanelCategory.serenity);
                }
            }

        }
    }

    @Override
    public CameraFragment getCameraFragment() {
        return cameraFragment;
    }

    @Override
    public ICameraHandler getLastVerifyCameraHandler() {
        if (lastCameraHandler != null) {
            return lastCameraHandler;
        }
        return null;
    }

    @Override
    public void setLastCameraHandler(ICameraHandler lastCameraHandler) {
        this.lastCameraHandler = lastCameraHandler;
    }

    @Override
    public void onAnalyticsEvent(AnalyticsEvent analyticsEvent) {

    }

    /**
     * Applies the builder (the torch of ToggleTorchAction) to the shown camera without reopening it.
     */
    @Override
    public void setCameraWithoutRestart(CameraPropertiesBuilder cameraPropertiesBuilder) {
        // Needs a camera fragment whose camera is open.
        Camera camera = cameraFragment.getCamera();
        // The builder applies its properties to the camera's current parameters, which are set
        // back without restarting the preview.
        camera.setParameters(cameraPropertiesBuilder.setCameraProperties(camera).build());
    }

    // The rest of the listener serves only the draft fragment, which nothing shows.
    @Override
    public void initCameraOnFragment(CameraPropertiesBuilder cameraPropertiesBuilder, Runnable callIfSuccess) {
    }

    @Override
    public void onCameraInteactionListener(Properties properties, ISendImageTaskListener listenerCallback, HashMap<String, Object> extraData, Runnable onVerify) {
    }

    @Override
    public void haltFrameLisener() {
    }

    @Override
    public void resumeFrameLisener() {
    }

    @Override
    public void setCameraLisenter(IFrameListener frameListener) {
    }
}
