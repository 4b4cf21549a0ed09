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
import com.android.volley.RequestQueue;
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
    private static final String TAG = "GlassesSDKLoaderService";
    private static GlassesonSDK instance = null;
    private Context context;
    private CountDownTimer loadTimer;
    private View glassesonView;
    private FragmentActivity hostActivity;
    private ListenerToSdkInitalize listenerToSdkInitalize;
    private GlassesOnSdkLoadingListener listenerToSdkLoading;
    @LayoutRes private int glassesonViewId; //hold last glasseson layout and activity to startWhenLoaded(optinal flow)
    private String hostAppVersion;
    private String sdkVersion;
    private boolean initTemplateWebViewIsLoaded = false; //init template load state
    private boolean isActionsReceived = false; //mobile init actions received
    private boolean sdkLoaded = false;
    private boolean managersSet;
    private Runnable onDomainChangedListener = null;

    @Override
    public void load(Activity activity, ListenerToSdkInitalize listenerToSdkInitalize,
                     String campaignId, String environmentUrl) {
        this.listenerToSdkInitalize = listenerToSdkInitalize;

        // set application background listener
        BackgroundManager.get(activity.getApplication());

        // init setContext for orchestrator
        Preferences.getInstance().setContext(activity);

        ResourcesService.getInstance().setmContext(activity);
        // init setContext params
        setContext(activity);

        // app starts in foreground
        Orchestrator2.getInstance().setAppInBackground(false);
        SoundManager.get();

        // The volume level is stored before SoundManager applies it to the activity.
        Preferences.getInstance().setVolumeLevel(75);
        SoundManager.get().setVolume(activity);
        Orchestrator2.getInstance().setObserverSound();

        BackgroundManager.getInstance().registerListener(new BackgroundManager.Listener() {
            @Override
            public void onBecameForeground() {
                Logger.i(TAG, "onBecameForeground");
                Orchestrator2.getInstance().setAppInBackground(false);
                // spark event for Monitoring
                EventsMonitoringManager.get().setBackgroundEvent(BackgroundEvent.RETURN_TO_FORGROUND);
            }

            @Override
            public void onBecameBackground() {
                Logger.i(TAG, "onBecameBackground");
                Orchestrator2.getInstance().setAppInBackground(true);
                // Going to the background drops queued orchestrator tasks and pauses sound, so a
                // sound sequence from playSound does not continue after returning.
                Orchestrator2.getInstance().reset();
                SoundManager.get().pause();
                MixPanelBuilder.getInstance(context).trackEvent("sent to back", "",
                        MixpanelEvent.act, MixpanelCategory.serenity);
                // spark event for Monitoring
                EventsMonitoringManager.get().setBackgroundEvent(BackgroundEvent.GO_TO_BACKGROUND);
            }
        });

        //get sdk version
        sdkVersion = "3.0.1117";

        //host app version defaults to sdk version
        hostAppVersion = sdkVersion;
        // The SDK version is stored in preferences so other services can read it; hostAppVersion
        // keeps the SDK version until displayAboutView receives a host version.
        Preferences.getInstance().setVersion(sdkVersion);

        //Start new session if does not exist
        new SessionManager().startNewSessionIfDoesNotExist();

        // A null environment URL or campaign id keeps the values already in preferences, and the
        // log below shows whatever ends up in effect.
        if (environmentUrl != null) {
            Preferences.getInstance().setHostname(environmentUrl);
        }

        if (campaignId != null) {
            ChangeCampaignService.getInstance().changeCampaign(activity, campaignId);
        }

        Logger.i(TAG, "Loading sdk version [" + sdkVersion + "]" +
                " with host [" + Preferences.getInstance().getBaseUrl() + "]" +
                " campaign [" + Preferences.getInstance().getCampaignId() + "]");

        //Init Analytics
        initAnalytics();

        // init web view
        if (!checkConnectivity(activity)) {
            // Without a network the load fails at once and the load timer is never started, so
            // only onFailure is reported.
            handleLoadFailure();
            return;
        }

        initMobile();
        // The timer is started after the mobile init request is issued; if it fires first,
        // handleLoadError reports onError even though the request may still complete later.
        startErrorTimer();
    }

    @Override
    public void load(Activity activity, ListenerToSdkInitalize listenerToSdkInitalize, String campaignId) {
        load(activity, listenerToSdkInitalize, campaignId, null);
    }

    private boolean checkConnectivity(Activity activity) {
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected means a non-null active network that is both available and connected.
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    private void initMobile() {
        String campaignId = Preferences.getInstance().getCampaignId();
        Logger.d(TAG, "calling initMobile with host [" + Preferences.getInstance().getBaseUrl() + "]" +
                " campaign [" + campaignId + "]");
        // Success starts the template web view load, so the web view is only requested after the
        // server returned the init actions.
        MobileInitService.getInstance().runMobileInit(context, campaignId, new MobileInitListener() {
            @Override
            public void onMobileInitSuccessful() {
                initTemplateWebView();
                isActionsReceived = true;
            }

            @Override
            public void onMobileInitError(Throwable t) {
                handleLoadError(new SdkLoadException("MobileInit request failed", t));
            }
        });
    }

    public void initMobileAfterDomainChanged() {
        String campaignId = Preferences.getInstance().getCampaignId();
        Logger.d(TAG, "calling initMobileAfterDomainChanged with host [" + Preferences.getInstance().getBaseUrl() + "]" +
                " campaign [" + campaignId + "]");

        // The first flow actions are ignored only for this run of mobile init and the flag is
        // reset on success; on error it stays true for the next run.
        MobileInitService.getInstance()
            .setShouldIgnoreFirstFlowActions(true)
            .runMobileInit(context, campaignId, new MobileInitListener() {
                @Override
                public void onMobileInitSuccessful() {
                    MobileInitService.getInstance().setShouldIgnoreFirstFlowActions(false);
                    initTemplateWebView();
                    isActionsReceived = true;
                }

                @Override
                public void onMobileInitError(Throwable t) {
                    handleLoadError(new SdkLoadException("MobileInit request failed", t));
                }
            });
    }

    public GlassesonSDK setOnDomainChangedListener(Runnable onDomainChangedListener) {
        this.onDomainChangedListener = onDomainChangedListener;

        return this;
    }

    private void handleLoadFailure() {
        // error the web view wasn't created, error on connection error
        Logger.e(TAG, "Failed to load Glasseson Sdk (no network)",
                new LogglyException("Failed to load Glasseson Sdk (no network)"));
        // Stops the load timer so a later timeout does not report a second error for the same
        // load.
        stopLoadTimer();

        listenerToSdkInitalize.onFailure();
    }

    private void handleLoadError(Throwable t) {
        // error the web view wasn't created, error on no response error
        Logger.e(TAG, "Failed to load Glasseson Sdk",
                new LogglyException("Failed to load Glasseson Sdk" + (t != null ? ": " + t.getMessage() : "")));
        stopLoadTimer();

        listenerToSdkInitalize.onError();
    }
    
    public void restartWeb() {
        RequestQueue queue = VolleyHelper.getRequestQueue();
        RequestBuilder requestBuilder = new RequestBuilder();
        Request actionsEndpoint = requestBuilder.setMethod(Request.Method.POST)
                .setListener(new Response.Listener(){

                    @Override
                    public void onResponse(Object response) {
                        Logger.i(TAG,"restartWeb success");
                    }
                })
                .setErrorListener(new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.w(TAG,"restartWeb onErrorResponse");
                    }
                })
                .setUrl(Preferences.getInstance().getBaseUrl(),"copy-glass/restart")
                .setUserId(UserIdentificationService.getInstance().getCurrentUserId())
                .build();
        queue.add(actionsEndpoint);
    }


    private void initTemplateWebView() {
        Logger.d(TAG, "initTemplateWebView");
        GlassesonSdkWebViewLoaderService.getInstance().setListener(new GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener() {
            @Override
            public void onWebViewFinishedLoading(WebView webView) {
                Logger.d(TAG, "initTemplateWebView onWebViewFinishedLoading");
                stopLoadTimer();
                initTemplateWebViewIsLoaded = true;

                callSdkListenerOnSuccess();
            }
        });

        // init GlassesonSdkWebViewLoaderService
        GlassesonSdkWebViewLoaderService.getInstance().initTemplateWebView((Activity) context);
    }

    private void callSdkListenerOnSuccess() {
        // Readiness needs both the template web view loaded and the mobile init actions received;
        // whichever arrives second passes this check. Note that the mobile init success callback
        // starts the web view load before it sets isActionsReceived, so a web view that finishes
        // synchronously would return here and success would not be reported.
        if(!initTemplateWebViewIsLoaded || !isActionsReceived){
            //wait for all
            return;
        }

        // The domain changed callback runs each time loading completes, before sdkLoaded is set,
        // and is kept for later loads because it is never cleared here.
        if (onDomainChangedListener != null) {
            onDomainChangedListener.run();
        }

        sdkLoaded = true;
        if(listenerToSdkLoading != null) {
            Logger.d(TAG, "callSdkListenerOnSuccess listenerToSdkLoading != null");
            listenerToSdkLoading.onFinishLoading();

            // Only the startWhenLoaded flow sets a non-zero layout and a host activity, so this
            // automatically starts the screen the host asked for once loading is done.
            if(glassesonViewId != 0 && hostActivity != null) {
                start(glassesonViewId, hostActivity);
            }
        } else {
            // Without a loading listener the initialize listener gets onSuccess instead;
            // onFinishLoading and onSuccess are never both called from one pass.
            Logger.d(TAG, "onWebViewFinishedLoading listenerToSdkLoading == null");
            listenerToSdkInitalize.onSuccess();
        }
    }

    private void initAnalytics() {
        String mixpanelToken = "YOUR_MIXPANEL_DEV_TOKEN"; //- dev
        // Loggly is planted only once per process in release builds because Timber keeps every
        // planted tree; repeated loads would log each entry several times.
        if (!BuildConfig.DEBUG && !managersSet) {
            managersSet = true;
            Timber.plant(new LogglyTree("YOUR_LOGGLY_TOKEN"));
            mixpanelToken = "YOUR_MIXPANEL_PROD_TOKEN"; //- production
        } else if (!managersSet) {
            mixpanelToken  = "YOUR_MIXPANEL_DEV_TOKEN"; //- dev
        }

        MixPanelBuilder
            .getInstance(context)
            .setUserId(UserIdentificationService.getInstance().getCurrentUserId())
            .setMixPanelToken(mixpanelToken)
            .setAppName(context.getResources().getString(R.string.app_name))
            .setSessionId(new SessionManager().getCurrentSessionId())
            .setStep(MixpanelStep.intro.name())
            .trackEvent("pv mobile splash", "splash", MixpanelEvent.pv, MixpanelCategory.serenity);
    }


    @Override
    public void playSound(final ArrayList<String> playSounds, final Runnable onComplete){
        // A null or empty list plays nothing and onComplete is never called.
        if(playSounds != null && playSounds.size() > 0) {
            // Removes the head of the caller's list, so the list is consumed as the sounds play
            // and is empty once onComplete runs.
            final String sound = playSounds.remove(0);
            Orchestrator2.getInstance().execute(new Orchestrator2.IOrchestratorTask() {
                @Override
                public void run(final Orchestrator2.IOnOrchestratorTaskComplete taskComplete) {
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
                                                     // The orchestrator task is marked complete before
                                                     // the next sound is queued, so the next task runs as
                                                     // a separate orchestrator step.
                                                     taskComplete.complete();
                                                     if(playSounds.isEmpty()){
                                                         if(onComplete != null){
                                                             onComplete.run();
                                                         }
                                                     } else {
                                                         playSound(playSounds,onComplete);
                                                     }
                                                 }
                                             },
                            context);
                }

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

    public void stopSounds() {
        Logger.d(TAG, "stopSounds");
        Orchestrator2.getInstance().reset();
        SoundManager.get().pause();
    }

    /**
     * Lazy singleton without synchronization, so it is meant to be used from one thread; close
     * clears it and the next get builds a fresh instance.
     */
    public static GlassesonSDK get(){
            if(instance == null){
                instance = new GlassesonSDK();
            }
        return instance;
    }

    /**
     * Every entry point that receives an activity goes through here so the next action service and
     * the Volley queue follow the current activity.
     */
    public void setContext(Activity activity) {
        context = activity;
        NextActionService.getInstance().setActivity(activity);
        VolleyHelper.init(activity);
    }


    @Override
    public void start(final @LayoutRes int root_view, final FragmentActivity hostActivity) {
        //Check webview was init and created
        if (GlassesonSdkWebViewLoaderService.getInstance().getWebView() == null) {
            // Replaces the initialize listener passed to load, so a later success, error or
            // failure is routed here and the host's original listener no longer hears about it.
            // Error and failure are dropped silently.
            listenerToSdkInitalize = new ListenerToSdkInitalize() {
                @Override
                public void onSuccess() {
                    // The success callback may come from a web view or network callback, so
                    // inflating is posted to the UI thread of the host activity.
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inflateViewAndStartSdk(root_view, hostActivity);
                        }
                    });
                }
                @Override
                public void onError() {

                }
                @Override
                public void onFailure() {

                }
            };

            setContext(hostActivity);
            // The load timer is not restarted here, so this retry has no timeout.
            initMobile();

        } else {
            inflateViewAndStartSdk(root_view, hostActivity);
        }
    }

    private void inflateViewAndStartSdk(final @LayoutRes int root_view, final FragmentActivity hostActivity) {
        // inflate View
        View rootView = View.inflate(hostActivity, root_view, null);
        // glassesonView is set only here, so startNewTest does nothing and displayAboutView fails
        // until a start has inflated the view.
        glassesonView = rootView.findViewById(R.id.content_main_layout);
        this.hostActivity = hostActivity;

        setContext(this.hostActivity);
        GlassesonSdkWebViewLoaderService.getInstance().setSessionId();
        GlassesonSdkWebViewLoaderService.getInstance().setUserId();

        //send the view to host Activity
        ((IGlassesonSdkActivity) this.hostActivity).setRootActivityView(rootView);

        // call host activity to start SDK
        ((IGlassesonSdkActivity) this.hostActivity).startGlassesonSdk();
    }

    @Override
    public void scanQr() {
        // Updating on start button section of session id
        new SessionManager().startNewSession();
        GlassesonSdkWebViewLoaderService.getInstance().setSessionId();
        Preferences.getInstance().setFlow("qr-scan");
        // The menu actions map must hold an entry for this key; a missing entry gives null actions
        // to the next action service.
        BaseAction[] qrScanAction = (BaseAction[]) NextActionService.getInstance().getMenuActions().get("qr-scan");
        NextActionService.getInstance().setActions(qrScanAction);
        NextActionService.getInstance().executeActions();

        // Calibration and feedback do not restart the web side; only a QR scan and a new test do.
        restartWeb();
    }


    public void startCalibrateCamera(){
        // Updating on start button section of session id
        new SessionManager().startNewSession();
        GlassesonSdkWebViewLoaderService.getInstance().setSessionId();
        Preferences.getInstance().setFlow("qr-scan-fov");
        BaseAction[] qrScanAction = (BaseAction[]) NextActionService.getInstance().getMenuActions().get("qr-scan-fov");
        NextActionService.getInstance().setActions(qrScanAction);
        NextActionService.getInstance().executeActions();
    }


    public void showFeedback() {
        Preferences.getInstance().setFlow("feedback");
        BaseAction[] presentPopUpAction = (BaseAction[]) NextActionService.getInstance().getMenuActions().get("feedback");
        NextActionService.getInstance().setActions(presentPopUpAction);
        NextActionService.getInstance().executeActions();
    }


    @Override
    public void startNewTest(){

        if(glassesonView != null) {
            View rootView = glassesonView.findViewById(R.id.tutorial_frame);
            rootView.setVisibility(View.VISIBLE);

            GetStartActionsForUserRequest actionsRequest = new GetStartActionsForUserRequest(Preferences.getInstance().getBaseUrl(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.e(TAG, "GetStartActionsForUserRequest onErrorResponse error parsing first next action", error);
                        }
                    }, new Response.Listener<BaseAction[]>() {
                @Override
                public void onResponse(BaseAction[] response) {
                    SoundManager.get().pause();
                    Orchestrator2.getInstance().reset();
                    NextActionService.getInstance().setActions(response);
                    NextActionService.getInstance().executeActions();
                }
            });

            VolleyHelper.getRequestQueue().add(actionsRequest);

            StageWatcherService.get().setContext(context).stopWatcher();

            restartWeb();

            // Updating on start button section of session id
            new SessionManager().startNewSession();
        }
    }


    @Override
    public void displayAboutView(String termsUrl, String privacyUrl, boolean displayEnvInfo){
        MenuAboutUsFragment menuAboutUsFragment = MenuAboutUsFragment.newInstance();
        menuAboutUsFragment.setPrivacyUrl(privacyUrl);
        menuAboutUsFragment.setTermsUrl(termsUrl);
        menuAboutUsFragment.setVersion(hostAppVersion);

        if (displayEnvInfo) {
            menuAboutUsFragment.setEnvironment(Preferences.getInstance().getEnvironment());
            menuAboutUsFragment.setHost(Preferences.getInstance().getBaseUrl());
            menuAboutUsFragment.setCampaign(Preferences.getInstance().getCampaignId());
        }

        menuAboutUsFragment.setMenuMode(WebViewMode.MENU);
        View rootView = glassesonView.findViewById(R.id.tutorial_frame);
        rootView.setVisibility(View.VISIBLE);

        // The back stack entry is named after the current depth, for example "2" when two entries
        // exist, so each opened menu has its own name.
        int backStackCount = hostActivity.getSupportFragmentManager().getBackStackEntryCount();
        hostActivity.getSupportFragmentManager().
                beginTransaction().replace(R.id.tutorial_frame, menuAboutUsFragment, "menu")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(String.valueOf(backStackCount))
                        .commit();
    }

    @Override
    public void displayAboutView(String termsUrl, String privacyUrl, String version){
        displayAboutView(termsUrl, privacyUrl, version, false);
    }

    @Override
    public void displayAboutView(String termsUrl, String privacyUrl, String version, boolean displayEnvInfo){
        // The given version is kept for later about views that receive no version.
        hostAppVersion = version;
        displayAboutView(termsUrl, privacyUrl, displayEnvInfo);
    }


    private void startErrorTimer() {
        int loadTimeout = 120;
        // 120 seconds as milliseconds is 120000, ticking each 1000 ms; the ticks do nothing and
        // only onFinish matters.
        loadTimer = new CountDownTimer(loadTimeout * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                handleLoadError(new SdkLoadException("Failed to load Glasseson Sdk after " +
                        loadTimeout + "seconds"));
            }
        };

        loadTimer.start();
    }

    @Override
    public void close() {
        // Dropping the instance loses all load state and listeners; a later get starts from
        // nothing.
        instance = null;
        stopLoadTimer();
        GlassesonSdkWebViewLoaderService.getInstance().close();
    }

    @Override
    public void startWhenLoaded(@LayoutRes int glassesonActivityLayout, FragmentActivity activity,
        GlassesOnSdkLoadingListener listener) {
        glassesonViewId = glassesonActivityLayout;
        hostActivity = activity;
        listenerToSdkLoading = listener;

        //check web view is created
        if (GlassesonSdkWebViewLoaderService.getInstance().getWebView() == null) {
            // Clearing sdkLoaded makes the new load end in callSdkListenerOnSuccess, which calls
            // start again through the stored layout and activity.
            sdkLoaded = false;
            start(glassesonActivityLayout, activity);
        } else if (sdkLoaded) {
            start(glassesonActivityLayout, activity);
        } else {
            // The web view exists but loading has not completed; callSdkListenerOnSuccess will
            // call start once both parts arrive.
            listener.onWaitingForFinishLoading();
        }
    }

    @Override
    public String startNewSessionFromHost(){
        return new SessionManager().startNewSessionFromHost().toString();
    }

    @Override
    public String getUserId(Context givenContext){
        // The preferences context is set only if missing, so the user id can be read before load
        // is called.
        if (Preferences.getInstance().getContext() == null) {
            Preferences.getInstance().setContext(givenContext);
        }
        return UserIdentificationService.getInstance().getCurrentUserId();
    }

    @Override
    public String getCurrentSessionId(){
        return new SessionManager().getCurrentSessionId();
    }

    private void stopLoadTimer() {
        if (loadTimer != null) {
            loadTimer.cancel();
        }
    }
}
