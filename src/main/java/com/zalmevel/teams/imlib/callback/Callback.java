/*
 * Abstract answer of an async call with no result value; the two final methods post the matching
 * abstract handler through MainHandler, so code on any thread can have it run on the main thread.
 */
package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.common.MainHandler;
import com.zalmevel.teams.imlib.module.ErrorMsg;

/**
 * Base for async calls that answer only success or failure.
 */
public abstract class Callback {
    public abstract void onSuccess();

    public abstract void onError(ErrorMsg error);

    /**
     * 主线程回调
     */
    public final void onSuccessMainThread() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess();
            }
        });
    }

    /**
     * 主线程回调
     */
    public final void onErrorMainThread(final ErrorMsg error) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error is captured by the anonymous Runnable, which is why the parameter is
                // declared final.
                onError(error);
            }
        });
    }
}
