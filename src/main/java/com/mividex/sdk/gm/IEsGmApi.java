/*
 * Declares the device operations, grouped by what they act on: the device itself, applications,
 * containers, keys, hashes, MACs and files. Handles flow from call to call. An application handle
 * written into an EsType<Long> by openApplication or createApplication is passed to the container,
 * file and PIN calls. A container handle from openContainer is passed to the key, certificate and
 * signing calls. Key, hash and MAC handles produced by setup calls feed the cipher, MAC and digest
 * calls. Results come back through EsType holders, caller-owned arrays, lists and beans, while the
 * int return carries only the status.
 */
package com.mividex.sdk.gm;

import com.mividex.sdk.gm.beans.BlockCipherParam;
import com.mividex.sdk.gm.beans.DevInfo;
import com.mividex.sdk.gm.beans.EccCipherBlob;
import com.mividex.sdk.gm.beans.EccPublicKeyBlob;
import com.mividex.sdk.gm.beans.EccSignatureBlob;
import com.mividex.sdk.gm.beans.EnvelopedKeyBlob;
import com.mividex.sdk.gm.beans.FileAttribute;
import com.mividex.sdk.gm.beans.RSAPublicKeyBlob;

import java.util.List;

/**
 * The GM (SKF-style) key device API: devices, applications, containers, keys, files and
 * certificates. Every call returns 0 on success or an error code.
 */
public interface IEsGmApi {
    /**
     * Takes the current and new device keys as raw bytes, whereas devAuth takes its key as a
     * String.
     */
    int changeDevAuthKey(byte[] currentKey, byte[] newKey);

    /**
     * Like verifyPIN and unblockPIN, this gives back a count through the EsType holder rather than
     * through the return code.
     */
    int changePIN(long appHandle, int pinType, String oldPin, String newPin, EsType<Integer> attemptCount);

    /**
     * As in the SKF model, this drops the application's verified-PIN state, so PIN-protected calls
     * need verifyPIN again.
     */
    int clearSecureState(long appHandle);

    int closeApplication(long appHandle);

    int closeContainer(long containerHandle);

    int closeDevice();

    /**
     * Generic release for handles that have no dedicated close call, while applications and
     * containers are released by closeApplication and closeContainer.
     */
    int closeHandle(long handle);

    /**
     * On success the new application's handle is written into appHandle, ready for the container,
     * file and PIN calls.
     */
    int createApplication(String appName, String adminKey, int createFileRights, String userKey, int userKeyMaxRetry, int adminKeyMaxRetry, EsType<Long> appHandle);

    int createContainer(long appHandle, String containerName, EsType<Long> containerHandle);

    int createFile(long appHandle, String fileName, int readRights, int writeRights, int fileSize);

    /**
     * Single-part decryption. For data in pieces, decryptInit sets up the key, decryptUpdate
     * handles each chunk, and decryptFinal writes out the remainder.
     */
    int decrypt(long symmKeyHandle, byte[] src, byte[] dst, EsType<Integer> dstLen);

    int decryptFinal(long cipherHandle, byte[] dst, EsType<Integer> dstLen);

    int decryptInit(long symmKeyHandle, BlockCipherParam param);

    int decryptUpdate(long cipherHandle, byte[] src, byte[] dst, EsType<Integer> dstLen);

    int deleteApplication(String appName);

    int deleteContainer(long appHandle, String containerName);

    int deleteFile(long appHandle, String fileName);

    int devAuth(String key);

    int digest(long hashHandle, byte[] src, byte[] dst, EsType<Integer> dstLen);

    /**
     * digestFinal ends a hash started by digestInit and fed by digestUpdate, and writes the hash
     * into dst and its length into dstLen.
     */
    int digestFinal(long hashHandle, byte[] dst, EsType<Integer> dstLen);

    int digestInit(int algoID, EccPublicKeyBlob pubKey, String userID, EsType<Long> hashHandle);

    int digestUpdate(long hashHandle, byte[] src);

    int eccExportSessionKey(long symmKeyHandle, int algID, EccPublicKeyBlob eccKeyBlob, EccCipherBlob cipher, EsType<Long> keyHandle);

    int eccPriKeyOperation(long eccKeyHandle, EccCipherBlob eccCipher, byte[] plainText, EsType<Integer> plainTextLen);

    int eccSignData(long eccKeyHandle, byte[] hash, EccSignatureBlob eccSignatureBlob);

    int eccVerify(EccPublicKeyBlob pubKeyBlob, byte[] hash, EccSignatureBlob eccSignatureBlob);

    int encrypt(long symmKeyHandle, byte[] src, byte[] dst, EsType<Integer> dstLen);

    int encryptFinal(long cipherHandle, byte[] dst, EsType<Integer> dstLen);

    int encryptInit(long symmKeyHandle, BlockCipherParam cipherParam);

    int encryptUpdate(long cipherHandle, byte[] src, byte[] dst, EsType<Integer> dstLen);

    /**
     * Names come back by filling the caller's list rather than through a return value.
     */
    int enumApplication(List<String> appNames);

    int enumContainer(long appHandle, List<String> containerNames);

    int enumFiles(long appHandle, List<String> fileNames);

