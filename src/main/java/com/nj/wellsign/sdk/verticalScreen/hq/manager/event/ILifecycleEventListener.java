package com.nj.wellsign.sdk.verticalScreen.hq.manager.event;

import android.app.Activity;
import android.os.Bundle;

/**
 * Told of the lifecycle of the activity that shows a document.
 */
public interface ILifecycleEventListener {
    void onCreate(Activity act, Bundle savedInstanceState);

    void onStart(Activity act);

    void onPause(Activity act);

    void onResume(Activity act);

    void onStop(Activity act);

    void onDestroy(Activity act);
}
