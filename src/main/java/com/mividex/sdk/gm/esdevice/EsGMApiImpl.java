/*
 * Exposes the device interface as one process-wide object that wraps a native device object
 * created through JNI. Every method follows the same path. It rejects null or empty arguments with
 * 0x0A000006, returns 0x0A000005 when the shared native handle is 0, forwards the arguments plus
 * that handle to a static `IEsDeviceAPIJNI` call, logs the result code in hex and returns it
 * unchanged. Out-values come back through one-element arrays that are copied into caller-supplied
 * `EsType` holders or beans. Handles produced by the open, create, init and key methods
 * (application, container, key, hash, cipher, MAC) are only meaningful when passed back into later
 * methods of this class.
 */
package com.mividex.sdk.gm.esdevice;

import android.text.TextUtils;
import android.util.Log;

import com.mividex.driver.util.BytesUtil;
import com.mividex.sdk.gm.EsType;
import com.mividex.sdk.gm.IEsDeviceAPIJNI;
import com.mividex.sdk.gm.IEsGmApi;
import com.mividex.sdk.gm.beans.BlockCipherParam;
import com.mividex.sdk.gm.beans.DevInfo;
import com.mividex.sdk.gm.beans.EccCipherBlob;
import com.mividex.sdk.gm.beans.EccPublicKeyBlob;
import com.mividex.sdk.gm.beans.EccSignatureBlob;
import com.mividex.sdk.gm.beans.EnvelopedKeyBlob;
import com.mividex.sdk.gm.beans.FileAttribute;
import com.mividex.sdk.gm.beans.RSAPublicKeyBlob;
import com.mividex.util.LogUtil;
import com.mividex.util.Utils;

import java.util.Arrays;
import java.util.List;

public class EsGMApiImpl implements IEsGmApi {
    private static final String TAG = EsGMApiImpl.class.getSimpleName();
    /**
     * Holds the native object created in the constructor and is shared by the single instance. It
     * is only assigned there, so if native creation returns 0, every method keeps returning
     * 0x0A000005 for the life of the process; nothing here creates it again.
     */
    private static long jniDeviceObject;
    /**
     * Must be `volatile` for the double-checked locking in `getInstance`, so another thread never
     * sees a non-null reference before the constructor, and with it the native object creation,
     * has finished.
     */
    private static volatile EsGMApiImpl instance;

    /**
     * Private, so `getInstance` is the only way in and the native object is created at most once
     * per class load.
     */
    private EsGMApiImpl() {
        jniDeviceObject = IEsDeviceAPIJNI.createJNIObject();
    }

    /**
     * Double-checked locking. The unsynchronized first test keeps later calls lock-free, and the
     * second test inside the class lock stops two threads that both saw null from each creating a
     * native object.
     */
    public static EsGMApiImpl getInstance() {
        if (instance == null) {
            synchronized (EsGMApiImpl.class) {
                if (instance == null)
                    instance = new EsGMApiImpl();
            }
        }
        return instance;
    }

