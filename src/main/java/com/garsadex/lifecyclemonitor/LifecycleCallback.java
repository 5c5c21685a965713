/*
 * Turns a running count of started activities into two events for the listener. Only start and
 * stop change the count; the other callbacks do nothing.
 */
package com.garsadex.lifecyclemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities and tells the listener when the first one starts (foreground)
 * and when the last one stops (background).
 */
public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private final Foreground.Listener listener;
    private int started;

    public LifecycleCallback(Foreground.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Compares the old value, so only the start that takes the count from 0 to 1 reports
        // foreground.
        if (started++ == 0) {
            listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop at count 0 is ignored instead of taking the count below zero; only the stop that
        // takes it from 1 to 0 reports background.
        if (started > 0 && --started == 0) {
            listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
