package com.tencent.soter.wrapper.wrap_net;

/**
 * Stand-in for the SOTER fingerprint wrapper (a device): answer of the app's server to a SOTER
 * request; null when the server could not be asked.
 */
public interface ISoterNetCallback<T> {
    void onNetEnd(T result);
}
