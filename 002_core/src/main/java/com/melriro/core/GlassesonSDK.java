/*
 * Drives the SDK lifecycle through one instance kept by get. load sets up preferences, sound,
 * background tracking, session and analytics, then fetches mobile-init data and loads the template
 * web view under a 120-second error timer. A load completes only when init has succeeded and the
 * web view has finished, and the result goes either to the host listener or, after
 * startWhenLoaded, on to start. start inflates the host layout into an IGlassesonSdkActivity, and
 * startNewTest and displayAboutView rely on that view. The other methods switch flows by loading
 * menu actions into NextActionService, or queue sounds through Orchestrator2.
 */
package com.melriro.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.tony19.timber.loggly.LogglyTree;
import com.melriro.core.config.Preferences;
import com.melriro.core.exception.SdkLoadException;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyException;
import com.melriro.core.menu.MenuAboutUsFragment;
import com.melriro.core.menu.WebViewMode;
import com.melriro.core.monitoring.BackgroundEvent;
import com.melriro.core.monitoring.EventsMonitoringManager;

import java.util.ArrayList;

import timber.log.Timber;

public class GlassesonSDK implements IGlassesonSDK {


    /**
     * Created lazily by get and cleared by close, so the next get builds a fresh instance with
     * default state.
     */
    private static GlassesonSDK instance = null;
    private static final String TAG = "GlassesSDKLoaderService";
    private Context context;
    /**
     * Layout to inflate once loading ends, set by startWhenLoaded; 0 means none was given, and
     * callSdkListenerOnSuccess then does not call start.
     */
    @LayoutRes
    private int glassesonViewId;
    private FragmentActivity hostActivity;
    private View glassesonView;
    /**
     * Set when the template web view reports it has finished loading; completing a load needs this
     * flag and isActionsReceived together.
     */
    private boolean initTemplateWebViewIsLoaded = false;
    private boolean isActionsReceived = false;
    /**
     * True once a load has completed; startWhenLoaded uses it to tell a finished load from one
     * still in progress.
     */
    private boolean sdkLoaded = false;
    private String sdkVersion;
    /**
     * Version shown in the about view; it starts as the SDK version and is replaced by any version
     * passed to displayAboutView.
     */
    private String hostAppVersion;
    /**
     * When set, a completed load goes to onFinishLoading instead of the host's onSuccess.
     */
    private GlassesOnSdkLoadingListener listenerToSdkLoading;
    private ListenerToSdkInitalize listenerToSdkInitalize;
    /**
     * Makes the Loggly tree get planted at most once per instance.
     */
    private boolean managersSet;
    /**
     * Loading watchdog; if it runs out, the load is reported as an error.
     */
    private CountDownTimer loadTimer;
    /**
     * Run on each completed load when set, before sdkLoaded is set and the listeners are told.
     */
    private Runnable onDomainChangedListener = null;

