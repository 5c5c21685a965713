package com.tencent.soter.wrapper.wrap_net;

/**
 * Stand-in for the SOTER fingerprint wrapper (a device): uploads a public key (the app secure
 * key or an auth key) to the app's server, which answers whether it accepted it.
 */
public interface IWrapUploadKeyNet extends ISoterNetBusiness<IWrapUploadKeyNet.UploadRequest, IWrapUploadKeyNet.UploadResult> {
    class UploadRequest {
        public final String keyJson;
        public final String keySignature;

        public UploadRequest(String keyJson, String keySignature) {
            this.keyJson = keyJson;
            this.keySignature = keySignature;
        }
    }

    class UploadResult {
        public final boolean isVerified;

        public UploadResult(boolean isVerified) {
            this.isVerified = isVerified;
        }
    }
}
