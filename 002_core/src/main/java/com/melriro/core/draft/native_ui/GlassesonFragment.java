/*
 * Base fragment for a camera-driven step of a flow. In onAttach it takes its callbacks from the
 * host context and throws unless the host implements INavigationActions or the arguments map
 * carries "test" set to true. On resume it asks the camera listener to start the camera with the
 * builder set beforehand. Once that succeeds, it runs the configured actions, then hands over the
 * properties, itself as the send listener and the extra data, with a verify callback that calls
 * startVerify. Orientation callbacks halt or resume frame listening. Instructions go through
 * IPlaySound as priority-ordered tasks that show the title, animate the image and play the sound.
 * A HashMap result from the server advances the flow through the interaction listener.
 */
package com.melriro.core.draft.native_ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melriro.core.AnalyzeFocusService;
import com.melriro.core.BackgroundManager;
import com.melriro.core.BaseAction;
import com.melriro.core.CameraPropertiesBuilder;
import com.melriro.core.ErrorStageEnum;
import com.melriro.core.FragmentAnimationManager;
import com.melriro.core.GlobalListenerToFragment;
import com.melriro.core.HeaderDataAnimation;
import com.melriro.core.IApplication;
import com.melriro.core.ICameraDetector;
import com.melriro.core.IConfigureMainActivity;
import com.melriro.core.IFragmentVerticalError;
import com.melriro.core.IFrameListener;
import com.melriro.core.IGlassesOnErrors;
import com.melriro.core.IGlassesOnPrepareSendTask;
import com.melriro.core.IGlobalResult;
import com.melriro.core.IManipulateView;
import com.melriro.core.INavigationActions;
import com.melriro.core.IPlayInstruction;
import com.melriro.core.IPlaySound;
import com.melriro.core.ISendImageTaskListener;
import com.melriro.core.ISocketListener;
import com.melriro.core.InstrucionHandler;
import com.melriro.core.InstructionAction;
import com.melriro.core.LastInstructionActionsHolder;
import com.melriro.core.NextActionService;
import com.melriro.core.Orchestrator2;
import com.melriro.core.PhoneIsNotVerticalError;
import com.melriro.core.R;
import com.melriro.core.RotationType;
import com.melriro.core.SendFrameQueue;
import com.melriro.core.ShowErrorTimer;
import com.melriro.core.SoundManager;
import com.melriro.core.TesterLayout;
import com.melriro.core.TimeoutService;
import com.melriro.core.TutorialFragment;
import com.melriro.core.config.IInstruction;
import com.melriro.core.config.Instruction;
import com.melriro.core.config.Preferences;
import com.melriro.core.config.Properties;
import com.melriro.core.fonts.MontserratLightTextView;
import com.melriro.core.monitoring.EventsMonitoringManager;
import com.melriro.core.monitoring.VerticalErrorEvent;
import com.melriro.core.sensor.OnSensorManagerListener;
import com.melriro.core.tutorial.CheckmarkFragment;

import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

@Deprecated
public class GlassesonFragment<T, E extends IGlassesOnErrors> extends Fragment implements ISendImageTaskListener<T>, IGlassesOnPrepareSendTask, IFragmentVerticalError, IPlayInstruction, IGlobalResult, InstrucionHandler.InstructionHandlerDelegate {