    /**
     * A load ends in one of three ways: onFailure at once when there is no network, onError from a
     * failed init or an expired timer, or success through callSdkListenerOnSuccess.
     */
    @Override
    public void load(final Activity context, final ListenerToSdkInitalize listenerToSdkInitalize, final String campaignId, String environmentUrl) {
        this.listenerToSdkInitalize = listenerToSdkInitalize;
        BackgroundManager.get(context.getApplication());
        Preferences.getInstance().setContext(context);
        ResourcesService.getInstance().setmContext(context);
        setContext(context);
        Orchestrator2.getInstance().setAppInBackground(false);
        SoundManager.get();
        // Stores 75 as the volume level, then has SoundManager set the volume for this activity.
        Preferences.getInstance().setVolumeLevel(75);
        SoundManager.get().setVolume(context);
        Orchestrator2.getInstance().setObserverSound();
        // Going to the background resets the Orchestrator2 queue, pauses sound and records
        // tracking and monitoring events; coming back only clears the background flag and records
        // the return.
        BackgroundManager.getInstance().registerListener(new BackgroundManager.Listener() {
            @Override
            public void onBecameForeground() {
                Logger.i(TAG, "onBecameForeground");
                Orchestrator2.getInstance().setAppInBackground(false);
                EventsMonitoringManager.get().setBackgroundEvent(BackgroundEvent.RETURN_TO_FORGROUND);
            }

            @Override
            public void onBecameBackground() {
                Logger.i(TAG, "onBecameBackground");
                Orchestrator2.getInstance().setAppInBackground(true);
                Orchestrator2.getInstance().reset();
                SoundManager.get().pause();
                MixPanelBuilder.getInstance(GlassesonSDK.this.context).trackEvent("sent to back", "", MixpanelEvent.act, MixpanelCategory.serenity);
                EventsMonitoringManager.get().setBackgroundEvent(BackgroundEvent.GO_TO_BACKGROUND);
            }
        });

        // hostAppVersion keeps this value until displayAboutView is given a different version.
        sdkVersion = "3.0.915";
        hostAppVersion = sdkVersion;
        Preferences.getInstance().setVersion(sdkVersion);

        new SessionManager().startNewSessionIfDoesNotExist();

        // Host and campaign are handled before initMobile, which reads both back from Preferences.
        if (environmentUrl != null) {
            Preferences.getInstance().setHostname(environmentUrl);
        }

        if (campaignId != null) {
            ChangeCampaignService.getInstance().changeCampaign(context, campaignId);
        }

        Logger.i(TAG, "Loading sdk version [" + sdkVersion + "] with host [" + Preferences.getInstance().getBaseUrl() + "] campaign [" + Preferences.getInstance().getCampaignId() + "]");
        // init tracking for mixpanel
        initAnalytics();


        // When offline it reports onFailure at once and starts no timer; otherwise the 120-second
        // timer runs while init and the web view load.
        if (!checkConnectivity(context)) {
            this.handleLoadFailure();
        } else {
            // Fetch Mobile Init
            this.initMobile();
            this.startErrorTimer();
        }
    }

    @Override
    public void load(Activity context, ListenerToSdkInitalize listenerToSdkInitalize, String campaignId) {
        load(context, listenerToSdkInitalize, campaignId, null);
    }

