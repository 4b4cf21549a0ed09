package com.melriro.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities and tells listeners when the last started activity stops (the app
 * went to the background) and when an activity starts again. An activity started before get() is
 * not seen until it stops, so the app counts as in the foreground at first.
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    private static BackgroundManager instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Activity> startedActivities = new HashSet<>();
    private boolean inBackground = false;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static BackgroundManager get(Application application) {
        if (instance == null) {
            instance = new BackgroundManager();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Valid only after get(Application).
     */
    public static BackgroundManager getInstance() {
        return instance;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        if (inBackground) {
            inBackground = false;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        // A rotation stops the old activity just before its new instance starts.
        if (startedActivities.isEmpty() && !inBackground && !activity.isChangingConfigurations()) {
            inBackground = true;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
