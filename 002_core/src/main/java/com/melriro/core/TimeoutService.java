/*
 * Keeps one shared request timeout in milliseconds, starting at 5000, and reacts to repeated
 * timeout errors. raiseTimeoutError counts errors once a listener is set: the first adds 2000 ms,
 * the second shows a "Slow Connection" popup, tracks an event and restarts the count. getTimeout
 * replaces the stored value with 100000 whenever server debug mode is on.
 */
package com.melriro.core;

import android.content.Context;

import com.melriro.core.config.Preferences;

import java.util.Date;

public class TimeoutService {

    private int timeout = 5000;
    private Date lastDate, currentDate;
    /**
     * Counts timeout errors in the current cycle; it only ever holds 0 or 1 between calls.
     */
    private int timeoutErrorCount = 0;

    private static TimeoutService instance;

    public static TimeoutService get() {
        if (instance == null) {
            instance = new TimeoutService();
        }
        return instance;
    }


    /**
     * Until this is set, raiseTimeoutError neither counts nor extends anything.
     */
    private GlobalListenerToFragment globalListenerToFragment ;


    public void setGlobalListenerToFragment(GlobalListenerToFragment globalListenerToFragment) {
        this.globalListenerToFragment = globalListenerToFragment;
    }

    public void addTimeout(int amount) {
        timeout += amount;
    }

    public int getTimeout() {

        if (Preferences.isServerDebugMode){
            // Overwrites the stored field, so the debug value persists and later additions add to
            // 100000.
            timeout = 100000;
        }

        return timeout;
    }

    public int getExtendedTimeout() {
        // A fixed 60 seconds, independent of the adjustable timeout.
        return 60000;
    }


    public void raiseTimeoutError(Context context , String url , VolleyExtendError error) {

        if ( globalListenerToFragment != null)
        {

            timeoutErrorCount++;
            currentDate = new Date();

            // Example cycle: error 1 raises 5000 to 7000, error 2 shows the popup and resets the
            // count, error 3 raises it again to 9000.
            if (timeoutErrorCount == 1) {
                lastDate = currentDate;
                addTimeout(2000);
            } else if (timeoutErrorCount > 1) {

                globalListenerToFragment.onPopUpMessage("Slow Connection");

                MixPanelBuilder.getInstance(context).trackEvent("pv mobile error slow connection", "", MixpanelEvent.pv, MixpanelCategory.critical );

                timeoutErrorCount = 0;

            }
        }

    }

    private void raiseTimeoutCloseErrorView(){
        if (globalListenerToFragment != null)
        {
            globalListenerToFragment.onBindErrorView(new CopyGlassErrorViewBinder()
                    .setContent("The connection is too slow to run the app properly")
                    .setTitle("Slow Connection")
                    .setButtonText("Close")
                    .setActionType(CopyGlassErrorViewBinderActions.EXIT));
        }
    }


    private void raiseTimeoutErrorView(){
        if (globalListenerToFragment != null)
        {
            globalListenerToFragment.onBindErrorView(new CopyGlassErrorViewBinder()
                    .setContent("We have detected connection issues which are slowing the app down.\nYou may continue or try again later\n")
                    .setTitle("Slow Connection")
                    .setButtonText("Ok, got it")
                    .setActionType(CopyGlassErrorViewBinderActions.RETURN_TO_VERIFY));
        }
    }
}
