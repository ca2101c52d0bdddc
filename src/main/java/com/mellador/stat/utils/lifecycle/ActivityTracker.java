/*
 * Tracks the class name of the resumed activity through application lifecycle callbacks. The name
 * is kept in static state, so any code can read it without holding a reference. register installs
 * one tracker per Application and resets the name whenever the Application changes.
 */
package com.mellador.stat.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录当前处于前台（resumed）的 Activity，每个 Application 只注册一次。
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static Application registered;
    /**
     * volatile because the lifecycle callbacks write this field on the main thread, while readers
     * may run on other threads.
     */
    private static volatile String currentActivityName = "";

    public static synchronized void register(Application application) {
        // Compared by reference: calling again with the same Application adds no second callback,
        // while a different Application gets its own tracker.
        if (registered == application) {
            return;
        }
        registered = application;
        currentActivityName = "";
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * @return 前台 Activity 的类名，没有时返回空字符串
     */
    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The name is cleared only when the paused activity is the one recorded, so a late pause
        // of A after B has resumed keeps B. Matching is by class name, so two instances of the
        // same class cannot be told apart.
        if (activity.getClass().getName().equals(currentActivityName)) {
            currentActivityName = "";
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
