/*
 * Listens to the lifecycle steps of an activity, each method given the activity concerned;
 * onCreate and onSaveInstanceState also receive its state bundle.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.event;

import android.app.Activity;
import android.os.Bundle;

public interface ILifecycleEventListener {
    void onCreate(Activity act, Bundle savedInstanceState);

    void onStart(Activity act);

    void onPause(Activity act);

    void onResume(Activity act);

    void onStop(Activity act);

    void onDestroy(Activity act);

    void onSaveInstanceState(Activity act, Bundle bundle);
}
