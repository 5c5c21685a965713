package com.garsadex.sdk.entry;

import android.java.com.sangfor.sdk.utils.SPUtil;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Asks the server at an input address which kind of gateway it is (VPN or SDP) and keeps the
 * last answer. The gateway cannot be reached from this machine: every selection ends in the
 * callback with the "gateway unreachable" message and no server info.
 */
public class SFServerSelector {
    private static final String TAG = "SFServerSelector";
    private static final String SP_LAST_SERVER_TYPE = "SP_LAST_SERVER_TYPE";

    public interface Callback {
        void onResult(SFBaseMessage baseMessage, ServerInfo serverInfo);
    }

    private final String inputUrl;
    private Callback callback;
    private boolean cancelled;

    private SFServerSelector(String inputUrl, Callback callback) {
        this.inputUrl = inputUrl;
        this.callback = callback;
    }

    public static SFServerSelector create(String inputUrl, Callback callback) {
        return new SFServerSelector(inputUrl, callback);
    }

    public static SFSDKType getLastServerType() {
        Object value = SPUtil.get(SP_LAST_SERVER_TYPE, SFSDKType.SDK_TYPE_UNKNOWN.name());
        try {
            return SFSDKType.valueOf(String.valueOf(value));
        } catch (IllegalArgumentException e) {
            return SFSDKType.SDK_TYPE_UNKNOWN;
        }
    }

    public static void setLastServerType(SFSDKType type) {
        SPUtil.put(SP_LAST_SERVER_TYPE, type.name());
    }

    /**
     * @param timeoutSeconds how long to wait for the server's answer
     */
    public void execute(int timeoutSeconds) {
        Callback cb;
        synchronized (this) {
            if (cancelled || callback == null) {
                return;
            }
            cb = callback;
        }
        SFLogN.info(TAG, "select server: " + inputUrl + ", timeout " + timeoutSeconds + "s");
        cb.onResult(SFSecuritySDK.unreachable(inputUrl), null);
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    public synchronized void destoryInstance() {
        callback = null;
    }
}
