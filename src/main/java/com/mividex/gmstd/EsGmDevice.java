/*
 * Fronts the GM key device API with one shared object that tracks whether the native bridge is
 * connected. connect first checks for a native handle, then calls the JNI connect and records
 * whether it succeeded. disconnect calls the JNI side only while that flag is set. Every other
 * method passes straight through to the EsGMApiImpl singleton and returns its 0-or-error code,
 * with results written into the caller's EsType holders, lists, arrays and beans. The connection
 * flag is guarded by this object's lock, but the pass-through calls are not synchronized.
 */
package com.mividex.gmstd;

import android.content.Context;

import com.mividex.sdk.gm.EsType;
import com.mividex.sdk.gm.IEsDeviceAPIJNI;
import com.mividex.sdk.gm.beans.EccPublicKeyBlob;
import com.mividex.sdk.gm.beans.FileAttribute;
import com.mividex.sdk.gm.esdevice.EsGMApiImpl;

import java.util.List;

/**
 * A key device reached over Bluetooth (type 2) by its serial number. Connecting needs the
 * device's native bridge; once connected, each call goes to the GM API (EsGMApiImpl).
 */
public class EsGmDevice {
    /**
     * Transport type value that callers pass to connect for a Bluetooth link.
     */
    public static final int TYPE_BLUETOOTH = 2;
    private static EsGmDevice sInstance;
    /**
     * True only after the last connect returned 0 and no disconnect has followed, and it is read
     * and written under the instance lock.
     */
    private boolean connected;

    /**
     * One device object serves the app; the context is not needed to reach it.
     */
    public static synchronized EsGmDevice getInstance(Context context) {
        if (sInstance == null) {
            // The instance is created lazily under the class lock, so concurrent first calls all
            // receive the same object.
            sInstance = new EsGmDevice();
        }
        return sInstance;
    }

    private static EsGMApiImpl api() {
        return EsGMApiImpl.getInstance();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * @return 0 when connected, otherwise the device's error (0x0A000005 when there is no device)
     */
    public synchronized int connect(int type, byte[] serialNumber) {
        // A zero handle means the native side has no object yet, so connecting is skipped and
        // NO_DEVICE is returned.
        if (api().getJniObjectHandle() == 0) {
            connected = false;
            return IEsDeviceAPIJNI.NO_DEVICE;
        }
        int ret = IEsDeviceAPIJNI.connect(api().getJniObjectHandle(), type, serialNumber);
        // Any nonzero code leaves the device marked disconnected, even if an earlier connect had
        // succeeded.
        connected = ret == 0;
        return ret;
    }

    public synchronized void disconnect() {
        // The native disconnect is sent only for a live connection, and the flag is cleared in
        // either case.
        if (connected) {
            IEsDeviceAPIJNI.disconnect(api().getJniObjectHandle());
        }
        connected = false;
    }

    /**
     * Goes to the API directly and does not touch the connected flag, so isConnected can stay true
     * after this call.
     */
    public int closeDevice() {
        return api().closeDevice();
    }

    public int verifyPIN(long appHandle, int pinType, String pin, EsType<Integer> retryCount) {
        return api().verifyPIN(appHandle, pinType, pin, retryCount);
    }

    public int rsaSignData(long containerHandle, byte[] data, byte[] signedData, EsType<Integer> signedDataLen) {
        return api().rsaSignData(containerHandle, data, signedData, signedDataLen);
    }

    public int digestInit(int algoID, EccPublicKeyBlob pubKey, String userID, EsType<Long> hashHandle) {
        return api().digestInit(algoID, pubKey, userID, hashHandle);
    }

    public int digest(long hashHandle, byte[] src, byte[] dst, EsType<Integer> dstLen) {
        return api().digest(hashHandle, src, dst, dstLen);
    }

    public int enumApplication(List<String> appNames) {
        return api().enumApplication(appNames);
    }

    public int openApplication(String appName, EsType<Long> appHandle) {
        return api().openApplication(appName, appHandle);
    }

    public int enumContainer(long appHandle, List<String> containerNames) {
        return api().enumContainer(appHandle, containerNames);
    }

    public int openContainer(long appHandle, String containerName, EsType<Long> containerHandle) {
        return api().openContainer(appHandle, containerName, containerHandle);
    }

    public int exportCertificate(long containerHandle, boolean isSignCert, byte[] cert, EsType<Integer> certLen) {
        return api().exportCertificate(containerHandle, isSignCert, cert, certLen);
    }

    public int enumFiles(long appHandle, List<String> fileNames) {
        return api().enumFiles(appHandle, fileNames);
    }

    public int getFileInfo(long appHandle, String fileName, FileAttribute fileAttribute) {
        return api().getFileInfo(appHandle, fileName, fileAttribute);
    }

    /**
     * Only the part of the file selected by offset and size is requested, and the count the API
     * reports comes back in outLen.
     */
    public int readFile(long appHandle, String fileName, int offset, int size, byte[] out, EsType<Integer> outLen) {
        return api().readFile(appHandle, fileName, offset, size, out, outLen);
    }
}
