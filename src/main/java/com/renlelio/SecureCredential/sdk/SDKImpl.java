package com.renlelio.SecureCredential.sdk;

import android.content.Context;

import com.alderel.sm2utils.JSm2Utils;
import com.renlelio.SecureCredential.bean.ResultVo;

/**
 * Client of the secure credential (co-signing) service: SM2/RSA keys are split between this
 * device and the service, so making keys, signing, decrypting and keeping certificates all go
 * through the service. The service is not part of this program and cannot be reached: initSDK
 * answers ERROR_SERVER_UNREACHABLE and every key operation after it ERROR_NOT_INITIALIZED (null
 * where bytes are asked for). Checking a signature against a certificate needs no service and is
 * done here (SM3withSM2).
 */
public class SDKImpl {
    public static final int ERROR_SERVER_UNREACHABLE = -2113601001;
    public static final int ERROR_NOT_INITIALIZED = -2113601002;
    public static final int ERROR_VERIFY_FAILED = -2113601525;
    private static SDKImpl sInstance;
    private int lastErrorCode;

    public static synchronized SDKImpl getIntence(Context context) {
        if (sInstance == null) {
            sInstance = new SDKImpl();
        }
        return sInstance;
    }

    private synchronized ResultVo fail(int code, String msg) {
        lastErrorCode = code;
        return new ResultVo(code, msg);
    }

    private ResultVo notInitialized() {
        return fail(ERROR_NOT_INITIALIZED, "secure credential service not initialized");
    }

    public synchronized int getLastErrorCode() {
        return lastErrorCode;
    }

    public ResultVo initSDK(String appId, boolean hasSeControl, String cmstraCID, int serverIP) {
        return fail(ERROR_SERVER_UNREACHABLE, "secure credential service unreachable");
    }

    public ResultVo checkPin(String pin, String containerId) {
        return notInitialized();
    }

    public ResultVo generateKeyPair(String appId, int algorithm, String certDN, String deviceId, String reserved) {
        return notInitialized();
    }

    public byte[] signature(int algorithm, byte[] data, String containerId, String pin) {
        notInitialized();
        return null;
    }

    public int importCertInfo_SH(String appId, int algorithm, String deviceId, String containerId, String signCert,
                                 String encCert, String signCertTag, String encCertTag, int certType) {
        return notInitialized().getResultCode();
    }

    public String getCert(String appId, int certType, String containerId) {
        notInitialized();
        return null;
    }

    public ResultVo getContainerIdList(String appId, String deviceId) {
        return notInitialized();
    }

    public byte[] asyEncrypt(int algorithm, String cert, byte[] data) {
        notInitialized();
        return null;
    }

    public byte[] asyDecrypt(int algorithm, byte[] cipher, String pin, String containerId) {
        notInitialized();
        return null;
    }

    public byte[] symEncrypt(int algorithm, byte[] data, byte[] key) {
        notInitialized();
        return null;
    }

    public byte[] symDecrypt(int algorithm, byte[] cipher, byte[] key) {
        notInitialized();
        return null;
    }

    public ResultVo modPin(String oldPin, String newPin, String containerId, int pinType) {
        return notInitialized();
    }

    public int UnLockPin(String unlockData) {
        return notInitialized().getResultCode();
    }

    public int delCertByCId(String appId, String containerId) {
        return notInitialized().getResultCode();
    }

    /**
     * @return 0 when the (DER) signature of the data verifies with the Base64 certificate's key
     */
    public int verifySignature(int algorithm, String cert, byte[] data, byte[] signature) {
        if (JSm2Utils.verifySm2SignByCert(data, signature, cert)) {
            return 0;
        }
        return fail(ERROR_VERIFY_FAILED, "signature does not verify").getResultCode();
    }
}
