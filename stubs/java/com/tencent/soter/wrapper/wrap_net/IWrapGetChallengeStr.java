package com.tencent.soter.wrapper.wrap_net;

/**
 * Stand-in for the SOTER fingerprint wrapper (a device): asks the app's server for the challenge
 * that the fingerprint-unlocked key signs.
 */
public interface IWrapGetChallengeStr extends ISoterNetBusiness<String, String> {
}
