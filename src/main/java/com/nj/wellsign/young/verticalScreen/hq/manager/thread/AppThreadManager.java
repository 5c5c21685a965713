package com.nj.wellsign.young.verticalScreen.hq.manager.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The program's threads: the handler of the main thread.
 */
public class AppThreadManager {
    private Handler mMainThreadHandler;

    public Handler getMainThreadHandler() {
        if (mMainThreadHandler == null) {
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mMainThreadHandler;
    }
}
