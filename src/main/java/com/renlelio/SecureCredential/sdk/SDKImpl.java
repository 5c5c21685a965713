/*
 * A single SDKImpl, made by getIntence, fronts one CredentialService. initSDK builds and checks a
 * new service and stores it only on full success. Each operation that needs the service tests that
 * field, delegates to it, and records the outcome in lastErrorCode through fail, result or bytes.
 * Methods returning bytes or strings report failure as null, so callers read getLastErrorCode for
 * the reason.
 */
package com.renlelio.SecureCredential.sdk;

import android.content.Context;

import com.alderel.sm2utils.JSm2Utils;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.service.CredentialService;
import com.renlelio.SecureCredential.service.CredentialStore;

import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/**
 * Client of the secure credential (co-signing) service, on CredentialService: initSDK starts the
 * crypto core and asks the service for the app's and the device's status; only then are keys made
 * and used (before it, every key operation answers ERROR_NOT_INITIALIZED, null where bytes are
 * asked for). The service is not part of this program: its address (CredentialService.serverUrl)
 * is not configured, so initSDK answers ERROR_SERVER_UNREACHABLE, or the SDK's own code where the
 * device gives no crypto device id. Checking a signature against a certificate and SM4 with a
 * given key need no service.
 */
public class SDKImpl {
    /**
     * Set when the status request got no answer or an HTTP error; the actual transport code is not
     * kept.
     */
    public static final int ERROR_SERVER_UNREACHABLE = -2113601001;
    public static final int ERROR_NOT_INITIALIZED = -2113601002;
    public static final int ERROR_VERIFY_FAILED = -2113601525;
    /** The app the SDK was initialised for; its records to the service carry it. */
    public static String APPID = "";
    /**
     * Created once; the Context given on later calls is ignored.
     */
    private static SDKImpl sInstance;
    private final Context context;
    private CredentialService service;
    /**
     * Outcome code of the most recent operation; it is read and written under the instance lock.
     */
    private int lastErrorCode;

    private SDKImpl(Context context) {
        this.context = context;
    }

