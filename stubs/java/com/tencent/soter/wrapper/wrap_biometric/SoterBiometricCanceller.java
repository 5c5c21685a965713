package com.tencent.soter.wrapper.wrap_biometric;

import android.os.CancellationSignal;

/**
 * Stand-in for the SOTER fingerprint wrapper (a device): stops a running fingerprint request.
 */
public class SoterBiometricCanceller {
    private final CancellationSignal signal = new CancellationSignal();

    public CancellationSignal getSignal() {
        return signal;
    }

    public void asyncCancelBiometricAuthentication() {
        signal.cancel();
    }
}
