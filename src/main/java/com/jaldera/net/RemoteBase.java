package com.jaldera.net;

import android.util.Log;

import com.tencent.soter.wrapper.wrap_net.ISoterNetBusiness;
import com.tencent.soter.wrapper.wrap_net.ISoterNetCallback;

/**
 * A request of the fingerprint process to the fingerprint (SOTER) server. That server is not part
 * of this program and cannot be reached from it: every request ends with no answer (null), the
 * path for an unreachable server.
 */
abstract class RemoteBase<Req, Res> implements ISoterNetBusiness<Req, Res> {
    private static final String TAG = "Soter.Remote";
    protected Req request;
    private ISoterNetCallback<Res> callback;

    @Override
    public void setRequest(Req request) {
        this.request = request;
    }

    @Override
    public void setCallback(ISoterNetCallback<Res> callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        Log.w(TAG, getClass().getSimpleName() + ": fingerprint server unreachable");
        if (callback != null) {
            callback.onNetEnd(null);
        }
    }
}
