/*
 * Callback for paged results, either a list with a hasMore flag or an ErrorMsg. The final
 * MainThread variants wrap each call in a Runnable for MainHandler.post.
 */
package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.common.MainHandler;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.List;

public abstract class PageResultCallback<T> {
    public abstract void onSuccess(List<T> results, boolean hasMore);

    public abstract void onError(ErrorMsg errorMsg);

    /**
     * 主线程回调
     */
    public final void onSuccessMainThread(final List<T> results, final boolean hasMore) {
        // The list is passed by reference, so changes made to it before the Runnable runs are seen
        // by onSuccess.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(results, hasMore);
            }
        });
    }

    /**
     * 主线程回调
     */
    public final void onErrorMainThread(final ErrorMsg errorMsg) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(errorMsg);
            }
        });
    }
}
