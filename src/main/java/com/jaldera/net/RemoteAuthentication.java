package com.jaldera.net;

import com.tencent.soter.wrapper.wrap_net.ISoterNetCallback;
import com.tencent.soter.wrapper.wrap_net.IWrapUploadSignature;

/**
 * Sends a fingerprint signature, or a password, to the fingerprint server to authenticate.
 */
public class RemoteAuthentication extends RemoteBase<String, Boolean> implements IWrapUploadSignature {

    public interface IOnNormalPaymentCallback {
        void onPayEnd(boolean isSuccess);
    }

    public RemoteAuthentication() {
    }

    /**
     * Authenticates with the password instead of a signature; the callback hears whether the
     * server accepted it.
     */
    public RemoteAuthentication(String password, final IOnNormalPaymentCallback callback) {
        setRequest(password);
        setCallback(new ISoterNetCallback<Boolean>() {
            @Override
            public void onNetEnd(Boolean result) {
                if (callback != null) {
                    callback.onPayEnd(result != null && result);
                }
            }
        });
    }
}
