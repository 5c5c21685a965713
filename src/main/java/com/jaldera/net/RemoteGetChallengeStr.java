package com.jaldera.net;

import com.tencent.soter.wrapper.wrap_net.IWrapGetChallengeStr;

/**
 * Asks the fingerprint server for a challenge to sign.
 */
public class RemoteGetChallengeStr extends RemoteBase<String, String> implements IWrapGetChallengeStr {
}