    @Override
    public int changeDevAuthKey(byte[] currentKey, byte[] newKey) {
        // Both keys must be non-null and non-empty. They are passed as raw bytes together with
        // their lengths, so the native side never has to infer a size.
        if (currentKey == null || currentKey.length == 0 || newKey == null || newKey.length == 0)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.changeDevAuthKey(jniDeviceObject, currentKey, currentKey.length, newKey, newKey.length);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int changePIN(long appHandle, int pinType, String oldPin, String newPin, EsType<Integer> attemptCount) {
        if (TextUtils.isEmpty(oldPin) || TextUtils.isEmpty(newPin) || attemptCount == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // One-element array used as an out-parameter. The native call writes the remaining attempt
        // count into it, and it is copied to `attemptCount` whether or not `result` is 0, so
        // callers should check `result` first.
        int[] retry = {0};
        int result = IEsDeviceAPIJNI.changePIN(jniDeviceObject, appHandle, pinType, oldPin, newPin, retry);
        attemptCount.setData(retry[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    /**
     * Not part of the interface. It takes the same class lock as `getInstance`, so it cannot run
     * in the middle of instance creation. It does nothing when no native object exists.
     */
    public void clearCache() {
        synchronized (EsGMApiImpl.class) {
            if (jniDeviceObject == 0)
                return;
            IEsDeviceAPIJNI.clearCache(jniDeviceObject);
        }
    }

    @Override
    public int clearSecureState(long appHandle) {
        // Only the native handle is checked. `appHandle` is passed through unvalidated, so an
        // invalid handle is reported by the native result code, not by 0x0A000006.
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.clearSecureState(jniDeviceObject, appHandle);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int closeApplication(long appHandle) {
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.closeApplication(jniDeviceObject, appHandle);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int closeContainer(long containerHandle) {
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.closeContainer(jniDeviceObject, containerHandle);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int closeDevice() {
        // Closes through the shared native object but leaves `jniDeviceObject` unchanged, so later
        // calls still pass the 0 check and go to native code.
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.closeDevice(jniDeviceObject);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int closeHandle(long handle) {
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.closeHandle(jniDeviceObject, handle);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int createApplication(String appName, String adminKey, int createFileRights, String userKey,
                                 int userKeyMaxRetry, int adminKeyMaxRetry, EsType<Long> appHandle) {
        // All three strings must be non-empty and the holder non-null. `createFileRights` and both
        // retry limits are forwarded without any range check here.
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(adminKey) || appHandle == null
                || TextUtils.isEmpty(userKey))
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Starts at 0 and is copied into `appHandle` even when creation fails. A 0 handle after a
        // non-zero `result` is just the initial value, not something returned by the device.
        long[] handle = {0x00};
        int result = IEsDeviceAPIJNI.createAppication(jniDeviceObject, appName, adminKey, createFileRights,
                userKey, userKeyMaxRetry, adminKeyMaxRetry, handle);
        appHandle.setData(handle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int createContainer(long appHandle, String containerName, EsType<Long> containerHandle) {
        if (TextUtils.isEmpty(containerName) || containerHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] handle = {0x00};
        // The container handle written here is what `exportECCPublicKey`, `genECCKeyPair`,
        // `importCertificate` and the other container methods expect as their first argument.
        int result = IEsDeviceAPIJNI.createContainer(jniDeviceObject, appHandle, containerName, handle);
        containerHandle.setData(handle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int createFile(long appHandle, String fileName, int readRights, int writeRights, int fileSize) {
        // Only the name is validated. The rights and `fileSize` are forwarded as given, including
        // zero or negative values.
        if (TextUtils.isEmpty(fileName))
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.createFile(jniDeviceObject, appHandle, fileName, readRights, writeRights, fileSize);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int decrypt(long symmKeyHandle, byte[] src, byte[] dst, EsType<Integer> dstLen) {
        if (src == null || dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // In/out length. It goes in as the capacity of `dst` and whatever the native call leaves
        // there is reported as `dstLen`. For example, a 32-byte `dst` sends 32, and if 16 comes
        // back the caller should read only `dst[0..16)`.
        int[] len = {dst.length};
        int result = IEsDeviceAPIJNI.decrypt(jniDeviceObject, symmKeyHandle, src, src.length, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int decryptFinal(long cipherHandle, byte[] dst, EsType<Integer> dstLen) {
        if (dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The final step passes no source data, only the output buffer and its capacity, so `dst`
        // must have room for whatever the cipher still holds after the updates.
        int[] len = {dst.length};
        int result = IEsDeviceAPIJNI.decryptFinal(jniDeviceObject, cipherHandle, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int decryptInit(long symmKeyHandle, BlockCipherParam param) {
        if (param == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The `BlockCipherParam` object is passed as-is to native code. `macInit`, by contrast,
        // serializes its parameter to bytes first.
        int result = IEsDeviceAPIJNI.decryptInit(jniDeviceObject, symmKeyHandle, param);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int decryptUpdate(long cipherHandle, byte[] src, byte[] dst, EsType<Integer> dstLen) {
        if (src == null || dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Same capacity-in, written-length-out convention as `decrypt`. Here the handle is the one
        // prepared by `decryptInit`, not a key handle.
        int[] len = {dst.length};
        int result = IEsDeviceAPIJNI.decryptUpdate(jniDeviceObject, cipherHandle, src, src.length, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int deleteApplication(String appName) {
        if (TextUtils.isEmpty(appName))
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The application is addressed by name, so it can be deleted without first opening it.
        int result = IEsDeviceAPIJNI.deleteAppiclation(jniDeviceObject, appName);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int deleteContainer(long appHandle, String containerName) {
        if (TextUtils.isEmpty(containerName))
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The container is addressed by name within an already opened application handle.
        int result = IEsDeviceAPIJNI.deleteContainer(jniDeviceObject, appHandle, containerName);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int deleteFile(long appHandle, String fileName) {
        if (TextUtils.isEmpty(fileName))
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.deleteFile(jniDeviceObject, appHandle, fileName);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int devAuth(String key) {
        if (TextUtils.isEmpty(key))
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // `getBytes()` with no argument uses the platform default charset, which on Android is
        // UTF-8. A key containing non-ASCII characters therefore becomes more bytes than
        // characters, and `bArray.length` is the byte count that is sent.
        byte[] bArray = key.getBytes();
        int result = IEsDeviceAPIJNI.devAuth(jniDeviceObject, bArray, bArray.length);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int digest(long hashHandle, byte[] src, byte[] dst, EsType<Integer> dstLen) {
        if (src == null || dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // One-shot hash of `src` into `dst`, using the handle created by `digestInit`. `dstLen`
        // receives the length left in `len[0]` by the native call.
        int[] len = {dst.length};
        int result = IEsDeviceAPIJNI.digest(jniDeviceObject, hashHandle, src, src.length, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int digestFinal(long hashHandle, byte[] dst, EsType<Integer> dstLen) {
        if (dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] len = {dst.length};
        // Completes a hash built up by `digestUpdate` calls on the same handle.
        int result = IEsDeviceAPIJNI.digestFinal(jniDeviceObject, hashHandle, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int digestInit(int algoID, EccPublicKeyBlob pubKey, String userID, EsType<Long> hashHandle) {
        // Only the holder is required. `pubKey` and `userID` may be null, and a null `userID` is
        // sent as a null array with length 0.
        if (hashHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] handle = {0x00};
        byte[] id = null;
        if (userID != null) {
            // user id is passed null-terminated
            id = new byte[userID.getBytes().length + 1];
            System.arraycopy(userID.getBytes(), 0, id, 0, userID.getBytes().length);
        }
        int result = IEsDeviceAPIJNI.digestInit(jniDeviceObject, algoID, pubKey, id, id == null ? 0 : id.length, handle);
        hashHandle.setData(handle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int digestUpdate(long hashHandle, byte[] src) {
        if (src == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Feeds one chunk into the running hash. No output is produced until `digestFinal`.
        int result = IEsDeviceAPIJNI.digestUpdate(jniDeviceObject, hashHandle, src, src.length);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int eccExportSessionKey(long symmKeyHandle, int algID, EccPublicKeyBlob eccKeyBlob, EccCipherBlob cipher, EsType<Long> keyHandle) {
        if (cipher == null || cipher == null || keyHandle == null || eccKeyBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Receives the handle of the exported session key, while `cipher` is filled by the native
        // call with the key encrypted under `eccKeyBlob`.
        long[] pKeyHandle = {0x00};
        int result = IEsDeviceAPIJNI.eccExportSessionKey(jniDeviceObject, symmKeyHandle, algID, eccKeyBlob, cipher, pKeyHandle);
        keyHandle.setData(pKeyHandle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int eccPriKeyOperation(long eccKeyHandle, EccCipherBlob eccCipher, byte[] plainText, EsType<Integer> plainTextLen) {
        if (eccCipher == null || plainText == null || plainTextLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // `plainText` capacity goes in and the recovered length comes out through `plainTextLen`.
        int[] len = {plainText.length};
        int result = IEsDeviceAPIJNI.eccPriKeyOperation(jniDeviceObject, eccKeyHandle, eccCipher, plainText, len);
        plainTextLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int eccSignData(long eccKeyHandle, byte[] hash, EccSignatureBlob eccSignatureBlob) {
        if (hash == null || eccSignatureBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // `hash` is the already computed digest, passed with its length. The signature is written
        // into the supplied `eccSignatureBlob` object rather than returned.
        int result = IEsDeviceAPIJNI.eccSignData(jniDeviceObject, eccKeyHandle, hash, hash.length, eccSignatureBlob);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int eccVerify(EccPublicKeyBlob pubKeyBlob, byte[] hash, EccSignatureBlob eccSignatureBlob) {
        if (pubKeyBlob == null || hash == null || eccSignatureBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Verification needs no container, only the public key blob, the digest and the signature.
        // The outcome is carried solely by the returned code.
        int result = IEsDeviceAPIJNI.eccVerify(jniDeviceObject, pubKeyBlob, hash, hash.length, eccSignatureBlob);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int encrypt(long symmKeyHandle, byte[] src, byte[] dst, EsType<Integer> dstLen) {
        if (src == null || dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Mirrors `decrypt`: `dst.length` is the capacity sent in, and `dstLen` reports the bytes
        // produced.
        int[] len = {dst.length};
        int result = IEsDeviceAPIJNI.encrypt(jniDeviceObject, symmKeyHandle, src, src.length, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int encryptFinal(long cipherHandle, byte[] dst, EsType<Integer> dstLen) {
        if (dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] len = {dst.length};
        // Flushes what remains of the stream started by `encryptInit` into `dst`.
        int result = IEsDeviceAPIJNI.encryptFinal(jniDeviceObject, cipherHandle, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int encryptInit(long symmKeyHandle, BlockCipherParam cipherParam) {
        if (cipherParam == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The cipher context is set up on the key handle, and the same handle value is then passed
        // as `cipherHandle` to `encryptUpdate` and `encryptFinal`.
        int result = IEsDeviceAPIJNI.encryptInit(jniDeviceObject, symmKeyHandle, cipherParam);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int encryptUpdate(long cipherHandle, byte[] src, byte[] dst, EsType<Integer> dstLen) {
        if (src == null || dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] len = {dst.length};
        // Output length per update can differ from `src.length`, so callers should always read
        // `dstLen`, not assume equal sizes.
        int result = IEsDeviceAPIJNI.encryptUpdate(jniDeviceObject, cipherHandle, src, src.length, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int enumApplication(List<String> appNames) {
        if (appNames == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Fixed 4096-byte buffer for the name list. `pLen` starts as the buffer size and
        // afterwards holds the number of bytes the native call reports as used.
        int len = 4096;
        byte[] names = new byte[len];
        int[] pLen = {len};
        int result = IEsDeviceAPIJNI.enumApplciation(jniDeviceObject, names, pLen);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        /*
            parse the null-separated app names
         */
        if (result == 0) {
            // Logs the whole 4096-byte buffer as hex, not just the `pLen[0]` bytes that are used.
            LogUtil.i(TAG, String.format("appNames:%s, outAppNum:%d", Utils.bytesToHexString(names), pLen[0]));
            int start = 0;
            // Splits on zero bytes within the first `pLen[0]` bytes. For "a\0bc\0\0" with `pLen`
            // 6, it adds "a" at i=1 and "bc" at i=4, and skips i=5 because `start` equals `i`.
            // Bytes after the last zero within `pLen[0]` are not added. Names are appended to the
            // caller's list, which is not cleared first.
            for (int i = 0; i < pLen[0]; i++) {
                if (names[i] == 0) {
                    if (i > start) {
                        // Uses the platform default charset for decoding, matching the encoding
                        // `devAuth` uses for strings going the other way.
                        appNames.add(new String(Arrays.copyOfRange(names, start, i)));
                    }
                    start = i + 1;
                }
            }
        }
        return result;
    }

    @Override
    public int enumContainer(long appHandle, List<String> containerNames) {
        if (containerNames == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The container list uses a 2048-byte buffer, half the size used for application names,
        // and is parsed the same way.
        int len = 2048;
        byte[] names = new byte[len];
        int[] pLen = {len};
        int result = IEsDeviceAPIJNI.enumContainer(jniDeviceObject, appHandle, names, pLen);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        /*
            parse the null-separated names
         */
        if (result == 0) {
            int start = 0;
            // Same zero-separated parsing as `enumApplication`: empty entries from consecutive
            // zeros are skipped, and results are appended to `containerNames`.
            for (int i = 0; i < pLen[0]; i++) {
                if (names[i] == 0) {
                    if (i > start) {
                        containerNames.add(new String(Arrays.copyOfRange(names, start, i)));
                    }
                    start = i + 1;
                }
            }
        }
        return result;
    }

    @Override
    public int enumFiles(long appHandle, List<String> fileNames) {
        if (fileNames == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // 2048-byte buffer, filled and split exactly as in `enumContainer`.
        int len = 2048;
        byte[] names = new byte[len];
        int[] pLen = {len};
        int result = IEsDeviceAPIJNI.enumFiles(jniDeviceObject, appHandle, names, pLen);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        /*
            parse the null-separated names
         */
        if (result == 0) {
            int start = 0;
            for (int i = 0; i < pLen[0]; i++) {
                if (names[i] == 0) {
                    if (i > start) {
                        fileNames.add(new String(Arrays.copyOfRange(names, start, i)));
                    }
                    start = i + 1;
                }
            }
        }
        return result;
    }

    @Override
    public int exportCertificate(long containerHandle, boolean isSignCert, byte[] signCert, EsType<Integer> signCertLen) {
        if (signCert == null || signCertLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // In/out length: the capacity of `signCert` goes in and the certificate length comes out.
        // `isSignCert` selects which of the container's certificates is read.
        int[] length = {signCert.length};
        int result = IEsDeviceAPIJNI.exportCertificate(jniDeviceObject, containerHandle, isSignCert, signCert, length);
        signCertLen.setData(length[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int exportECCPublicKey(long containerHandle, boolean isSignKey, EccPublicKeyBlob eccPubKey) {
        if (eccPubKey == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The key is written into the caller's `eccPubKey` bean. `isSignKey` chooses between the
        // container's signing and encryption key.
        int result = IEsDeviceAPIJNI.exportECCPublicKey(jniDeviceObject, containerHandle, isSignKey, eccPubKey);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int exportRSAPublicKey(long containerHandle, boolean isSignKey, RSAPublicKeyBlob rsaPublicKeyBlob) {
        if (rsaPublicKeyBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.exportRSAPublicKey(jniDeviceObject, containerHandle, isSignKey, rsaPublicKeyBlob);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int extECCEncrypt(EccPublicKeyBlob eccKeyBlob, byte[] plainText, EccCipherBlob cipherBlob) {
        if (eccKeyBlob == null || plainText == null || cipherBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Encrypts with an external public key, not one held in a container, so no container
        // handle is involved.
        int result = IEsDeviceAPIJNI.extECCEncrypt(jniDeviceObject, eccKeyBlob, plainText, plainText.length, cipherBlob);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int extRSAPubKeyOperation(RSAPublicKeyBlob rsaPublicKeyBlob, byte[] inBlock, byte[] outBlock, EsType<Integer> outLen) {
        if (rsaPublicKeyBlob == null || inBlock == null || outBlock == null || outLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Capacity of `outBlock` in, produced length out through `outLen`.
        int[] length = {outBlock.length};
        int result = IEsDeviceAPIJNI.extRSAPubKeyOperation(jniDeviceObject, rsaPublicKeyBlob,
                inBlock, inBlock.length, outBlock, length);
        outLen.setData(length[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int genECCKeyPair(long containerHandle, EccPublicKeyBlob eccKeyBlob) {
        if (eccKeyBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The new key pair is generated in the container, and only its public half is written back
        // into `eccKeyBlob`.
        int result = IEsDeviceAPIJNI.genECCKeyPair(jniDeviceObject, containerHandle, eccKeyBlob);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int genRSAKeyPair(long containerHandle, int bitsLen, RSAPublicKeyBlob rsaPublicKeyBlob) {
        if (rsaPublicKeyBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // `bitsLen` is forwarded without checking, so invalid sizes are rejected, if at all, by
        // the native call.
        int result = IEsDeviceAPIJNI.genRSAKeyPair(jniDeviceObject, containerHandle, bitsLen, rsaPublicKeyBlob);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }


    @Override
    public int genRandom(int genBits, byte[] data) {
        // `genBits` must be positive. `data` is passed without its length, so it has to be large
        // enough for the requested amount.
        if (genBits <= 0 || data == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int result = IEsDeviceAPIJNI.genRandom(jniDeviceObject, genBits, data);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int generateAgreementDataAndKeyWithECC(long appHandle, int algoID, EccPublicKeyBlob senderTmpEccPubKeyBlob, EccPublicKeyBlob sponsorEccPublicKeyBlob, byte[] senderID, byte[] responseID, EccPublicKeyBlob responseTmpEccPublicKeyBlob, EsType<Long> agreeKeyHandle) {
        if (senderTmpEccPubKeyBlob == null || sponsorEccPublicKeyBlob == null || senderID == null || agreeKeyHandle == null ||
                responseID == null || responseTmpEccPublicKeyBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Starts at 0 and receives the agreement key handle. Like the other handle outputs, it is
        // copied even on failure.
        long[] outAgreeKeyHandle = {0x00};
        int result = IEsDeviceAPIJNI.generateAgreementDataAndKeyWithECC(jniDeviceObject, appHandle, algoID, senderTmpEccPubKeyBlob, sponsorEccPublicKeyBlob,
                senderID, senderID.length, responseID, responseID.length, responseTmpEccPublicKeyBlob, outAgreeKeyHandle);
        agreeKeyHandle.setData(outAgreeKeyHandle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int generateAgreementDataWithECC(long appHandle, int algoID, byte[] responseID, EccPublicKeyBlob responseTmpEccPublicKeyBlob, EsType<Long> agreeKeyHandle) {
        if (responseID == null || responseTmpEccPublicKeyBlob == null || agreeKeyHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] outAgreeKeyHandle = {0x00};
        // The initiating side's step: it produces a temporary public key in
        // `responseTmpEccPublicKeyBlob` and an agreement handle that `generateKeyWithECC` later
        // consumes.
        int result = IEsDeviceAPIJNI.generateAgreemntDataWithECC(jniDeviceObject, appHandle, algoID, responseID, responseID.length, responseTmpEccPublicKeyBlob, outAgreeKeyHandle);
        agreeKeyHandle.setData(outAgreeKeyHandle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int generateKeyWithECC(long appHandle, EccPublicKeyBlob senderEccPubKeyBlob, EccPublicKeyBlob senderTmpEccPublicKeyBlob, byte[] responseID, EsType<Long> agreeKeyHandle) {
        if (senderEccPubKeyBlob == null || senderTmpEccPublicKeyBlob == null || responseID == null || agreeKeyHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] outAgreeKeyHandle = {0x00};
        // Combines the peer's public and temporary keys with the agreement handle state to derive
        // the key. The resulting key handle is reported through `agreeKeyHandle`.
        int result = IEsDeviceAPIJNI.generateKeyWithECC(jniDeviceObject, appHandle, senderEccPubKeyBlob, senderTmpEccPublicKeyBlob, responseID,
                responseID.length, outAgreeKeyHandle);
        agreeKeyHandle.setData(outAgreeKeyHandle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int getContainerType(long containerHandle, EsType<Integer> containerType) {
        if (containerType == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Default 0 is what the caller sees if the native call writes nothing.
        int[] type = {0x00};
        int result = IEsDeviceAPIJNI.getContainerType(jniDeviceObject, containerHandle, type);
        containerType.setData(type[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int getDevInfo(DevInfo devInfo) {
        if (devInfo == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The 2048-byte buffer is passed without its size, and `outLen` starts at 0 and is used
        // only for logging. On success the bytes are parsed from offset 0 into the caller's
        // `DevInfo`.
        int len = 2048;
        byte[] data = new byte[len];
        int[] outLen = {0};
        int result = IEsDeviceAPIJNI.getDevInfo(jniDeviceObject, data, outLen);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        if (result == 0) {
            try {
                // `deSerialize` can throw the two reflection exceptions caught below, in which
                // case the method returns -4 instead of the native code, even though the native
                // call succeeded.
                devInfo.deSerialize(data, 0);
                Log.e(TAG, "changdu" + outLen[0]);
                Log.e(TAG, BytesUtil.bytesToHexString(data, 0, outLen[0]));
                Log.e(TAG, devInfo.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -4;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return -4;
            }
        }
        return result;
    }

    @Override
    public int getFileInfo(long appHandle, String fileName, FileAttribute fileAttribute) {
        if (TextUtils.isEmpty(fileName) || fileAttribute == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Fills the caller's `FileAttribute`. `readFile` relies on this call to learn `fileSize`
        // before reading.
        int result = IEsDeviceAPIJNI.getFileInfo(jniDeviceObject, appHandle, fileName, fileAttribute);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    /**
     * Returns the shared native handle, or 0 if native creation failed.
     */
    public long getJniObjectHandle() {
        return jniDeviceObject;
    }

    @Override
    public int getRemainRetryCount(long appHandle, int pinType, EsType<Integer> MaxRetryCount, EsType<Integer> currentRetryCount, EsType<Boolean> isLocked) {
        // Unlike most methods, there are no argument checks. All three holders are written
        // unconditionally after the native call.
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] pMaxRetryCount = {0};
        int[] pCurRetryCount = {0};
        // Separate one-element arrays for max count, current count and lock state, because JNI
        // cannot write back into Java primitives.
        boolean[] pLocked = {false};
        int result = IEsDeviceAPIJNI.getRemainRetryCount(jniDeviceObject, appHandle, pinType, pMaxRetryCount, pCurRetryCount, pLocked);
        MaxRetryCount.setData(pMaxRetryCount[0]);
        currentRetryCount.setData(pCurRetryCount[0]);
        isLocked.setData(pLocked[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int importCertificate(long containerHandle, boolean isSignCert, byte[] certData) {
        if (certData == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Logs the certificate bytes at debug level before they are handed to the device.
        LogUtil.d("Cert Data", certData);
        int result = IEsDeviceAPIJNI.importCertificate(jniDeviceObject, containerHandle, isSignCert, certData, certData.length);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int importECCKeyPair(long containerHandle, EnvelopedKeyBlob eccKeyBlob) {
        if (eccKeyBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // The enveloped blob object is passed whole, and its layout is interpreted by native code.
        int result = IEsDeviceAPIJNI.importECCKeyPair(jniDeviceObject, containerHandle, eccKeyBlob);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int importRSAKeyPair(long containerHandle, int bitsLen, byte[] pubKeyBlob, byte[] priKeyBlob) {
        if (pubKeyBlob == null || priKeyBlob == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Both RSA blobs are raw byte arrays sent with their lengths, unlike the ECC import, which
        // takes a structured bean.
        int result = IEsDeviceAPIJNI.importRSAKeyPair(jniDeviceObject, containerHandle, bitsLen, pubKeyBlob, pubKeyBlob.length,
                priKeyBlob, priKeyBlob.length);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int importSessionKey(long containerHandle, int algoID, byte[] encryptedKey, EsType<Long> symmKeyHandle) {
        if (encryptedKey == null || symmKeyHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] pSymmKeyHandle = {0x00};
        // The encrypted key is unwrapped on the device using the container's key. The resulting
        // symmetric key handle is copied out even on failure.
        int result = IEsDeviceAPIJNI.importSessionKey(jniDeviceObject, containerHandle, algoID, encryptedKey, encryptedKey.length, pSymmKeyHandle);
        symmKeyHandle.setData(pSymmKeyHandle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int initDevice(String adminKey, String userKey) {
        if (TextUtils.isEmpty(adminKey) || TextUtils.isEmpty(userKey))
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Both keys are passed as Java strings, and conversion to bytes happens on the native
        // side.
        int result = IEsDeviceAPIJNI.initDevice(jniDeviceObject, adminKey, userKey);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int mac(long symmKeyHandle, byte[] src, byte[] dst, EsType<Integer> dstLen) {
        if (src == null || dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Single-call MAC: capacity of `dst` in, MAC length out through `dstLen`.
        int[] len = {dst.length};
        int result = IEsDeviceAPIJNI.mac(jniDeviceObject, symmKeyHandle, src, src.length, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int macFinal(long macHandle, byte[] dst, EsType<Integer> dstLen) {
        if (dst == null || dstLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] len = {dst.length};
        // Produces the MAC accumulated by `macUpdate` calls on `macHandle`.
        int result = IEsDeviceAPIJNI.macFinal(jniDeviceObject, macHandle, dst, len);
        dstLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int macInit(long symmKeyHandle, BlockCipherParam param, EsType<Long> machHandle) {
        if (param == null || machHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] handle = {0x00};
        int result;
        try {
            // The parameter is serialized to bytes before the call. If reflection fails, -4 is
            // returned before the native call and `machHandle` is left untouched.
            result = IEsDeviceAPIJNI.macInit(jniDeviceObject, symmKeyHandle, param.serialize(), handle);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return -4;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return -4;
        }
        machHandle.setData(handle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int macUpdate(long macHandle, byte[] src) {
        if (src == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Adds one chunk to the MAC context created by `macInit`. Nothing is output until
        // `macFinal`.
        int result = IEsDeviceAPIJNI.macUpdate(jniDeviceObject, macHandle, src, src.length);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int openApplication(String appName, EsType<Long> appHandle) {
        // Only the holder is checked. `appName` is forwarded even when null or empty, and the
        // native code decides the outcome.
        if (appHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] handle = {0x00};
        int result = IEsDeviceAPIJNI.openAppllication(jniDeviceObject, appName, handle);
        appHandle.setData(handle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int openContainer(long appHandle, String containerName, EsType<Long> containerHandle) {
        if (TextUtils.isEmpty(containerName) || containerHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] handle = {0x00};
        // The container handle obtained here must later go to `closeContainer`, not `closeHandle`,
        // if the native API distinguishes the two.
        int result = IEsDeviceAPIJNI.openContainer(jniDeviceObject, appHandle, containerName, handle);
        containerHandle.setData(handle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int readFile(long appHandle, String fileName, int readOffset,
                        int toReadSize, byte[] readData, EsType<Integer> readdLen) {
        if (TextUtils.isEmpty(fileName) || readData == null || readdLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Queries the file size first, so a request larger than the file is shortened. For a
        // 100-byte file with `toReadSize` 256, 100 is requested. The clamp uses the whole file
        // size and does not subtract `readOffset`.
        FileAttribute fab = new FileAttribute();
        int result = getFileInfo(appHandle, fileName, fab);
        // If the size lookup fails, `toReadSize` stays as given and `result` is overwritten by the
        // read below, so only the read's own code is returned.
        if (result == 0) {
            if (fab.fileSize < toReadSize)
                toReadSize = fab.fileSize;
        }
        // `readData.length` goes in as capacity, and `readdLen` receives the number of bytes
        // actually read.
        int[] len = {readData.length};
        result = IEsDeviceAPIJNI.readFile(jniDeviceObject, appHandle, fileName, readOffset, toReadSize, readData, len);
        readdLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int rsaExportSessionKey(long containerHandle, int algoID, RSAPublicKeyBlob rsaPublicKeyBlob, byte[] encSessionKey, EsType<Long> encSessionKeyLen, EsType<Long> symmKeyHandle) {
        if (rsaPublicKeyBlob == null || encSessionKey == null || encSessionKeyLen == null || symmKeyHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // This call uses a `long` in/out length, unlike the `int` lengths elsewhere, and
        // `encSessionKeyLen` is an `EsType<Long>` to match.
        long[] pEncSessionKeyLen = {encSessionKey.length};
        long[] pSymmKeyHandle = {0x00};
        // Generates a session key, returns its handle in `symmKeyHandle` and writes the key,
        // encrypted under the given RSA public key, into `encSessionKey`.
        int result = IEsDeviceAPIJNI.rsaExportSessionKey(jniDeviceObject, containerHandle, algoID, rsaPublicKeyBlob, encSessionKey, pEncSessionKeyLen, pSymmKeyHandle);
        encSessionKeyLen.setData(pEncSessionKeyLen[0]);
        symmKeyHandle.setData(pSymmKeyHandle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int rsaPriKeyOperation(long containerHandle, boolean isSignKey, byte[] inBlock, byte[] outBlock, EsType<Integer> outLen) {
        if (inBlock == null || outBlock == null || outLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] len = {outBlock.length};
        // This overload chooses the container's signing or encryption key by flag and calls the
        // `Ex` variant of the native function.
        int result = IEsDeviceAPIJNI.rsaPriKeyOperationEx(jniDeviceObject, containerHandle, isSignKey, inBlock, inBlock.length, outBlock, len);
        outLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int rsaPriKeyOperation(long handle, byte[] inBlock, byte[] outBlock, EsType<Integer> outLen) {
        if (inBlock == null || outBlock == null || outLen == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] len = {outBlock.length};
        // This overload addresses the key by a single handle and calls the plain native variant.
        // Both overloads share the capacity-in, length-out convention for `outBlock`.
        int result = IEsDeviceAPIJNI.rsaPriKeyOperation(jniDeviceObject, handle, inBlock, inBlock.length, outBlock, len);
        outLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int rsaSignData(long containerHandle, byte[] data, byte[] signedData, EsType<Integer> signedDataLen) {
        if (signedData == null || signedDataLen == null || data == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Capacity of `signedData` in, signature length out through `signedDataLen`. `data` is
        // forwarded as given, so whether it must already be a digest is up to native code.
        int[] len = {signedData.length};
        int result = IEsDeviceAPIJNI.rsaSignData(jniDeviceObject, containerHandle, data, data.length, signedData, len);
        signedDataLen.setData(len[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int rsaVerify(RSAPublicKeyBlob rsaPublicKeyBlob, byte[] hash, byte[] signedData) {
        if (rsaPublicKeyBlob == null || hash == null || signedData == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Both the digest and the signature are sent with their lengths, and the verification
        // outcome is carried solely by the returned code.
        int result = IEsDeviceAPIJNI.rsaVerify(jniDeviceObject, rsaPublicKeyBlob, hash, hash.length, signedData, signedData.length);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int setSymmKey(long containerHandle, byte[] key, int algo_id, EsType<Long> symmKeyHandle) {
        if (key == null || symmKeyHandle == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        long[] pHandle = {0x00};
        // `key` is passed without a length, so the algorithm chosen by `algo_id` determines how
        // many bytes the native side reads.
        int result = IEsDeviceAPIJNI.setSymmKey(jniDeviceObject, containerHandle, key, algo_id, pHandle);
        symmKeyHandle.setData(pHandle[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int unblockPIN(long appHandle, String adminKey, String newPin, EsType<Integer> retryCount) {
        if (TextUtils.isEmpty(adminKey) || TextUtils.isEmpty(newPin) || retryCount == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] rRetryCount = {0x00};
        // Needs the admin key. The remaining retry count is reported through `retryCount`, which
        // is copied even when `result` is non-zero.
        int result = IEsDeviceAPIJNI.unlockPIN(jniDeviceObject, appHandle, adminKey, newPin, rRetryCount);
        retryCount.setData(rRetryCount[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int verifyPIN(long appHandle, int pinType, String pin, EsType<Integer> retryCount) {
        if (TextUtils.isEmpty(pin) || retryCount == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        int[] rRetryCount = {0x00};
        // After a failed verification, `retryCount` carries the value the native call wrote, so
        // callers can show the remaining tries.
        int result = IEsDeviceAPIJNI.verifyPIN(jniDeviceObject, appHandle, pinType, pin, rRetryCount);
        retryCount.setData(rRetryCount[0]);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

    @Override
    public int writeFile(long appHandle, String fileName, int writeOffset, byte[] writeData) {
        if (TextUtils.isEmpty(fileName) || writeData == null)
            return 0x0A000006;
        if (jniDeviceObject == 0)
            return 0x0A000005;
        // Writes all of `writeData` starting at `writeOffset`. Unlike `readFile`, there is no size
        // lookup, so writes past the file's end are left to the native call to reject.
        int result = IEsDeviceAPIJNI.writeFile(jniDeviceObject, appHandle, fileName, writeOffset, writeData, writeData.length);
        LogUtil.i(TAG, String.format("result code 0x%x", result));
        return result;
    }

}