    /**
     * Instance method that always builds a plain GlassesonFragment, whatever the receiver's
     * subclass. It stores the map in the arguments under ARG_PARAM1, where getHashMapResult reads
     * it back.
     */
    public GlassesonFragment newInstance(HashMap<String, Object> param) {
        GlassesonFragment fragment = new GlassesonFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    public String getTAG() {
        return TAG;
    }

    /**
     * Replaces TAG, which is used for logging and as the key that isFragmentVisible passes to the
     * host.
     */
    public void setTag(String tag) {
        TAG = tag;
    }

    /////////////////     variable ///////////////////////
    private String TAG = this.getClass().getSimpleName();
    /**
     * Extra data handed to the camera listener in onResume; prepareExtraData seeds it with
     * "version" during onCreate.
     */
    private HashMap<String, Object> camera_extra_Data = new HashMap<>();
    protected FragmentAnimationManager animationManager;

    protected Properties properties;

    protected OnSensorManagerListener onSensorManagerListener;

    protected boolean phoneIsVertical = false;
    protected PhoneIsNotVerticalError phoneIsNotVerticalError;

    private long errorTimerMill = 10000;
    protected IPlaySound iPlaySound;

    private MontserratLightTextView error_text;

    private View rootView;

    protected LinearLayout error_layout;

    protected DisplayMetrics displayMetrics;

    private ErrorStageEnum errorCurrentStage = ErrorStageEnum.STAGE1;

    /////////////////     Interface  ///////////////////////
    protected ISocketListener iSocketListener;
    protected GlobalListenerToFragment globalListenerToFragment;
    protected IApplication iApplication;
    protected IConfigureMainActivity iConfigureMainActivity;
    private IManipulateView iManipulateView;
    private OnCameraInteractionListener cameraListener;
    protected INavigationActions iNavigationActions;
    protected Preferences preferences;
    private CameraPropertiesBuilder cameraPropertiesBuilder;
    private BaseAction[] actions;

    private Runnable runAfterInstructionFinished;
    private BaseAction[] notVerticalActions;
    private ICameraDetector cameraDetector;

    public ShowErrorTimer showErrorTimer;
    /**
     * Set false in onAttach and true in onDetach; queued instruction tasks check it so a task that
     * runs after detach touches no views.
     */
    private boolean fragmentDetached;
    protected IInstruction previousError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = Preferences.getInstance();
        prepareExtraData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_glasseson, container, false);
        phoneIsNotVerticalError = new PhoneIsNotVerticalError();
        error_layout = (LinearLayout) rootView.findViewById(R.id.error_text_layout);
        error_text = (MontserratLightTextView) rootView.findViewById(R.id.error_text);
        displayMetrics = new DisplayMetrics();
        // getRealMetrics needs API 17, so on older devices animationManager stays null. The
        // animation area height is the screen height minus a width-sized square minus 38 dp. For
        // example, 1080x1920 at density 3 gives 1920 - 1080 - 114 = 726 pixels.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = (int) (displayMetrics.heightPixels - width - (38 * displayMetrics.density));
            animationManager = new FragmentAnimationManager(displayMetrics, getActivity().getResources(), (GifImageView) rootView.findViewById(R.id.content_pic), width, height);
        }

        // globalListenerToFragment is assigned in onAttach only when the host implements
        // GlobalListenerToFragment, so the host must implement it before this view is created.
        globalListenerToFragment.subscribeFragmentListener(this);
        TimeoutService.get().setGlobalListenerToFragment(globalListenerToFragment);

        // In UI test runs it shows a toast and adds a tester layout with the success and fail
        // hooks below, which are null unless a subclass overrides them.
        if(TesterLayout.isRunningTest()){
            Toast.makeText(getActivity(),"UITEST",Toast.LENGTH_SHORT).show();
            getViewListener().addTesterLayout(OnSuccessUITestAction(),onFailUITestAction());
        }
        return rootView;
    }

    /**
     * Subclass hook for the tester layout's success action; null by default.
     */
    protected Runnable OnSuccessUITestAction(){
        return null;
    }

    protected Runnable onFailUITestAction(){
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a camera builder set through setCameraBuilder, resuming starts nothing. Actions
        // and frame sending begin only inside the success callback of initCameraOnFragment.
        if(cameraPropertiesBuilder != null)
               getCameraListener().initCameraOnFragment(cameraPropertiesBuilder, new Runnable() {
                    @Override
                    public void run() {
                        if (actions != null) {
                            // Preloaded sounds are cleared before the new action set is installed
                            // on the shared NextActionService singleton and executed.
                            iPlaySound.clearPreLoadSound();
                            NextActionService.getInstance().setActions(actions);
                            NextActionService.getInstance().executeActions();
                        }
                        // The verify runnable is handed to the camera listener, which decides when
                        // startVerify runs.
                        getCameraListener().onCameraInteactionListener(properties,getSendListener(),getCameraExtraData(), new Runnable() {
                            @Override
                            public void run() {
                                startVerify();
                            }
                        });
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the frame listener from the camera while paused; onResume attaches new
        // listeners through onCameraInteactionListener.
        getCameraListener().setCameraLisenter(null);
        if(animationManager != null)
            animationManager.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The not-vertical actions are dropped on stop, so they must be set again through
        // setNotVerticalActions before the next start.
        onSensorManagerListener.stopVerticalObserver();
        notVerticalActions = null;
    }

    public void nextFragment() {
        // Event counts are cleared before the host moves on, so they start from zero for the next
        // stage.
        EventsMonitoringManager.get().clearCountsOnNewStage();
        if (mListener != null) {
            mListener.goToNextAction(null);
        }
    }

    public void removeFragment() {
        if (mListener != null) {
            mListener.onFragmentRemove();
        }
    }

//********  Activity  and callback - region ********

    @Override
    public void onAttach(Context context) {
        // The detached flag is reset before super.onAttach, so tasks queued from this attachment
        // may run.
        fragmentDetached = false;
        super.onAttach(context);
        // Each interface is taken only when the context implements it; the others stay null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        if (context instanceof OnCameraInteractionListener) {
            cameraListener = (OnCameraInteractionListener) context;
        }
        if (context instanceof IManipulateView) {
            iManipulateView = (IManipulateView) context;
        }
        if (context instanceof OnSensorManagerListener) {
            onSensorManagerListener = (OnSensorManagerListener) context;
        }
        if (context instanceof ISocketListener) {
            iSocketListener = (ISocketListener) context;
        }
        if (context instanceof IPlaySound) {
            iPlaySound = (IPlaySound) context;
        }
        if (context instanceof GlobalListenerToFragment) {
            globalListenerToFragment = (GlobalListenerToFragment) context;
        }
        if (context instanceof IApplication) {
            iApplication = (IApplication) context;
        }
        if (context instanceof IConfigureMainActivity) {
            iConfigureMainActivity = (IConfigureMainActivity) context;
        }
        // INavigationActions is the one required interface. Without it, the fragment is accepted
        // only in test mode, meaning the arguments map holds "test" equal to true; otherwise this
        // throws a RuntimeException.
        if (context instanceof INavigationActions) {
            iNavigationActions = (INavigationActions) context;

        } else if(getHashMapResult() != null && getHashMapResult().get("test").equals(true)) {
            Log.d(TAG,"testing");
            //if testing not throw exeption!
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, getCameraListener returns null, which is why several callers check it
        // first.
        fragmentDetached = true;
        this.cameraListener=null;
    }

//********************** GlassesOn ******************

    @Override
    public void onServerGoodResults(Object result) {
        Log.i(TAG, String.valueOf(result));
        // Vertical observation and frame listening stop on any good result. Only a HashMap result
        // advances to the next fragment; any other value, including null, leaves frames halted.
        onSensorManagerListener.stopVerticalObserver();
        if (getCameraListener() != null)
            getCameraListener().haltFrameLisener();
        if (result != null) {
            if (result instanceof HashMap) {
                nextFragment();
            }
        }
    }

    @Override
    public void onError(VolleyError volleyError) {

    }

    @Override
    public void freeFrameQueue() {
        // Frames resume and the send queue is freed only when all of these hold: an activity is
        // attached, the app is in the foreground, the fragment is visible, and NextActionService
        // reports that the camera needs freeing.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (!(BackgroundManager.get(activity.getApplication()).isInBackground())) {
            if (isVisible()) {
                if (NextActionService.getInstance().isNeedToFreeCamera()) {
                    getCameraListener().resumeFrameLisener();
                    SendFrameQueue.getInstance().freeQueue();
                }
            }
        }
    }

    @Override
    public void onFinishTakePic() {

    }


    ///////////////// Dialog Region //////////////
    public AlertDialog.Builder getDialog() {
        return null;
    }


    @Override
    public void prepareExtraData() {
        // Runs from onCreate; subclasses can override it to add keys through
        // setCameraExtraDataInput.
        setCameraExtraDataInput("version", Preferences.getInstance().getVersion());
    }


    /**
     * True when an area is given and the previous error is absent, has no type, or is a markers
     * error. For example, a previous error whose type is not a markers error returns false even
     * with an area.
     */
    protected boolean shouldFocusOnArea(Rect focusArea) {
        return ((focusArea != null) &&
                ((previousError == null) || (previousError.getType() == null) || previousError.getType().isMarkersError()));
    }


    /**
     * Re-reads the real display metrics and reconfigures the back camera with the focus area
     * without restarting it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void focusOnArea(Rect focusArea) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        getCameraListener().setCameraWithoutRestart(new CameraPropertiesBuilder()
                .setDisplayMatrix(displayMetrics)
                .setFocusArea(focusArea)
                .setCameraMode(CameraPropertiesBuilder.CAMERA_MODE_BACK)
                .setRotationProperty(RotationType.BACKCAMERA));
    }

    @Override
    public void startVerify() {
        // In lab builds this does nothing. Otherwise it clears the focus-on-markers flag, frees
        // the send queue and resumes frames if the camera listener is still attached.
        if(!Preferences.BUILD_LAB) {
            AnalyzeFocusService.instance().setFocusOnMarkersFlag(false);
            Log.i(TAG,"GlassesonFragment startVerify:");
            Log.i("freeQueue",TAG + "GlassesonFragment startVerify:");
            SendFrameQueue.getInstance().freeQueue();
            if(getCameraListener() != null){
                getCameraListener().resumeFrameLisener();
            }
        }
    }


    /************************************* Util Method *******************************************/

    public HashMap<String, Object> getHashMapResult() {
        if (getArguments() != null)
            return (HashMap<String, Object>) getArguments().getSerializable(ARG_PARAM1);
        return null;
    }

    public ISendImageTaskListener getSendListener() {
        return this;
    }

    public OnCameraInteractionListener getCameraListener() {
        return cameraListener;
    }

    protected IManipulateView getViewListener(){ return iManipulateView;}

    public HashMap<String, Object> getCameraExtraData() {
        return camera_extra_Data;
    }

    /**
     * HashMap.put replaces any earlier value stored under the same key.
     */
    public void setCameraExtraDataInput(String key, Object val) {
        camera_extra_Data.put(key, val);
    }

    /*************************************  Settings *******************************************/

    public String getTitle(){return "";}

    /**
     * Default checkmark animation; the title, tutorial and header defaults are empty or null until
     * a subclass overrides them.
     */
    public Fragment getCheckmarkAnimation() {
        return new CheckmarkFragment();
    }

    public TutorialFragment getTutorial(){return null;}

    public HeaderDataAnimation getHeaderData(){return null; }

    @Override
    public void phoneIsVertical() {
        if((getActivity() != null)  && !(BackgroundManager.get(getActivity().getApplication()).isInBackground())) {
            EventsMonitoringManager.get().setVerticalError(VerticalErrorEvent.GO_TO_VERTICAL);
            cameraListener.resumeFrameLisener();
            phoneIsVertical = true;
            AnalyzeFocusService.instance().setFocusOnMarkersFlag(false);
        }
    }


    @Override
    public void phoneIsNotVertical() {
        // Needs phoneIsNotVerticalError, which onCreateView creates, so it does nothing before the
        // view exists.
        if((getActivity() != null) && !(BackgroundManager.get(getActivity().getApplication()).isInBackground())
                && phoneIsNotVerticalError != null) {
            EventsMonitoringManager.get().setVerticalError(VerticalErrorEvent.NOT_VERTICAL);
            cameraListener.haltFrameLisener();
            phoneIsVertical = false;
            // Frames are halted first, so no frames are sent while the instruction plays.
            playNotVerticalAction(notVerticalActions);
        }
    }

    private void playNotVerticalAction(BaseAction[] notVerticalActions) {
        // Only the first element is used, and it is cast to InstructionAction, so it must be of
        // that type. It is played with a false flag and no runnable after the sound.
        if(notVerticalActions.length>0) {
            InstructionAction action = (InstructionAction) notVerticalActions[0];
            playInstruction(new Instruction(action.title, action.getImage(),
                    action.getSound(), false, action.scaleUpImage),action,null);
        }
    }

    @Override
    public void phoneIsLandscape() {
        // Landscape and horizontal halt frames and clear the vertical flag like
        // phoneIsNotVertical, but play no instruction.
        if((getActivity() != null) && !(BackgroundManager.get(getActivity().getApplication()).isInBackground())) {
            EventsMonitoringManager.get().setVerticalError(VerticalErrorEvent.NOT_VERTICAL);
            cameraListener.haltFrameLisener();
            phoneIsVertical = false;
        }
    }

    @Override
    public void phoneIsHorizontal() {
        if((getActivity() != null ) && !(BackgroundManager.get(getActivity().getApplication()).isInBackground())) {
            EventsMonitoringManager.get().setVerticalError(VerticalErrorEvent.NOT_VERTICAL);
            cameraListener.haltFrameLisener();
            phoneIsVertical = false;
        }
    }

    @Override
    public void onFocusMarkersSuccess(Rect rectAfterConvertToPreview) {

    }

    /**
     * Asks the host whether the fragment under this TAG is visible; false when no interaction
     * listener is attached.
     */
    protected boolean isFragmentVisible() {
        if(mListener != null)
            return mListener.isFragmentVisible(getTAG()) ;
        else
            return false;
    }

    public boolean showOnFullScreen() {
        return false;
    }

    @Override
    public void onResultFromActivity(Object result){
    }

    @Override
    public void onStartServiceRequest() {
    }


    @Override
    public void playInstruction(Instruction instruction, InstructionAction instructionAction, Runnable runnableAfterSoundComplete) {
        // The task is queued by priority. When the task runs, it only completes if the fragment has
        // already detached by then.
        iPlaySound.playInstruction(new Orchestrator2.IOrchestratorTask() {
            @Override
            public void run(Orchestrator2.IOnOrchestratorTaskComplete taskComplete) {
                // Tasks that run after detach or without an activity are marked complete at once.
                if(getActivity()==null || fragmentDetached ){
                    taskComplete.complete();
                    return;
                }
                onSetErrorTextView(instruction.getTitle());
                if (instruction.getImage() != null && getResources() != null) {
                    // The image path is used as a drawable name in this package; getIdentifier
                    // returns 0 when no drawable has that name.
                    int resID = getResources().getIdentifier(instruction.getImage().getPath(), "drawable", getActivity().getPackageName());
                    animationManager.start(resID, instruction.getImageMargin(),0, instruction.shouldScaleUpImage());
                }
                if (instruction.getSound() != null) {
                    try {
                        SoundManager.get().start(instruction.getSound(), new SoundManager.SoundManagerOnComplete() {
                            @Override
                            public void onCompleteSound() {
                                // The task is completed before the action is recorded as the last
                                // one and before the follow-up runnable runs. The runnable is
                                // skipped if the fragment has since detached.
                                taskComplete.complete();
                                LastInstructionActionsHolder.getInstance().setInstructionAction(instructionAction);
                                if(!fragmentDetached && runnableAfterSoundComplete!=null){
                                    runnableAfterSoundComplete.run();
                                }
                            }
                        }, getActivity());
                    }catch (Exception e){
                        Log.e("playInstruction","exception in play instruction - play sound");
                        // A failure to start the sound still completes the task, so it is never
                        // left open.
                        taskComplete.complete();
                    }

                }else{
                    // With no sound, the task completes right after the title and image are shown.
                    taskComplete.complete();
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public String getName() {
                // For example, a task with no sound is named "Sound-null".
                return "Sound-"+instruction.getSound();
            }
        },instructionAction.priority);
    }

    @Override
    public void onSetErrorTextView(String error) {
        if(error_layout != null) {
            if (error == null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) error_layout.getLayoutParams();
                lp.height = 0;
                error_layout.setLayoutParams(lp);
                error_layout.setVisibility(View.GONE);
            } else {
                error_layout.setVisibility(View.VISIBLE);
                error_text.setText(Html.fromHtml(error));
            }
        }
    }

    public void setErrorTimerMill(long errorTimerMill) {
        this.errorTimerMill = errorTimerMill;
    }

    public boolean needToCheckNextStage() {
        return false;
    }

    public String getNextStage() {
        return null;
    }


    @Override
    public void onDestroyView() {
        // The animation is recycled and the root view released before super, so
        // addViewOnInstruction must not run after this.
        if(animationManager != null)
            animationManager.recycle();
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Camera contract the host must implement. onResume calls initCameraOnFragment first, then
     * onCameraInteactionListener inside its success runnable.
     */
    public interface OnCameraInteractionListener {
        void initCameraOnFragment(CameraPropertiesBuilder cameraPropertiesBuilder, Runnable callIfSuccess);
        void setCameraWithoutRestart(CameraPropertiesBuilder cameraPropertiesBuilder);
        void onCameraInteactionListener(Properties properties, ISendImageTaskListener listenerCallback, HashMap<String, Object> extraData,Runnable onVerify);
        void haltFrameLisener();
        void resumeFrameLisener();
        void setCameraLisenter(IFrameListener frameListener);
    }

    /**
     * Assigned in onAttach only when the context implements OnFragmentInteractionListener.
     */
    protected OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "data";
    private String mParam1;

    /**
     * Works only while the view exists, between onCreateView and onDestroyView.
     */
    protected void addViewOnInstruction(View inflateView) {
        RelativeLayout extraLayout = (RelativeLayout)rootView.findViewById(R.id.extra_layout);
        extraLayout.addView(inflateView);
    }

    public void setProperties(Properties verifyProperties) {
        properties = verifyProperties;
    }




    public void setCameraBuilder(CameraPropertiesBuilder cameraPropertiesBuilder) {
        this.cameraPropertiesBuilder = cameraPropertiesBuilder;
    }

    /**
     * These actions run at the next onResume, after the camera starts.
     */
    public void setActions(BaseAction[] actions) {
        this.actions = actions;
    }


    public void setNotVerticalActions(BaseAction[] notVerticalActions) {
        this.notVerticalActions = notVerticalActions;
    }

    /**
     * The runnable is attached only to the first InstructionAction in the array; if the array
     * holds none, the runnable is dropped.
     */
    public void setActions(BaseAction[] actions, Runnable runAfterInstructionFinished) {
        this.actions = actions;
        for(BaseAction action:actions){
            if(action instanceof InstructionAction){
                ((InstructionAction) action).setPlayAfterInstruction(runAfterInstructionFinished);
                break;
            }
        }
    }


    public Properties getProperties() {
        return properties;
    }
}
