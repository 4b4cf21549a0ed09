/*
 * Base activity that ties the screen's lifecycle to shared singletons: the network receiver is
 * registered in onResume and removed in onPause, and BackgroundManager callbacks switch
 * Orchestrator2 and SoundManager between running and paused. Losing the connection or needing an
 * upgrade stops orchestration, sound and sensors, then shows an AlertPageFragment in
 * tutorial_frame through onBindErrorView. Sounds and instructions go to Orchestrator2 either
 * queued with execute or offered with tryExecute. It also places phone calls behind the CALL_PHONE
 * permission, shows and removes a web-view fragment, and starts a new test by fetching start
 * actions over Volley.
 */
package com.melriro.core;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melriro.core.alert.AlertPageFragment;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.MobileVisionException;
import com.melriro.core.menu.GlassesOnWebViewFragment;
import com.melriro.core.monitoring.BackgroundEvent;
import com.melriro.core.monitoring.EventsMonitoringManager;
import com.melriro.core.sensor.SensorManager;

public abstract class BaseActivity extends AppCompatActivity implements
        BackgroundManager.Listener,
        INetworkListener,
        ConnectivityFragment.OnFragmentInteractionListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        IPlaySound, IApplication, INavigationActions, FragmentManager.OnBackStackChangedListener,
        IWebViewPage, ISdkListener,IMenuActions {
    private static final String TAG = "CoreBaseActivity";

    /**
     * Request code given to the Play Services resolution dialog, so its result can be told apart
     * in onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    ConnectivityFragment connectivityFragment;
    /**
     * Follows the last BackgroundManager callback: true after onBecameBackground, false after
     * onBecameForeground.
     */
    private boolean inBackground = false;
    private FrameLayout fullScreenFrame;
    private CameraPropertiesBuilder cameraProperties;
    private String versionName;
    private AlertPageFragment errorTemplateFragment;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FragmentManager menuFragmentsManager;
    private GlassesOnWebViewFragment glassesOnWebViewFragment;
    /**
     * Passed with the CALL_PHONE prompt and matched again in onRequestPermissionsResult.
     */
    public final int CALL_PHONE_PERMISSION_CODE = 2;
    /**
     * Number from the last callPhoneNumber call, kept so the call can still be placed after the
     * permission prompt returns.
     */
    private String phone;
    private boolean menuItemIsShowing;
    protected static final boolean NOT_HAVE_PERMISSION = false;
    protected static final boolean ALREADY_GRANT_PERMISSION = true;
    private QRScanPage qrScanPage;
    /**
     * Set through setHamburgerColor and applied again by changeMenuColor after an error page is
     * bound or the web-view fragment is closed.
     */
    protected int hamburgerColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The error fragment is made on every creation, so the error pages in onConnectivityLost
        // and onNeedUpgrade are shown after a recreation too. First creation only: binds
        // preferences and registers with NextActionService.
        errorTemplateFragment = AlertPageFragment.newInstance();
        if (savedInstanceState == null) {
            Preferences.getInstance().setContext(this);


            NextActionService.getInstance().setActivity(this);
            checkPlayServices();
        }
        else {
            // On a recreation from saved state, the Orchestrator2 singleton can be gone, so the
            // whole app is restarted instead of running without it.
            if (Orchestrator2.getInstance() == null) {
                RestartAppService.getInstance().restartApp(this, "BaseActivity onCreate orchestrator is null");
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other result shows Google's resolution
     * dialog when the error is user-resolvable, logs a MobileVisionException with the environment
     * and session id either way, and returns false. onCreate ignores the returned value.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            Logger.d("GoogleApi", "Google Play Services are not available: ",
                    new MobileVisionException(Preferences.getInstance().getEnvironment(), new SessionManager().getCurrentSessionId(),
                            new Throwable("Google Play Services are not available ")));

            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("Base Activity", "onPause");
        // Undoes what onResume registered, so each resume registers the receiver and listener once.
        NetworkReceiver.getInsatnce().unregisterNetworkListener(this);
        unregisterReceiver(NetworkReceiver.getInsatnce());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("Base Activity", "onStop");
        clearPreLoadSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("BASE", "onResume");
        // Registered on every resume and unregistered in onPause. The IllegalArgumentException
        // catch in onDestroy covers the case where no registration is active.
        registerReceiver(NetworkReceiver.getInsatnce(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetworkReceiver.getInsatnce().registerNetworkListener(this);
        NetworkReceiver.getInsatnce().checkOnlineStatus(this);


    }

    @Override
    public void onBecameForeground() {
        Logger.i("BASE", "onBecameForeground");
        Orchestrator2.getInstance().setAppInBackground(false);
        inBackground = false;
        EventsMonitoringManager.get().setBackgroundEvent(BackgroundEvent.RETURN_TO_FORGROUND);

    }

    @Override
    public void onBecameBackground() {
        // The background flag is set before reset, so Orchestrator2 already counts as backgrounded
        // while it is reset and the sound is paused.
        Logger.i("BASE", "onBecameBackground");
        inBackground = true;
        Orchestrator2.getInstance().setAppInBackground(true);
        Orchestrator2.getInstance().reset();
        SoundManager.get().pause();

        MixPanelBuilder.getInstance(this).trackEvent("sent to back", "", MixpanelEvent.act, MixpanelCategory.serenity);
        EventsMonitoringManager.get().setBackgroundEvent(BackgroundEvent.GO_TO_BACKGROUND);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onConnectivityLost(String message) {
        Logger.i("BASE", "onConnectivityLost");
        // Does the same shutdown as onBecameBackground and also removes the sensor listener. The
        // app stays flagged as backgrounded until onConnectivityResume clears the flag.
        Orchestrator2.getInstance().setAppInBackground(true);

        Orchestrator2.getInstance().reset();
        SoundManager.get().pause();
        SensorManager.getinstance().unregisterListener();

        if(errorTemplateFragment!=null&&!errorTemplateFragment.isVisible()) {

            onBindErrorView(new CopyGlassErrorViewBinder().setContent("No Internet Connection Detected. Please reconnect and try again.").setTitle("Oops").setButtonText("Try again").
                    setAction(new Runnable() {
                                  @Override
                                  public void run() {

                                      // The retry button checks the status again. When online, it
                                      // restarts the app through RestartAppService; otherwise it
                                      // plays a circular reveal on tutorial_frame as feedback.
                                      NetworkReceiver.getInsatnce().checkOnlineStatus(getBaseContext());

                                      if (NetworkReceiver.getInsatnce().isOnline()) {
                                          getSupportFragmentManager().beginTransaction().remove(errorTemplateFragment);
                                          RestartAppService.getInstance().restartApp(BaseActivity.this, "BaseActivity onConnectivityLost");

                                      } else {
                                          View myView = findViewById(R.id.tutorial_frame);

                                          // get the center for the clipping circle
                                          int cx = (myView.getLeft() + myView.getRight()) / 2;
                                          int cy = (myView.getTop() + myView.getBottom()) / 2;

                                          // get the final radius for the clipping circle
                                          int dx = Math.max(cx, myView.getWidth() - cx);
                                          int dy = Math.max(cy, myView.getHeight() - cy);
                                          // For a view with left 0, right 1080, top 0 and bottom
                                          // 1920: cx = 540, cy = 960, dx = 540, dy = 960, and the
                                          // radius is hypot(540, 960) ≈ 1101.5. That is the
                                          // distance to the farthest corner, so the circle covers
                                          // the whole view.
                                          float finalRadius = (float) Math.hypot(dx, dy);

                                          // Below Lollipop, anim stays an empty AnimatorSet, so
                                          // the calls below still run but nothing is animated. On
                                          // newer versions the reveal lasts 1500 ms.
                                          Animator anim = new AnimatorSet();
                                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)

                                              anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
                                          anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                          anim.setDuration(1500);
                                          anim.start();
                                      }
                                  }
                              }

                    ).setIconResource(R.drawable.no_connection)
            );
            MixPanelBuilder.getInstance(this).trackEvent("pv mobile error", "No internet connection detected", MixpanelEvent.pv, MixpanelCategory.critical);
        }
    }

    /**
     * Pauses the same things as onConnectivityLost. The button's action depends on the package
     * name: one exact package id opens its Play Store page and finishes, and any other host
     * package closes GlassesonSDK and finishes.
     */
    public void onNeedUpgrade() {
        Logger.i(TAG, "onNeedUpgrade");
        Orchestrator2.getInstance().setAppInBackground(true);
        Orchestrator2.getInstance().reset();
        SoundManager.get().pause();
        SensorManager.getinstance().unregisterListener();

        if (errorTemplateFragment != null&&!errorTemplateFragment.isVisible()) {
            onBindErrorView(new CopyGlassErrorViewBinder().setContent("GlassesOn is not up to date, please update to the latest version").setTitle("Update").setButtonText("OK").setAction(new Runnable() {
                        @Override
                        public void run() {
                            if (getPackageName().equals("com.melriro.copyglass")) {
                                MixPanelBuilder.getInstance(BaseActivity.this).trackEvent("act mobile force upgrade store", "force upgrade", MixpanelEvent.act, MixpanelCategory.critical);


                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melriro.copyglass"));
                                // NEW_TASK lets the store page open in its own task, because this
                                // activity finishes on the next line.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                MixPanelBuilder.getInstance(BaseActivity.this).trackEvent("act mobile force upgrade close", "force upgrade", MixpanelEvent.act, MixpanelCategory.critical);

                                GlassesonSDK.get().close();
                                finish();
                            }
                        }
                    }
            ).setIconResource(R.drawable.update));

            MixPanelBuilder.getInstance(this).trackEvent("pv mobile force upgrade", "force upgrade", MixpanelEvent.pv, MixpanelCategory.critical);

        }
    }

    @Override
    public void onConnectivityResume() {
        // Unlike the pause paths, this tolerates a missing Orchestrator2 singleton, in which case
        // it only logs.
        if (Orchestrator2.getInstance() != null) {
            Orchestrator2.getInstance().setAppInBackground(false);
        }
        Logger.i("BASE", "onConnectivityResume");

    }


    @Override
    public void onConnectivityFragmentInteraction() {

    }


    /**
     * A null soundType does nothing: the SoundTask is built but never handed over. insertToQueue
     * true uses execute, false uses tryExecute. The completion runnable passed to SoundTask is
     * empty.
     */
    @Override
    public void playSound(ISoundType soundType, SoundManager.SoundManagerOnComplete soundManagerOnComplete, boolean insertToQueue) {

        SoundTask soundTask = new SoundTask(SoundManager.get(), soundType, this, soundManagerOnComplete, new Runnable() {
            @Override
            public void run() {
            }
        });
        if (soundType != null) {
            if (insertToQueue) {
                Orchestrator2.getInstance().execute(soundTask);
            } else {
                Orchestrator2.getInstance().tryExecute(soundTask);
            }
        }
    }


    @Override
    public void playInstruction (Orchestrator2.IOrchestratorTask instructions ,InstructionPriority priority){

        // Only InstructionPriority.high is queued with execute. Every other value, null included,
        // goes through tryExecute.
        if (priority == InstructionPriority.high){
            Orchestrator2.getInstance().execute(instructions);
        } else {
            Orchestrator2.getInstance().tryExecute(instructions);
        }
    }



    @Override
    public void clearPreLoadSound() {

        // Called from onStop and before a web-view fragment is added, so nothing queued keeps
        // playing behind it.
        Orchestrator2.getInstance().reset();
        SoundManager.get().pause();
    }

    @Override
    public void onBackPressed() {
        // The sound player is released before the default back handling, which may finish the
        // activity.
        SoundManager.get().release();
        MixPanelBuilder.getInstance(this).trackEvent("act mobile onBackPressed", "onBackPressed", MixpanelEvent.act, MixpanelCategory.critical);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        MixPanelBuilder.getInstance(BaseActivity.this).trackEvent("act mobile onDestroy", "onDestroy", MixpanelEvent.act, MixpanelCategory.critical);
        BackgroundManager.get(getApplication()).unregisterListener(this);
        NetworkReceiver.getInsatnce().unregisterNetworkListener(this);
        try {
            unregisterReceiver(NetworkReceiver.getInsatnce());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Runs on every destroy, including one done for a configuration-change recreation.
        GlassesonSDK.get().close();
        super.onDestroy();

    }

    @Override
    public void onExit() {
        this.finish();
    }



    /**
     * Returns the navigation bar height in pixels, read from platform resources. getIdentifier
     * gives 0 when a name is missing, so a missing config_showNavigationBar, a false value, or a
     * missing navigation_bar_height all return 0. For example, a 48dp bar at density 3 returns
     * 144.
     */
    @Override
    public int haveNavigationBar() {
        Resources resources = getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean haveNav = id > 0 && resources.getBoolean(id);
        if (haveNav) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            } else return 0;
        } else {
            return 0;
        }
    }

    @Override
    public void restartWeb() {

        // Sends a POST to the base URL plus copy-glass/restart with the current user id. Success
        // and failure are only logged, and nothing waits on the result.
        VolleyHelper.getRequestQueue().add(new RequestBuilder().setMethod(Request.Method.POST).setListener(new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                Log.i("restartWebRunnable", "success");

            }

        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("restartWebRunnable", "error");
            }

        }).setUrl(Preferences.getInstance().getBaseUrl(), "copy-glass/restart").setUserId(UserIdentificationService.getInstance().getCurrentUserId()).build());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onBindErrorView(ITutorialBinder tutorialBinder) {
    // Returns early on a destroyed activity, since a fragment transaction committed there throws
    // IllegalStateException.
    if(isDestroyed())
        return;
        View tutorial_frame = findViewById(R.id.tutorial_frame);
        if(tutorial_frame!=null)
        tutorial_frame.setVisibility(View.VISIBLE);
        // A new AlertPageFragment is bound for each call. The errorTemplateFragment field is only
        // read in the visibility checks of the callers.
        final AlertPageFragment fragment = AlertPageFragment.newInstance();
        fragment.setBinder(tutorialBinder);

        // Replaces with a slide animation only when tutorial_frame already holds a fragment and at
        // least one TutorialFragment is attached. Otherwise the error page is added under the tag
        // "ErrorFragment". commitAllowingStateLoss lets this run after onSaveInstanceState, such
        // as from a network callback while paused.
        if ((getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) != null) && (getCountTutorialFragmentinStack() > 0)) {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);

            fragmentTransaction.replace(R.id.tutorial_frame, fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.tutorial_frame, fragment, "ErrorFragment").commitAllowingStateLoss();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                changeMenuColor(hamburgerColor);
            }
        });

    }

    /**
     * Counts TutorialFragment instances among all fragments attached to the support
     * FragmentManager, not only those in tutorial_frame. A null list from getFragments gives 0.
     */
    public int getCountTutorialFragmentinStack() {
        int count = 0;
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TutorialFragment) {
                    count++;
                }
            }
        }
        return count;
    }


    @Override
    public void setQrScanPage(QRScanPage qrScanPage) {
        this.qrScanPage = qrScanPage;
    }

    @Override
    public void startNewTest() {
        View tutorial_frame = findViewById(R.id.tutorial_frame);
        tutorial_frame.setVisibility(View.VISIBLE);
        // The request is only queued here. The stage watcher stop, the web restart and the new
        // session below run straight away, before the start actions arrive. Sound and the
        // orchestrator are then cleared just before the new actions run.
        GetStartActionsForUserRequest request = new GetStartActionsForUserRequest(Preferences.getInstance().getBaseUrl(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("NextAction", "ERROR PARSING FIRST NEXT ACTION");
            }
        }, new Response.Listener<BaseAction[]>() {
            @Override
            public void onResponse(BaseAction[] response) {
                SoundManager.get().pause();
                Orchestrator2.getInstance().reset();

                NextActionService.getInstance().setActions(response);
                NextActionService.getInstance().executeActions();
            }
        }
        );
        VolleyHelper.getRequestQueue().add(request);
        StageWatcherService.get().setContext(this).stopWatcher();
        restartWeb();
        new SessionManager().startNewSession();
    }

    @Override
    public void closeDialogFragment() {
        // Removes the fragment added by addDialogFragment, drops the reference and restores the
        // saved hamburger color.
        getSupportFragmentManager().beginTransaction().remove(glassesOnWebViewFragment).commitAllowingStateLoss();
        glassesOnWebViewFragment = null;
        changeMenuColor(hamburgerColor);
    }

    @Override
    public void addDialogFragment(GlassesOnWebViewFragment fragment) {

        clearPreLoadSound();
        glassesOnWebViewFragment = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.tutorial_frame, fragment).commit();
        // The menu is drawn white while the web view covers the frame, and closeDialogFragment
        // undoes this.
        changeMenuColor(Color.WHITE);

    }

    @Override
    public void callPhoneNumber(String phone) {
        this.phone = phone;
        // Without the permission, only a prompt is made here; onRequestPermissionsResult places
        // the call once it is granted.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {

                // Both branches request the same permission. The result comes back to
                // onRequestPermissionsResult with CALL_PHONE_PERMISSION_CODE.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE_PERMISSION_CODE);
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE_PERMISSION_CODE);
            }
        } else {
            // ACTION_CALL dials at once rather than opening the dialer, which is why CALL_PHONE is
            // required. A phone value of 123 becomes tel:123.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The number kept by callPhoneNumber is called once its CALL_PHONE prompt is granted.
        if (requestCode == CALL_PHONE_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Calling callPhoneNumber again passes the permission check this time, so it places
            // the call.
            callPhoneNumber(phone);
        }
    }

    /**
     * Empty in this class, so the color calls above only take effect where a subclass overrides
     * it.
     */
    @Override
    public void changeMenuColor(int color) {

    }

    @Override
    public void onMenuBack() {
        // Pops the top back stack entry asynchronously. With an empty back stack nothing happens.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setHamburgerColor(int hamburgerColor) {
        this.hamburgerColor = hamburgerColor;
    }
}
