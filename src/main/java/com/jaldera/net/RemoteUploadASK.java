package com.jaldera.net;

import com.tencent.soter.wrapper.wrap_net.IWrapUploadKeyNet;

/**
 * Uploads the app secure key to the fingerprint server.
 */
public class RemoteUploadASK extends RemoteBase<IWrapUploadKeyNet.UploadRequest, IWrapUploadKeyNet.UploadResult>
        implements IWrapUploadKeyNet {
}
