package com.tencent.soter.wrapper.wrap_biometric;

/**
 * Stand-in for the SOTER fingerprint wrapper (a device): states of the fingerprint sensor.
 */
public interface SoterBiometricStateCallback {
    void onStartAuthentication();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationSucceed();

    void onAuthenticationFailed();

    void onAuthenticationCancelled();

    void onAuthenticationError(int errCode, CharSequence errInfo);
}
