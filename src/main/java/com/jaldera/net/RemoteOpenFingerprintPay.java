package com.jaldera.net;

import com.tencent.soter.wrapper.wrap_net.IWrapUploadSignature;

/**
 * Sends the signature that turns fingerprint use on, with the password digest.
 */
public class RemoteOpenFingerprintPay extends RemoteBase<String, Boolean> implements IWrapUploadSignature {
    private final String pwdDigest;

    public RemoteOpenFingerprintPay(String pwdDigest) {
        this.pwdDigest = pwdDigest;
    }
}
