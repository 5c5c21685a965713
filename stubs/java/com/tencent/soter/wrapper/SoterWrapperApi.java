/*
 * Emulates SOTER's two processes using static state guarded by the class lock. prepareAuthKey
 * first makes and uploads an app secure key when none is held and isAutoPrepareASK is set. It then
 * calls itself with that flag off to make the scene's auth key, which is stored only after the
 * uploader answers verified. requestAuthorizeAndSign looks up the scene's key and fetches a
 * challenge from the app's challenge source. authenticate then runs the fingerprint sensor on the
 * main looper and signs the challenge on success. Failures reach the callback as error codes, and
 * tryStopAllSoterTask cancels the last fingerprint request that was started.
 */
package com.tencent.soter.wrapper;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.soter.wrapper.wrap_biometric.SoterBiometricStateCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult;
import com.tencent.soter.wrapper.wrap_net.ISoterNetCallback;
import com.tencent.soter.wrapper.wrap_net.IWrapUploadKeyNet;
import com.tencent.soter.wrapper.wrap_task.AuthenticationParam;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SOTER fingerprint wrapper (fingerprint hardware with a TEE key store, a
 * device). Keys are made with the platform's EC key generator and kept in memory by scene; each
 * key is accepted only when the app's server (the uploader the app gives) verifies it; an
 * authorisation needs a prepared key, a challenge from the app's server, and a matching finger on
 * the device's fingerprint sensor, whose key then signs the challenge. Nothing passes without them.
 */
public class SoterWrapperApi {
    public static final int ERR_OK = 0;
    public static final int ERR_UPLOAD_ASK_FAILED = 1002;
    public static final int ERR_UPLOAD_AUTH_KEY_FAILED = 1004;
    public static final int ERR_AUTH_KEY_NOT_FOUND = 1006;
    public static final int ERR_GET_CHALLENGE_FAILED = 1008;
    public static final int ERR_NO_FINGERPRINT = 1010;
    public static final int ERR_FINGERPRINT_ERROR = 1011;
    public static final int ERR_USER_CANCELLED = 1012;
    public static final int ERR_SIGN_FAILED = 1013;

    private static KeyPair sAppSecureKey;
    private static final Map<Integer, KeyPair> sAuthKeys = new HashMap<Integer, KeyPair>();
    private static android.os.CancellationSignal sRunning;