    public static synchronized SDKImpl getIntence(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so an Activity passed here
            // is not held for the life of the process.
            sInstance = new SDKImpl(context.getApplicationContext());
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

    /**
     * A null ResultVo from the service becomes -2 "failed"; otherwise the ResultVo's own code
     * becomes the last error code.
     */
    private synchronized ResultVo result(ResultVo vo) {
        if (vo == null) {
            return fail(-2, "failed");
        }
        lastErrorCode = vo.getResultCode();
        return vo;
    }

    /**
     * For calls that return data: null means failure and takes its code from the service's last
     * result code, while anything else sets 0. Callers must check service first, since a null
     * value reads service.
     */
    private synchronized <T> T bytes(T value) {
        lastErrorCode = value == null ? service.getLastResultCode() : 0;
        return value;
    }

    public synchronized int getLastErrorCode() {
        return lastErrorCode;
    }

    public synchronized ResultVo initSDK(String appId, boolean hasSeControl, String cmstraCID, int serverIP) {
        // Set before any check, so it keeps this appId even when initialisation fails.
        APPID = appId;
        // A fresh service is built per call and replaces the field only after every check passes,
        // so a failed re-initialisation leaves an earlier working service in place.
        CredentialService s = new CredentialService(context);
        s.setConfig(appId, CredentialService.serverUrl, CredentialService.timeout, CredentialService.testAppFlag);
        int init = s.initComponent(appId);
        // -24, the code ResultUtil gives for a core already started, is let through, so a second
        // initSDK still goes on to the status sync.
        if (init != 0 && init != -24) {
            return fail(init, "crypto core not started");
        }
        HttpRes res = s.securityPolicySync(appId, CredentialService.testAppFlag, cmstraCID);
        // A null HttpRes means no request went out; the service's last result code gives the
        // reason.
        if (res == null) {
            return fail(s.getLastResultCode(), "no crypto device id on this device");
        }
        if (res.getErrorCode() != 0) {
            return fail(ERROR_SERVER_UNREACHABLE, "secure credential service unreachable");
        }
        // The exchange worked but the service recorded a non-zero result; its business description
        // becomes the message.
        if (s.getLastResultCode() != 0) {
            return fail(s.getLastResultCode(), res.getBody().getBusinessDesc());
        }
        service = s;
        ResultVo vo = new ResultVo(0, res.getBody().getBusinessDesc());
        vo.setCipherDeviceId(res.getBody().getCipherEquipmentId());
        return result(vo);
    }

    public ResultVo checkPin(String pin, String containerId) {
        return service == null ? notInitialized() : result(service.checkPin(pin, containerId));
    }

    public ResultVo generateKeyPair(String appId, int algorithm, String pin, String caFlag, String containerId) {
        return service == null ? notInitialized()
                : result(service.generateKeyPair(appId, algorithm, pin, caFlag, containerId));
    }

    /**
     * signData takes the PIN before the container id, the reverse of this method's parameters.
     */
    public byte[] signature(int algorithm, byte[] data, String containerId, String pin) {
        if (service == null) {
            notInitialized();
            return null;
        }
        return bytes(service.signData(algorithm, data, pin, containerId));
    }

    /**
     * Keeps the container's certificates (Base64) under their tags for this device.
     */
    public synchronized int importCertInfo_SH(String appId, int algorithm, String deviceId, String containerId, String signCert,
                                 String encCert, String signCertTag, String encCertTag, int certType) {
        if (service == null) {
            return notInitialized().getResultCode();
        }
        // The tag is derived from appId, deviceId and containerId, and signCert is stored as
        // given.
        CredentialStore.saveCert(context, signCert, CredentialService.buildSigCertTag(appId, deviceId, containerId));
        // Without an encryption certificate nothing is written, so one stored earlier under that
        // tag stays.
        if (encCert != null && encCert.length() > 0) {
            CredentialStore.saveCert(context, encCert, CredentialService.buildEncryptCertTag(appId, deviceId, containerId));
        }
        return lastErrorCode = 0;
    }

    public String getCert(String appId, int certType, String containerId) {
        if (service == null) {
            notInitialized();
            return null;
        }
        byte[] cert = bytes(service.getCertificate(appId, certType, containerId));
        return cert == null ? null : new String(cert);
    }

    public ResultVo getContainerIdList(String appId, String deviceId) {
        return service == null ? notInitialized() : result(service.getContainerIds(appId, deviceId));
    }

    public byte[] asyEncrypt(int algorithm, String cert, byte[] data) {
        if (service == null) {
            notInitialized();
            return null;
        }
        return bytes(service.asymmetricEncrypt(algorithm, data, cert.getBytes(), ""));
    }

    public byte[] asyDecrypt(int algorithm, byte[] cipher, String pin, String containerId) {
        if (service == null) {
            notInitialized();
            return null;
        }
        return bytes(service.asymmetricDecrypt(algorithm, cipher, pin, containerId));
    }

    /**
     * Needs no service; it is synchronized because it writes lastErrorCode. Any exception, such as
     * a key that is not 16 bytes or bad padding on decryption, gives -2 and null.
     */
    private synchronized byte[] sm4(boolean encrypt, byte[] data, byte[] key) {
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            cipher.init(encrypt, new KeyParameter(key));
            // getOutputSize gives an upper bound. Encrypting 20 bytes allocates 32, which is two
            // blocks after padding. Decrypting those 32 bytes also allocates 32, but doFinal
            // strips the padding so n ends at 20, and copyOf trims the output to that.
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            n += cipher.doFinal(out, n);
            lastErrorCode = 0;
            return Arrays.copyOf(out, n);
        } catch (Exception e) {
            fail(-2, "SM4 failed");
            return null;
        }
    }

    /**
     * SM4 (ECB, PKCS#7 padding) with the given 16-byte key.
     */
    public byte[] symEncrypt(int algorithm, byte[] data, byte[] key) {
        return sm4(true, data, key);
    }

    public byte[] symDecrypt(int algorithm, byte[] cipher, byte[] key) {
        return sm4(false, cipher, key);
    }

    public ResultVo modPin(String oldPin, String newPin, String containerId, int pinType) {
        // The PIN is changed for APPID, which is the app set by the last initSDK call.
        return service == null ? notInitialized() : result(service.modifyPin(APPID, oldPin, newPin));
    }

    public synchronized int UnLockPin(String unlockData) {
        return service == null ? notInitialized().getResultCode() : (lastErrorCode = service.unlockPin(unlockData));
    }

    public synchronized int delCertByCId(String appId, String containerId) {
        return service == null ? notInitialized().getResultCode()
                : (lastErrorCode = service.deleteContainer(appId, containerId));
    }

    /**
     * @return 0 when the (DER) signature of the data verifies with the Base64 certificate's key
     */
    public int verifySignature(int algorithm, String cert, byte[] data, byte[] signature) {
        // Works without initSDK; a success returns 0 without writing lastErrorCode.
        if (JSm2Utils.verifySm2SignByCert(data, signature, cert)) {
            return 0;
        }
        return fail(ERROR_VERIFY_FAILED, "signature does not verify").getResultCode();
    }
}
