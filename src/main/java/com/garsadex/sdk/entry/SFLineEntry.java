package com.garsadex.sdk.entry;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.base.SFLineResultListener;

/**
 * Line selection: picks the gateway line to use for an address. The gateway cannot be reached
 * from this machine, so selection fails through the line listener.
 */
public class SFLineEntry {
    private final SFSecuritySDK sdk;

    public SFLineEntry(SFSecuritySDK sdk) {
        this.sdk = sdk;
    }

    public void startSelectLine(String inputUrl) {
        SFLineResultListener listener = sdk.getLineResultListener();
        if (listener != null) {
            listener.onSelectLineFailed(SFSecuritySDK.unreachable(inputUrl));
        }
    }

    /**
     * Selection ends as soon as it starts, so there is nothing running to stop.
     */
    public void cancel() {
    }
}
