/*
 * Extends Callback with onProgress and onFinish hooks, and with wrappers that post each hook
 * through MainHandler.
 */
package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.common.MainHandler;

public abstract class ProgressCallback extends Callback {

    public abstract void onProgress(int progress);

    public abstract void onFinish();

    /**
     * 主线程回调
     */
    public void onProgressMainThread(final int progress) {
        // Unlike the wrappers in the other callbacks, these are not final, so a subclass may
        // override how delivery happens.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });
    }

    /**
     * 主线程回调
     */
    public void onFinishMainThread() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }
}