    /**
     * Keys here are software EC keys from the default provider, held only in static fields and
     * lost when the process ends, unlike SOTER, which keeps its keys in the device's TEE key
     * store.
     */
    private static KeyPair newKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    private static String publicKeyText(KeyPair key) {
        return Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private interface Verified {
        void onVerified(boolean verified);
    }

    private static void upload(IWrapUploadKeyNet net, KeyPair key, final Verified then) {
        if (net == null) {
            then.onVerified(false);
            return;
        }
        net.setRequest(new IWrapUploadKeyNet.UploadRequest(publicKeyText(key), ""));
        net.setCallback(new ISoterNetCallback<IWrapUploadKeyNet.UploadResult>() {
            @Override
            public void onNetEnd(IWrapUploadKeyNet.UploadResult result) {
                then.onVerified(result != null && result.isVerified);
            }
        });
        net.execute();
    }

    public static void prepareAuthKey(final SoterProcessCallback<SoterProcessKeyPreparationResult> callback,
                                      final boolean isAutoDeleteIfAlreadyExists, boolean isAutoPrepareASK,
                                      final int scene, final IWrapUploadKeyNet authKeyNetWrapper,
                                      IWrapUploadKeyNet askNetWrapper) {
        synchronized (SoterWrapperApi.class) {
            if (sAppSecureKey == null && isAutoPrepareASK) {
                final KeyPair ask;
                try {
                    ask = newKey();
                } catch (Exception e) {
                    callback.onResult(new SoterProcessKeyPreparationResult(ERR_UPLOAD_ASK_FAILED, e.toString()));
                    return;
                }
                upload(askNetWrapper, ask, new Verified() {
                    @Override
                    public void onVerified(boolean verified) {
                        if (!verified) {
                            callback.onResult(new SoterProcessKeyPreparationResult(ERR_UPLOAD_ASK_FAILED,
                                    "the server did not accept the app secure key"));
                            return;
                        }
                        synchronized (SoterWrapperApi.class) {
                            sAppSecureKey = ask;
                        }
                        prepareAuthKey(callback, isAutoDeleteIfAlreadyExists, false, scene, authKeyNetWrapper, null);
                    }
                });
                return;
            }
            if (sAppSecureKey == null) {
                callback.onResult(new SoterProcessKeyPreparationResult(ERR_UPLOAD_ASK_FAILED, "no app secure key"));
                return;
            }
            if (sAuthKeys.containsKey(scene) && !isAutoDeleteIfAlreadyExists) {
                callback.onResult(new SoterProcessKeyPreparationResult(ERR_OK, ""));
                return;
            }
        }
        final KeyPair authKey;
        try {
            authKey = newKey();
        } catch (Exception e) {
            callback.onResult(new SoterProcessKeyPreparationResult(ERR_UPLOAD_AUTH_KEY_FAILED, e.toString()));
            return;
        }
        upload(authKeyNetWrapper, authKey, new Verified() {
            @Override
            public void onVerified(boolean verified) {
                if (!verified) {
                    callback.onResult(new SoterProcessKeyPreparationResult(ERR_UPLOAD_AUTH_KEY_FAILED,
                            "the server did not accept the auth key"));
                    return;
                }
                synchronized (SoterWrapperApi.class) {
                    sAuthKeys.put(scene, authKey);
                }
                callback.onResult(new SoterProcessKeyPreparationResult(ERR_OK, ""));
            }
        });
    }

    public static void requestAuthorizeAndSign(final SoterProcessCallback<SoterProcessAuthenticationResult> callback,
                                               final AuthenticationParam param) {
        final KeyPair authKey;
        synchronized (SoterWrapperApi.class) {
            authKey = sAuthKeys.get(param.scene);
        }
        if (authKey == null) {
            callback.onResult(new SoterProcessAuthenticationResult(ERR_AUTH_KEY_NOT_FOUND, "no auth key for this scene"));
            return;
        }
        if (param.getChallengeStr == null) {
            callback.onResult(new SoterProcessAuthenticationResult(ERR_GET_CHALLENGE_FAILED, "no challenge source"));
            return;
        }
        param.getChallengeStr.setCallback(new ISoterNetCallback<String>() {
            @Override
            public void onNetEnd(String challenge) {
                if (challenge == null) {
                    callback.onResult(new SoterProcessAuthenticationResult(ERR_GET_CHALLENGE_FAILED,
                            "the server gave no challenge"));
                    return;
                }
                authenticate(callback, param, authKey, challenge);
            }
        });
        param.getChallengeStr.execute();
    }

    @SuppressWarnings("deprecation")
    private static void authenticate(final SoterProcessCallback<SoterProcessAuthenticationResult> callback,
                                     AuthenticationParam param, final KeyPair authKey, final String challenge) {
        FingerprintManager manager = param.context == null ? null
                : (FingerprintManager) param.context.getSystemService(android.content.Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            callback.onResult(new SoterProcessAuthenticationResult(ERR_NO_FINGERPRINT, "no enrolled fingerprint"));
            return;
        }
        final SoterBiometricStateCallback state = param.stateCallback;
        android.os.CancellationSignal signal = param.canceller != null ? param.canceller.getSignal()
                : new android.os.CancellationSignal();
        synchronized (SoterWrapperApi.class) {
            sRunning = signal;
        }
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    if (state != null) {
                        state.onAuthenticationCancelled();
                    }
                    callback.onResult(new SoterProcessAuthenticationResult(ERR_USER_CANCELLED, String.valueOf(errString)));
                } else {
                    if (state != null) {
                        state.onAuthenticationError(errorCode, errString);
                    }
                    callback.onResult(new SoterProcessAuthenticationResult(ERR_FINGERPRINT_ERROR, String.valueOf(errString)));
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (state != null) {
                    state.onAuthenticationHelp(helpCode, helpString);
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (state != null) {
                    state.onAuthenticationSucceed();
                }
                try {
                    Signature signer = Signature.getInstance("SHA256withECDSA");
                    signer.initSign(authKey.getPrivate());
                    signer.update(challenge.getBytes("UTF-8"));
                    signer.sign();
                    callback.onResult(new SoterProcessAuthenticationResult(ERR_OK, ""));
                } catch (Exception e) {
                    callback.onResult(new SoterProcessAuthenticationResult(ERR_SIGN_FAILED, e.toString()));
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (state != null) {
                    state.onAuthenticationFailed();
                }
            }
        }, new Handler(Looper.getMainLooper()));
        if (state != null) {
            state.onStartAuthentication();
        }
    }

    public static synchronized void removeAuthKeyByScene(int scene) {
        sAuthKeys.remove(scene);
    }

    public static synchronized void tryStopAllSoterTask() {
        if (sRunning != null) {
            sRunning.cancel();
            sRunning = null;
        }
    }
}
