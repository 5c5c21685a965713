package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFOnlineState;

/**
 * The online state of the tunnel. Nothing goes online without a gateway, so it stays offline.
 */
public class SFOnlineEntry {
    private SFOnlineState state = SFOnlineState.ONLINE_STATE_OFFLINE;

    public synchronized SFOnlineState queryState() {
        return state;
    }

    public synchronized void setState(SFOnlineState state) {
        this.state = state;
    }
}
