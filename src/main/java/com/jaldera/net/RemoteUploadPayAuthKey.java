package com.jaldera.net;

import com.tencent.soter.wrapper.wrap_net.IWrapUploadKeyNet;

/**
 * Uploads the fingerprint auth key to the fingerprint server, with the password digest that
 * proves the user.
 */
public class RemoteUploadPayAuthKey extends RemoteBase<IWrapUploadKeyNet.UploadRequest, IWrapUploadKeyNet.UploadResult>
        implements IWrapUploadKeyNet {
    private final String pwdDigest;

    public RemoteUploadPayAuthKey(String pwdDigest) {
        this.pwdDigest = pwdDigest;
    }
}
