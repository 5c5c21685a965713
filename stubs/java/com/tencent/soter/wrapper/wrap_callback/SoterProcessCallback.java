package com.tencent.soter.wrapper.wrap_callback;

/**
 * Stand-in for the SOTER fingerprint wrapper (fingerprint hardware with a TEE key store, a
 * device): callback of a SOTER process.
 */
public interface SoterProcessCallback<T> {
    void onResult(T result);
}