    /**
     * True only when there is an active network that is both available and connected; no active
     * network gives false.
     */
    private boolean checkConnectivity(Activity context) {
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On success the template web view starts loading and the actions flag is set; an error ends
     * the load through handleLoadError and onError.
     */
    private void initMobile() {
        // Get Host & Campaign ID
        String campaignId = Preferences.getInstance().getCampaignId();
        Logger.d(TAG, "calling initMobile with host [" + Preferences.getInstance().getBaseUrl() + "] campaign [" + campaignId + "]");
        MobileInitService.getInstance().runMobileInit(context, campaignId, new MobileInitListener() {
            @Override
            public void onMobileInitSuccessful() {
                // Init Template WebView
                initTemplateWebView();
                isActionsReceived = true;
            }

            @Override
            public void onMobileInitError(Throwable t) {
                handleLoadError(new SdkLoadException("MobileInit request failed", t));
            }
        });
    }
    /**
     * Works like initMobile, but the first flow's actions are ignored for this run, and the flag
     * is cleared again when init succeeds.
     */
    public void initMobileAfterDomainChanged() {
        // Get Host & Campaign ID
        String campaignId = Preferences.getInstance().getCampaignId();
        Logger.d(TAG, "calling initMobileAfterDomainChanged with host [" + Preferences.getInstance().getBaseUrl() + "] campaign [" + campaignId + "]");
        MobileInitService.getInstance().setShouldIgnoreFirstFlowActions(true).runMobileInit(context, campaignId, new MobileInitListener() {
            @Override
            public void onMobileInitSuccessful() {
                MobileInitService.getInstance().setShouldIgnoreFirstFlowActions(false);
                // Init Template WebView
                initTemplateWebView();
                isActionsReceived = true;
            }

            @Override
            public void onMobileInitError(Throwable t) {
                handleLoadError(new SdkLoadException("MobileInit request failed", t));
            }
        });
    }

    /**
     * Returns this so the call can be chained. The runnable is run on every load that completes,
     * including the first.
     */
    public GlassesonSDK setOnDomainChangedListener(Runnable runnable) {
        this.onDomainChangedListener = runnable;
        return this;
    }
    /**
     * Stops the timer so it cannot later report onError for the same load, then calls onFailure.
     */
    private void handleLoadFailure() {
        Logger.e(TAG, "Failed to load Glasseson Sdk (no network)", new LogglyException("Failed to load Glasseson Sdk (no network)"));
        this.stopLoadTimer();
        listenerToSdkInitalize.onFailure();
    }

    /**
     * Adds the cause's message to the log text when there is a cause, stops the timer and calls
     * onError on the current listener. After start, that listener is the wrapper that passes
     * errors on to the host.
     */
    private void handleLoadError(Throwable t) {
        Logger.e(TAG, "Failed to load Glasseson Sdk", new LogglyException("Failed to load Glasseson Sdk" + (t != null ? ": " + t.getMessage() : "")));
        this.stopLoadTimer();
        listenerToSdkInitalize.onError();
    }

    /**
     * Posts to copy-glass/restart on the base URL with the current user id; success and error are
     * only logged, and nothing waits for the reply.
     */
    public void restartWeb() {
        VolleyHelper.getRequestQueue().add(new RequestBuilder().setMethod(Request.Method.POST).setListener(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Logger.i(TAG, "restartWeb success");
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.w(TAG, "restartWeb onErrorResponse");
            }
        }).setUrl(Preferences.getInstance().getBaseUrl(), "copy-glass/restart")
                .setUserId(UserIdentificationService.getInstance().getCurrentUserId()).build());
    }

    /**
     * Registers the finish callback before starting the load so it is in place when loading ends.
     * The cast to Activity holds because setContext only accepts an Activity.
     */
    private void initTemplateWebView() {
        Logger.d(TAG, "initTemplateWebView");
        GlassesonSdkWebViewLoaderService.getInstance().setListener(new GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener() {
            @Override
            public void onWebViewFinishedLoading(WebView webView) {
                Logger.d(TAG, "initTemplateWebView onWebViewFinishedLoading");
                GlassesonSDK.this.stopLoadTimer();
                GlassesonSDK.this.initTemplateWebViewIsLoaded = true;
                callSdkListenerOnSuccess();
            }
        });
        GlassesonSdkWebViewLoaderService.getInstance().initTemplateWebView((Activity) context);
    }

    /**
     * Called when the web view finishes, and it completes the load only if init has also
     * succeeded. With a loading listener it calls onFinishLoading and then, if startWhenLoaded
     * gave a layout and activity, calls start. Without one it calls the host's onSuccess.
     */
    private void callSdkListenerOnSuccess() {
        if (initTemplateWebViewIsLoaded && isActionsReceived) {
            if (onDomainChangedListener != null) {
                onDomainChangedListener.run();
            }
            sdkLoaded = true;
            if (listenerToSdkLoading != null) {
                Logger.d(TAG, "callSdkListenerOnSuccess listenerToSdkLoading != null");
                listenerToSdkLoading.onFinishLoading();
                if (glassesonViewId != 0 && hostActivity != null) {
                    start(glassesonViewId, hostActivity);
                }

            } else {
                Logger.d(TAG, "onWebViewFinishedLoading listenerToSdkLoading == null");
                listenerToSdkInitalize.onSuccess();
            }
        }
    }

    /**
     * In a release build the first call plants the Loggly tree and picks the live token, while
     * debug builds keep the other token. MixPanelBuilder then gets the user id, token, app name,
     * current session and the intro step, and logs the splash page view.
     */
    private void initAnalytics(){
        String mixpanelToken = "YOUR_MIXPANEL_TOKEN";
        if(!BuildConfig.DEBUG && !managersSet) {
            managersSet = true;
            Timber.plant(new LogglyTree("YOUR_LOGGLY_TOKEN"));
            mixpanelToken = "YOUR_MIXPANEL_LIVE_TOKEN";
        } else if(!managersSet) {
            mixpanelToken = "YOUR_MIXPANEL_TOKEN";
        }

        MixPanelBuilder mixpanel = MixPanelBuilder.getInstance(context);
        mixpanel.setUserId(UserIdentificationService.getInstance().getCurrentUserId())
                .setMixPanelToken(mixpanelToken)
                .setAppName(context.getResources().getString(R.string.app_name))
                .setSessionId(new SessionManager().getCurrentSessionId())
                .setStep(MixpanelStep.intro.name())
                .trackEvent("pv mobile splash", "splash", MixpanelEvent.pv, MixpanelCategory.serenity);

    }

    /**
     * Plays the names one after another: it removes the head of the list and queues it as one
     * Orchestrator2 task, and when that sound completes it marks the task done and calls itself
     * with what is left. For ["a", "b"] it queues Sound-a, then Sound-b, then runs onComplete. The
     * caller's list is emptied along the way, and a null or empty list queues nothing and never
     * runs onComplete.
     */
    @Override
    public void playSound(final ArrayList<String> playSounds, final Runnable onComplete) {
        if (playSounds != null && playSounds.size() > 0) {
            final String sound = playSounds.remove(0);
            Orchestrator2.getInstance().execute(new Orchestrator2.IOrchestratorTask() {
                @Override
                public void run(final Orchestrator2.IOnOrchestratorTaskComplete onOrchestratorTaskComplete) {

                    SoundManager.get().start(new ISoundType() {
                        @Override
                        public String getFilename() {
                            return sound;
                        }

                        @Override
                        public AnalyticsTrackingCategory getTrackingCategory() {
                            return null;
                        }
                    }, new SoundManager.SoundManagerOnComplete() {
                        @Override
                        public void onCompleteSound() {
                            onOrchestratorTaskComplete.complete();
                            if(playSounds.isEmpty()) {
                                if (onComplete != null)
                                    onComplete.run();
                            } else {
                                playSound(playSounds, onComplete);
                            }
                        }
                    }, context);

                }

                // Cancelling the task leaves the sound playing; stopSounds pauses it through
                // SoundManager.
                @Override
                public void cancel() {

                }

                @Override
                public String getName() {
                    return "Sound-" + sound;
                }
            });
        }
    }

    /**
     * Resets the Orchestrator2 queue and then pauses, the same pair of steps the background
     * listener takes.
     */
    public void stopSounds() {
        Logger.d(TAG, "stopSounds");
        Orchestrator2.getInstance().reset();
        SoundManager.get().pause();
    }

    /**
     * Creates the instance on first use and returns that same one until close clears it.
     */
    public static GlassesonSDK get(){
        if(instance == null){
            instance = new GlassesonSDK();
        }
        return instance;
    }

    /**
     * Every context this class holds is an Activity, and NextActionService and VolleyHelper get
     * the same one each time it changes.
     */
    public void setContext(Activity activity){
        this.context = activity;
        NextActionService.getInstance().setActivity(activity);
        VolleyHelper.init(activity);
    }

    /**
     * With no web view yet, it swaps in a wrapper listener and runs initMobile again, and the
     * wrapper's onSuccess inflates the layout on the UI thread instead of calling the host's
     * onSuccess. When a web view already exists it inflates at once.
     */
    @Override
    public void start(@LayoutRes int layoutResId, FragmentActivity hostActivity) {
        if(GlassesonSdkWebViewLoaderService.getInstance().getWebView() == null) {
            // The host's load listener still hears of errors and failures.
            final ListenerToSdkInitalize hostListener = listenerToSdkInitalize;
            listenerToSdkInitalize = new ListenerToSdkInitalize() {
                @Override
                public void onSuccess() {
                    // changes to main thread
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inflateViewAndStartSdk(layoutResId, hostActivity);
                        }
                    });

                }

                @Override
                public void onError() {
                    if (hostListener != null) {
                        hostListener.onError();
                    }
                }

                @Override
                public void onFailure() {
                    if (hostListener != null) {
                        hostListener.onFailure();
                    }
                }
            };

            // Points the context at the host activity before init, so initTemplateWebView later
            // receives that activity.
            setContext(hostActivity);
            initMobile();
        }
        else {
            inflateViewAndStartSdk(layoutResId, hostActivity);
        }
    }
    /**
     * The host activity must implement IGlassesonSdkActivity, or the casts throw
     * ClassCastException. The content_main_layout view found here is kept for startNewTest and
     * displayAboutView, and the web view gets the current session and user ids before the host
     * starts the SDK.
     */
    private void inflateViewAndStartSdk(@LayoutRes int layoutResId, FragmentActivity hostActivity){
        View rootView = View.inflate(hostActivity, layoutResId, null);
        glassesonView = rootView.findViewById(R.id.content_main_layout);
        this.hostActivity = hostActivity;
        setContext(this.hostActivity);
        GlassesonSdkWebViewLoaderService.getInstance().setSessionId();
        GlassesonSdkWebViewLoaderService.getInstance().setUserId();
        ((IGlassesonSdkActivity) this.hostActivity).setRootActivityView(rootView);
        ((IGlassesonSdkActivity)this.hostActivity).startGlassesonSdk();
    }

    /**
     * Starts a new session and passes its id to the web view before running the qr-scan menu
     * actions, then restarts the web side.
     */
    @Override
    public void scanQr() {
        new SessionManager().startNewSession();
        GlassesonSdkWebViewLoaderService.getInstance().setSessionId();
        Preferences.getInstance().setFlow("qr-scan");
        BaseAction[] qrScanAction = NextActionService.getInstance().getMenuActions().get("qr-scan");
        NextActionService.getInstance().setActions(qrScanAction);
        NextActionService.getInstance().executeActions();
        restartWeb();
    }

    /**
     * Takes the same steps as scanQr with the qr-scan-fov actions, but does not restart the web
     * side.
     */
    public void startCalibrateCamera(){
        new SessionManager().startNewSession();
        GlassesonSdkWebViewLoaderService.getInstance().setSessionId();
        Preferences.getInstance().setFlow("qr-scan-fov");
        BaseAction[] qrScanAction = NextActionService.getInstance().getMenuActions().get("qr-scan-fov");
        NextActionService.getInstance().setActions(qrScanAction);
        NextActionService.getInstance().executeActions();
    }

    /**
     * Unlike the scan flows, this keeps the current session.
     */
    public void showFeedback(){
        Preferences.getInstance().setFlow("feedback");
        BaseAction[] presentPopUpAction = NextActionService.getInstance().getMenuActions().get("feedback");
        NextActionService.getInstance().setActions(presentPopUpAction);
        NextActionService.getInstance().executeActions();
    }

    /**
     * Does nothing until a view has been inflated. The start actions replace the current ones only
     * when the response arrives, after sound is paused and Orchestrator2 is reset. The watcher
     * stop, web restart and new session below run right after the request is queued, without
     * waiting for it.
     */
    @Override
    public void startNewTest() {
       if(glassesonView!=null) {
           glassesonView.findViewById(R.id.tutorial_frame).setVisibility(View.VISIBLE);
           GetStartActionsForUserRequest request = new GetStartActionsForUserRequest(Preferences.getInstance().getBaseUrl(),
                   new Response.ErrorListener() {
                       @Override
                       public void onErrorResponse(VolleyError error) {
                           Logger.e(TAG, "GetStartActionsForUserRequest onErrorResponse error parsing first next action", error);
                       }
                   },
                   new Response.Listener<BaseAction[]>() {
                       @Override
                       public void onResponse(BaseAction[] actions) {
                           SoundManager.get().pause();
                           Orchestrator2.getInstance().reset();
                           NextActionService.getInstance().setActions(actions);
                           NextActionService.getInstance().executeActions();
                       }
                   }
           );
           VolleyHelper.getRequestQueue().add(request);
           StageWatcherService.get().setContext(context).stopWatcher();
           restartWeb();
           new SessionManager().startNewSession();
       }
    }

    /**
     * Must follow start, which sets the view and host activity used here. The back-stack name is
     * the entry count before this one, so with an empty stack it is "0".
     */
    @Override
    public void displayAboutView(String termsUrl, String privacyUrl, boolean displayPutInfo){
        MenuAboutUsFragment fragment = MenuAboutUsFragment.newInstance();
        fragment.setPrivacyUrl(privacyUrl);
        fragment.setTermsUrl(termsUrl);
        fragment.setVersion(hostAppVersion);
        // Environment, host and campaign from Preferences are shown only when this is true.
        if(displayPutInfo) {
            fragment.setEnvironment(Preferences.getInstance().getEnvironment());
            fragment.setHost(Preferences.getInstance().getBaseUrl());
            fragment.setCampaign(Preferences.getInstance().getCampaignId());
        }
        fragment.setMenuMode(WebViewMode.MENU);
        glassesonView.findViewById(R.id.tutorial_frame).setVisibility(View.VISIBLE);
        int count = hostActivity.getSupportFragmentManager().getBackStackEntryCount();

        hostActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.tutorial_frame, fragment, "menu")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(String.valueOf(count))
                .commit();
    }

    @Override
    public void displayAboutView(String termsUrl, String privacyUrl, String version) {
        displayAboutView(termsUrl, privacyUrl, version, false);
    }

    /**
     * The version is stored, so later calls made without one show it too.
     */
    @Override
    public void displayAboutView(String termsUrl, String privacyUrl, String version, boolean displayPutInfo) {
        hostAppVersion = version;
        displayAboutView(termsUrl, privacyUrl, displayPutInfo);
    }


    /**
     * Cancels any running timer first so only one watchdog exists; it does nothing on each tick
     * and reports an error after 120 000 ms.
     */
    private void startErrorTimer() {
        final int timerSeconds = 120;
        stopLoadTimer();
        loadTimer = new CountDownTimer( timerSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                handleLoadError(new SdkLoadException("Failed to load Glasseson Sdk after " + timerSeconds + "seconds"));
            }
        };
        loadTimer.start();
    }

    /**
     * Clearing the static instance makes the next get build a new SDK, and stopping the timer
     * keeps it from firing onError after closing.
     */
    @Override
    public void close(){
        instance = null;
        this.stopLoadTimer();
        GlassesonSdkWebViewLoaderService.getInstance().close();
    }

    /**
     * Keeps the layout, activity and loading listener so a completed load can call start. With no
     * web view, a fresh load begins through start. With a web view and sdkLoaded set, it starts
     * now. With a web view that is not loaded, the listener gets onWaitingForFinishLoading and
     * start follows from callSdkListenerOnSuccess.
     */
    @Override
    public void startWhenLoaded(@LayoutRes final int glassesonActivityLayout, FragmentActivity hostActivity, GlassesOnSdkLoadingListener listenerToSdkLoading) {
        this.glassesonViewId = glassesonActivityLayout;
        this.hostActivity = hostActivity;
        this.listenerToSdkLoading = listenerToSdkLoading;
        if(GlassesonSdkWebViewLoaderService.getInstance().getWebView() == null) {
            sdkLoaded = false;
            start(glassesonActivityLayout, hostActivity);
        }
        else if(sdkLoaded){
            start(glassesonActivityLayout, hostActivity);
        }
        else {
            listenerToSdkLoading.onWaitingForFinishLoading();
        }
    }

    @Override
    public String startNewSessionFromHost(){
        return new SessionManager().startNewSessionFromHost().toString();
    }


    /**
     * Gives Preferences this context only when it has none, leaving an existing context in place.
     */
    @Override
    public String getUserId(Context context){
        if(Preferences.getInstance().getContext() == null){
            Preferences.getInstance().setContext(context);
        }
        return UserIdentificationService.getInstance().getCurrentUserId();
    }

    @Override
    public String getCurrentSessionId(){
        return new SessionManager().getCurrentSessionId();
    }

    /**
     * Does nothing when no timer was ever started.
     */
    private void stopLoadTimer(){
        if(loadTimer != null ) {
            loadTimer.cancel();
        }
    }

}
