package com.tencent.soter.wrapper.wrap_net;

/**
 * Stand-in for the SOTER fingerprint wrapper (a device): sends the signed challenge to the app's
 * server, which answers whether it verified.
 */
public interface IWrapUploadSignature extends ISoterNetBusiness<String, Boolean> {
}