    /**
     * isSignCert picks the signing certificate or the encryption certificate, with the bytes
     * written into the caller's array and their length into the holder.
     */
    int exportCertificate(long containerHandle, boolean isSignCert, byte[] signCert, EsType<Integer> signCertLen);

    int exportECCPublicKey(long containerHandle, boolean isSignKey, EccPublicKeyBlob eccPubKey);

    int exportRSAPublicKey(long containerHandle, boolean isSignKey, RSAPublicKeyBlob rsaPublicKeyBlob);

    int extECCEncrypt(EccPublicKeyBlob eccKeyBlob, byte[] plainText, EccCipherBlob cipherBlob);

    int extRSAPubKeyOperation(RSAPublicKeyBlob rsaPublicKeyBlob, byte[] inBlock, byte[] outBlock, EsType<Integer> outLen);

    int genECCKeyPair(long containerHandle, EccPublicKeyBlob eccKeyBlob);

    int genRSAKeyPair(long containerHandle, int bitsLen, RSAPublicKeyBlob rsaPublicKeyBlob);

    int genRandom(int genBits, byte[] data);

    int generateAgreementDataAndKeyWithECC(long appHandle, int algoID, EccPublicKeyBlob senderTmpEccPubKeyBlob, EccPublicKeyBlob sponsorEccPublicKeyBlob, byte[] senderID, byte[] responseID, EccPublicKeyBlob responseTmpEccPublicKeyBlob, EsType<Long> agreeKeyHandle);

    int generateAgreementDataWithECC(long appHandle, int algoID, byte[] responseID, EccPublicKeyBlob responseTmpEccPublicKeyBlob, EsType<Long> agreeKeyHandle);

    int generateKeyWithECC(long appHandle, EccPublicKeyBlob senderEccPubKeyBlob, EccPublicKeyBlob senderTmpEccPublicKeyBlob, byte[] responseID, EsType<Long> agreeKeyHandle);

    int getContainerType(long containerHandle, EsType<Integer> containerType);

    int getDevInfo(DevInfo devInfo);

    int getFileInfo(long appHandle, String fileName, FileAttribute fileAttribute);

    /**
     * Reports three values through holders: the maximum number of tries, the tries left and
     * whether the PIN is locked.
     */
    int getRemainRetryCount(long appHandle, int pinType, EsType<Integer> MaxRetryCount, EsType<Integer> currentRetryCount, EsType<Boolean> isLocked);

    int importCertificate(long containerHandle, boolean isSignCert, byte[] certData);

    int importECCKeyPair(long containerHandle, EnvelopedKeyBlob eccKeyBlob);

    int importRSAKeyPair(long containerHandle, int bitsLen, byte[] pubKeyBlob, byte[] priKeyBlob);

    int importSessionKey(long containerHandle, int algoID, byte[] encryptedKey, EsType<Long> symmKeyHandle);

    int initDevice(String adminKey, String userKey);

    int mac(long symmKeyHandle, byte[] src, byte[] dst, EsType<Integer> dstLen);

    int macFinal(long macHandle, byte[] dst, EsType<Integer> dstLen);

    /**
     * macInit puts a MAC handle into machHandle, and macUpdate and macFinal then take that handle.
     */
    int macInit(long symmKeyHandle, BlockCipherParam param, EsType<Long> machHandle);

    int macUpdate(long macHandle, byte[] src);

    int openApplication(String appName, EsType<Long> appHandle);

    int openContainer(long appHandle, String containerName, EsType<Long> containerHandle);

    /**
     * readOffset and toReadSize pick the part of the file to read, and the byte count read lands
     * in readdLen.
     */
    int readFile(long appHandle, String fileName, int readOffset, int toReadSize, byte[] readData, EsType<Integer> readdLen);

    int rsaExportSessionKey(long containerHandle, int algoID, RSAPublicKeyBlob rsaPublicKeyBlob, byte[] encSessionKey, EsType<Long> encSessionKeyLen, EsType<Long> symmKeyHandle);

    /**
     * Two overloads exist: this one chooses the container's signing key or encryption key by
     * isSignKey, while the next one takes a key handle directly.
     */
    int rsaPriKeyOperation(long containerHandle, boolean isSignKey, byte[] inBlock, byte[] outBlock, EsType<Integer> outLen);

    int rsaPriKeyOperation(long handle, byte[] inBlock, byte[] outBlock, EsType<Integer> outLen);

    int rsaSignData(long containerHandle, byte[] data, byte[] signedData, EsType<Integer> signedDataLen);

    int rsaVerify(RSAPublicKeyBlob rsaPublicKeyBlob, byte[] hash, byte[] signedData);

    int setSymmKey(long containerHandle, byte[] key, int algo_id, EsType<Long> symmKeyHandle);

    /**
     * Uses the administrator key to set a new user PIN, with a count returned through retryCount.
     */
    int unblockPIN(long appHandle, String adminKey, String newPin, EsType<Integer> retryCount);

    int verifyPIN(long appHandle, int pinType, String pin, EsType<Integer> retryCount);

    int writeFile(long appHandle, String fileName, int writeOffset, byte[] writeData);
}
