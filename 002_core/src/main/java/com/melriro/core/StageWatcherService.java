/*
 * Shared watcher that checks whether the server's current stage matches the stage the app expects.
 * Once startWatch has been called, each expected stage set through setNextStage triggers a POST 3
 * seconds later. A null response or a mismatch increments retry and polls again. After MAX_RETRY
 * mismatches an out-of-sync error view is raised and the error is logged. setContext must be
 * called before polling, because the request queue and the error listener use that context.
 * stopWatcher ends watching and clears the state.
 */
package com.melriro.core;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.OutOfSyncException;

import java.util.ArrayList;

public class StageWatcherService {

    /**
     * Five consecutive mismatches lead to the out-of-sync error.
     */
    private static final int MAX_RETRY = 5;
    private static StageWatcherService instance;
    private Context context;

    /**
     * The stage the server should report; null means there is nothing to check.
     */
    private String nextStage;
    /**
     * Counts consecutive mismatches; reset on a match, by init and by stopWatcher.
     */
    private int retry = 0;

    private GlobalListenerToFragment globalListenerToFragment;

    StageRequest stageRequest;

    /**
     * Set by startWatch and cleared by stopWatcher; setNextStage polls only while this is true.
     */
    private boolean shouldWatchStages = false;

    public static StageWatcherService get() {
        if (null == instance) {
            instance = new StageWatcherService();
        }

        return instance;
    }

    public void startWatch() {
        // Set even when no stage is known yet, so a later setNextStage starts polling.
        shouldWatchStages = true;
        if (null == nextStage) {
            return;
        }

        // Lab builds never poll.
        if(!Preferences.BUILD_LAB) {
            // Trace: each mismatch bumps retry and calls startWatch again. After the fifth
            // mismatch retry is 5, so the error is raised without polling.
            if (retry < MAX_RETRY) {

                // Poll the server stage after a delay; retry until it matches the expected one
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A poll posted before stopWatcher sends nothing.
                        if (!shouldWatchStages) {
                            return;
                        }

                        // Kept in the field so stopWatcher can cancel it; each poll overwrites it.
                        stageRequest = new StageRequest(Preferences.getInstance().getBaseUrl(),
                                UserIdentificationService.getInstance().getCurrentUserId(),
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network error goes to VolleyErrorListener and neither
                                        // increments retry nor polls again, so watching stops
                                        // until the next setNextStage.
                                        new VolleyErrorListener(context).setUrl(stageRequest.getUrl()).onErrorResponse(error);
                                    }
                                }, new Response.Listener<StageResponse>() {

                            @Override
                            public void onResponse(StageResponse response) {
                                // A null response counts as a mismatch.
                                if (null != response && response.stage.equals(nextStage)) {
                                    retry = 0;
                                } else {
                                    retry++;
                                    startWatch();
                                }


                            }
                        });

                        // Uses the context from setContext.
                        VolleyHelper.getRequestQueue(context).add(stageRequest);


                    }
                }, 3000);


            } else {
                // retry stays at the limit, so every later startWatch raises the error again until
                // init or stopWatcher resets it.
                raiseCloseErrorView(nextStage);
            }
        }
    }


    public StageWatcherService setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The error view is shown only when a listener is set, and its Restart action casts that
     * listener to IApplication. The log entry is written either way.
     */
    private void raiseCloseErrorView(String nextStage) {

        if (null != globalListenerToFragment) {

            ArrayList<GlassesonResourceSound> soundsArray  = new ArrayList<>();
            soundsArray.add(new GlassesonResourceSound(InstructionSoundType.OUt_OF_SYNC.getSoundPath()));
            globalListenerToFragment.onBindErrorView(new CopyGlassErrorViewBinder()
                    .setContent("Your mobile and computer fell out of sync, probably due to a network glitch.\nPlease restart the app and try again.")
                    .setTitle("Oops!")
                    .setButtonText("Restart")
                    .setMixpanelEvent(new MixpanelEventNew("out of sync", "out of sync", "", MixpanelCategory.critical.name()))
                    .setAction(new Runnable() {
                        @Override
                        public void run() {
                            ((IApplication) globalListenerToFragment).startNewTest();

                        }
                    })
                    .setIconResource(R.drawable.out_of_sync)
                    .setSoundResources(soundsArray)
            );

        }

        Logger.d("StageWatcher", "Out of sync error on stage: " + nextStage,
                new OutOfSyncException(Preferences.getInstance().getEnvironment(), new SessionManager().getCurrentSessionId(), new Throwable("Out of sync error on stage: " + nextStage)));
    }

    public StageWatcherService setGlobalListenerToFragment(GlobalListenerToFragment globalListenerToFragment) {
        this.globalListenerToFragment = globalListenerToFragment;
        return this;
    }

    /**
     * Resets only the mismatch count; the expected stage and watch flag are untouched.
     */
    public void init() {
        this.retry = 0;
    }

    public void setNextStage(String nextStage) {


        // A null argument keeps the previously expected stage.
        if (null != nextStage) {
            this.nextStage = nextStage;
        }

        // While watching, each call schedules a fresh delayed poll.
        if(shouldWatchStages) {
            startWatch();
        }
    }

    /**
     * Cancels any pending request; a delayed poll already posted runs but sends no request.
     */
    public void stopWatcher() {
        shouldWatchStages = false;
        retry = 0;
        if(this.stageRequest != null) {
            this.stageRequest.cancel();
        }
        this.stageRequest = null;
        // With no expected stage, startWatch returns early until setNextStage supplies one.
        this.nextStage = null;
    }
}
