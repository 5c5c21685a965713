package com.renlelio.SecureCredential.CoreComponent;

/**
 * The crypto core of the secure credential service: key containers protected by a PIN on this
 * device, the device key, and the device's half of the threshold (two-party) SM2 keys whose other
 * half the service holds. Algorithms: 101 RSA, 103 SM2, 104 threshold SM2, 201 SM4. Results: 0
 * success, else one of the ERR_ codes (ResultUtil turns them into the SDK's codes).
 */
public interface CryptoCore {
    int ERR_NOT_INIT = 1;
    int ERR_PIN = 2;
    int ERR_PIN_LOCKED = 3;
    int ERR_NO_CONTAINER = 4;
    int ERR_ALREADY_INIT = 5;
    int ERR_FAIL = 6;
    int ERR_VERIFY = 7;
    int ERR_PARAM = 8;

    int InitSoComponent(String appId, String dataPath, String devInfo, String apkPath);

    byte[] GenKeyPair(int algorithm, String pin, String containerId);

    byte[] GenThresholdKeyPair(int algorithm, String pin, String containerId, byte[] servicePartPublicKey);

    int ImportEncKeyPair(String pin, int algorithm, byte[] encCert, byte[] encData, String containerId, int keyUsage);

    int DestroyAllKeys();

    int DeleteContainer(String containerId);

    int CheckPin(String pin, String containerId);

    int[] GetPINInfo(String containerId);

    int ModifyUserPin(String appId, String oldPin, String newPin);

    int UnLockPin(String unlockData);

    byte[] GetCertItem(byte[] cert, int item);

    byte[] SymDecrypt(int algorithm, String key, byte[] data);

    byte[] Sign(int algorithm, byte[] message, String pin, String containerId);

    byte[] AsymDecrypt(int algorithm, byte[] cipher, String pin, String containerId);

    int VerifySigData(int algorithm, byte[] message, byte[] signerCert, byte[] signature);

    byte[] GetSymKeyFromEnvelope(String pin, int envelopeType, byte[] envelope, String containerId);

    byte[] SignDataWithThresholdPart(int algorithm, byte[] message, String pin, String containerId);

    byte[] SignDataWithThresholdFull(int algorithm, String pin, String containerId, byte[] s2, byte[] s3, byte[] r);

    byte[] DecryptThresholdPart(int algorithm, byte[] cipher, String pin, String containerId);

    byte[] DecryptThresholdFull(int algorithm, byte[] cipher, String pin, String containerId, byte[] t2);

    int CheckApp(int keyType, int envelopeIndex, String pin, String zid);

    String GetAppFingerprint(int index, String processId, int type);

    int VerifyByServerCert(byte[] serverSign, byte[] cert);

    byte[] DecryptByDevKey(byte[] data, int length, String appId);
}
