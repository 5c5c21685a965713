/*
 * Gives ILifecycleEventListener a base whose seven activity callbacks all have empty bodies, so a
 * subclass overrides only the ones it reacts to and inherits no-ops for the rest.
 */
package com.nj.wellsign.sdk.verticalScreen.hq.manager.event;

import android.app.Activity;
import android.os.Bundle;

import com.nj.wellsign.young.verticalScreen.hq.manager.event.ILifecycleEventListener;

/**
 * An ILifecycleEventListener that ignores every event; listeners override the ones they need.
 */
public class LifecycleEventListener implements ILifecycleEventListener {
    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity act) {
    }

    @Override
    public void onPause(Activity act) {
    }

    @Override
    public void onResume(Activity act) {
    }

    @Override
    public void onStop(Activity act) {
    }

    @Override
    public void onDestroy(Activity act) {
    }

    /**
     * The bundle is left untouched here, so nothing extra is saved unless a subclass writes into
     * it.
     */
    @Override
    public void onSaveInstanceState(Activity act, Bundle bundle) {
    }
}
