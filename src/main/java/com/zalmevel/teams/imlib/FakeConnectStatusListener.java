/*
 * A connection status listener whose callbacks all do nothing, for places that need a listener but
 * no reaction.
 */
package com.zalmevel.teams.imlib;

import android.os.IBinder;

import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;

public class FakeConnectStatusListener implements IConnectionStatusListener {

    @Override
    public void onBeKickOutTeam() {

    }

    @Override
    public IBinder asBinder() {
        // Not backed by a Binder, so there is no binder object to hand out.
        return null;
    }

    @Override
    public void onChanged(int code) {

    }

    @Override
    public void onKicked(BeForceLogoutObject logoutObject) {

    }
}
