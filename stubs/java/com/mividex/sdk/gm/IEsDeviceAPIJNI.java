package com.mividex.sdk.gm;

/**
 * Stand-in for the key device's native bridge (a JNI library and a USB/Bluetooth key device that
 * are not available). No device is here: createJNIObject gives no device object (0), and the API
 * never calls further without one; the other calls answer 0x0A000005, "no device".
 */
public class IEsDeviceAPIJNI {
    public static final int NO_DEVICE = 0x0A000005;

    public static long createJNIObject() {
        return 0;
    }

    public static int connect(long jniObject, int type, byte[] serialNumber) {
        return NO_DEVICE;
    }

    public static int disconnect(long jniObject) {
        return NO_DEVICE;
    }

    public static int changeDevAuthKey(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int changePIN(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int clearCache(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int clearSecureState(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int closeApplication(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int closeContainer(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int closeDevice(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int closeHandle(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int createAppication(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int createContainer(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int createFile(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int decrypt(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int decryptFinal(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int decryptInit(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int decryptUpdate(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int deleteAppiclation(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int deleteContainer(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int deleteFile(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int devAuth(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int digest(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int digestFinal(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int digestInit(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int digestUpdate(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int eccExportSessionKey(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int eccPriKeyOperation(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int eccSignData(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int eccVerify(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int encrypt(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int encryptFinal(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int encryptInit(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int encryptUpdate(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int enumApplciation(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int enumContainer(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int enumFiles(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int exportCertificate(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int exportECCPublicKey(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int exportRSAPublicKey(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int extECCEncrypt(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int extRSAPubKeyOperation(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int genECCKeyPair(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int genRSAKeyPair(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int genRandom(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int generateAgreementDataAndKeyWithECC(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int generateAgreemntDataWithECC(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int generateKeyWithECC(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int getContainerType(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int getDevInfo(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int getFileInfo(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int getRemainRetryCount(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int importCertificate(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int importECCKeyPair(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int importRSAKeyPair(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int importSessionKey(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int initDevice(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int mac(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int macFinal(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int macInit(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int macUpdate(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int openAppllication(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int openContainer(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int readFile(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int rsaExportSessionKey(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int rsaPriKeyOperation(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int rsaPriKeyOperationEx(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int rsaSignData(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int rsaVerify(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int setSymmKey(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int unlockPIN(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int verifyPIN(long jniObject, Object... args) {
        return NO_DEVICE;
    }

    public static int writeFile(long jniObject, Object... args) {
        return NO_DEVICE;
    }
}
