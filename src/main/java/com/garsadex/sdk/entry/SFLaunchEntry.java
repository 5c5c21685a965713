package com.garsadex.sdk.entry;

/**
 * Hands app launches that the gateway asks for to the listener the app set.
 */
public class SFLaunchEntry {
    public interface SFAppLaunchListener {
        void onAppLaunched(SFLaunchInfo launchInfo);
    }

    private SFAppLaunchListener appLaunchListener;

    public synchronized void setAppLaunchListener(SFAppLaunchListener listener) {
        appLaunchListener = listener;
    }

    public synchronized boolean dispatchLaunch(SFLaunchInfo launchInfo) {
        if (appLaunchListener == null) {
            return false;
        }
        appLaunchListener.onAppLaunched(launchInfo);
        return true;
    }
}
