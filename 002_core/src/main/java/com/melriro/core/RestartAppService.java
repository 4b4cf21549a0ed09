/*
 * Singleton that tears down SDK state when the host activity must restart. It logs the restart
 * with an optional reason. Given a non-null activity, it then tracks an event, resets the
 * orchestrator, pauses sound, closes the SDK and points Preferences at the base context. Last, it
 * reports SDK failure to the activity when that activity is an ISdkListener.
 */
package com.melriro.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.ActivityDestroyLogglyException;

public class RestartAppService {

    private static final String TAG = RestartAppService.class.getSimpleName();

    private static RestartAppService mInstance = null;

    public static RestartAppService getInstance() {
        if (mInstance == null) {
            mInstance = new RestartAppService();
        }

        return mInstance;
    }

    public void restartApp(Activity mainActivity, @Nullable String reason) {

        // suffix for the log messages
        reason = TextUtils.isEmpty(reason) ? "" : " (because " + reason + ")";

        // Logged before the null check, so the restart attempt is recorded even when no activity
        // is given.
        Logger.w(TAG, "restartApp" + reason, new ActivityDestroyLogglyException(new Throwable("Restarting activity after was probably destroyed by OS" + reason)));

        if (mainActivity == null) {
            Logger.w(TAG, "restartApp received null activity object, nothing to do");
            return;
        }

        Context appContext = mainActivity.getBaseContext();

        // best-effort cleanup: any failure is logged instead of propagated
        try {

            // One try covers every step, so a throw skips the rest; a failing reset, for example,
            // also skips the sound pause and the SDK close.
            MixPanelBuilder mixPanelBuilder = MixPanelBuilder.getInstance(appContext);
            mixPanelBuilder.trackEvent("act mobile onRestartApplication", "onRestartApplication", MixpanelEvent.act, MixpanelCategory.critical);

            Orchestrator2.getInstance().setAppInBackground(true);

            // stop all the action tasks+services
            Orchestrator2.getInstance().reset();

            SoundManager.get().pause();

            if (mainActivity instanceof IApplication) {
                ((IApplication)mainActivity).restartWeb();
            }

            GlassesonSDK.get().close();

            Preferences.getInstance().setContext(appContext);
        } catch (Throwable t) {
            Logger.e(TAG, "restartApp sdk operations error", t);
        }

        // Runs even when the cleanup above failed, and its own exceptions are caught so they
        // cannot leave restartApp.
        if (mainActivity instanceof ISdkListener) {
            try {
                ((ISdkListener) mainActivity).onSdkFailure();
            } catch (Throwable t) {
                Logger.e(TAG, "restartApp listener threw exception", t);
            }
        }
    }

}
