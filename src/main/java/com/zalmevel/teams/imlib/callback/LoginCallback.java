/*
 * ResultCallback for a User that adds a required onLoginWarning hook, plus a final wrapper that
 * posts that hook through MainHandler.
 */
package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.common.MainHandler;
import com.zalmevel.teams.domain.BeForceLogoutInfo;
import com.zalmevel.teams.imlib.module.User;

public abstract class LoginCallback extends ResultCallback<User> {

    public abstract void onLoginWarning(BeForceLogoutInfo info);

    /**
     * 主线程回调
     */
    public final void onLoginWarningMainThread(final BeForceLogoutInfo info) {
        // info is final so the anonymous Runnable can capture it.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoginWarning(info);
            }
        });
    }
}
