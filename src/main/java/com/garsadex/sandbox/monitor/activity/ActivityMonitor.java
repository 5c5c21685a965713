package com.garsadex.sandbox.monitor.activity;

import android.app.Application;

import com.garsadex.sandbox.SandboxManager;

/**
 * Watches the activities of the sandboxed app: the callbacks added here get every activity's
 * lifecycle calls.
 */
public class ActivityMonitor {
    private static ActivityMonitor sInstance;

    public static synchronized ActivityMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityMonitor();
        }
        return sInstance;
    }

    public void addCallback(Application.ActivityLifecycleCallbacks callback) {
        ((Application) SandboxManager.getContext()).registerActivityLifecycleCallbacks(callback);
    }
}
