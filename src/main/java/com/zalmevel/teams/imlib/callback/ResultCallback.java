/*
 * Base for single-result callbacks: a subclass implements onSuccess and onError, and callers may
 * use the final wrappers, which pass the call to MainHandler.post inside a Runnable.
 */
package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.common.MainHandler;
import com.zalmevel.teams.imlib.module.ErrorMsg;

public abstract class ResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorMsg error);

    /**
     * 主线程回调
     */
    public final void onSuccessMainThread(final T result) {
        // The hook runs only when MainHandler runs this Runnable, not within this method.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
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
                onError(error);
            }
        });
    }
}
