/*
 * Drives one hardware key over a device library, exposing connect, PIN check, signing, certificate
 * info and seal reading as asynchronous calls whose results go to listener callbacks. Each public
 * call posts its work to a single background looper thread, so device commands run one at a time
 * in posting order and the listeners are called on that thread. operatorUkey opens the first
 * application, then the first container, then reads the certificate and builds the PKCS#7 builder,
 * caching each handle so later calls skip those steps. Signing hashes the authenticated attributes
 * on the device, RSA-signs them and wraps the result in a zero-padded, Base64-encoded PKCS#7 blob.
 * init must run before startConnect, and startConnect before the other calls.
 */
package com.elnevel.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.mividex.gmstd.EsGmDevice;
import com.mividex.sdk.gm.ConstantsUtil;
import com.mividex.sdk.gm.EsType;
import com.mividex.sdk.gm.beans.FileAttribute;
import com.mividex.security.EsUtils;
import com.mividex.slotapi.ext.Base64;
import com.elnevel.bean.OperatorResult;
import com.elnevel.bean.OperatorStep;
import com.elnevel.bean.UkeyModel;
import com.elnevel.impl.QysCertInfoGetListener;
import com.elnevel.impl.QysConnectListener;
import com.elnevel.impl.QysReadSealListener;
import com.elnevel.impl.QysSignResultListener;
import com.elnevel.impl.QysVerifyPinListener;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton for one connected key. Device work runs on ASYNC_THREAD_HANDLER, so the
 * cached handles, the PKCS#7 builder and the certificate map are used there. startConnect and
 * disconnect post their reset of them to that thread.
 */
public class ElneVelManager {

    /**
     * Private so that the eagerly built instance below stays the only one.
     */
    private ElneVelManager() {

    }

    private static ElneVelManager instance = new ElneVelManager();
    private static Context mContext = null;
    /**
     * Created once, on the first init call; startConnect dereferences it before any null check, so
     * init must come first.
     */
    private static EsGmDevice mEsDevice = null;
    /**
     * Its looper runs on one thread, so every posted task runs alone and in posting order; the
     * fields below are only touched from those tasks.
     */
    public static final Handler ASYNC_THREAD_HANDLER;
    static {
        // The thread is started when the class loads and is never quit.
        HandlerThread thread = new HandlerThread(ElneVelManager.class.getName());
        thread.start();
        ASYNC_THREAD_HANDLER = new Handler(thread.getLooper());
    }

    /**
     * Zero means no application is open; operatorUkey treats any non-zero value as an open
     * application it can reuse.
     */
    private long mCurrentAppHandle;
    /**
     * Zero means no container is open; the ReadCert shortcut in operatorUkey needs this non-zero.
     */
    private long mCurrentContainerHandle;
    /**
     * Built in initCertPkcs from the certificate chain; non-null marks the certificate as read,
     * and getP7Data and getAuthenticatedAttributeSet dereference it.
     */
    private QysPdfPKCS7 mPdfPkcs7 = null;//创建p7数据
    /**
     * Maps a device serial to its Base64 certificate; neither reset clears it, so a serial seen
     * earlier skips the certificate export after a reconnect.
     */
    private Map<String, String> mCacheCertMaps = new HashMap<>();
    /**
     * Key for the certificate map and the seal caches; set when the connect task runs.
     */
    private String mDeviceSn;

    /**
     * The context is replaced on every call, but the device is built only from the first one.
     */
    public static void init(Context context) {
        mContext = context;
        if (mEsDevice == null) {
            mEsDevice = EsGmDevice.getInstance(mContext);
        }
    }

    public static ElneVelManager getInstance() {
        return instance;
    }

    /**
     * Returns "" when there is no device or the link is down. After the reset posted by disconnect()
     * has run and before the next startConnect it returns null.
     */
    public String getConnectDeviceSn() {
        // A dropped link overwrites the stored serial, so later cache lookups in this state use
        // "".
        if (mEsDevice == null || !mEsDevice.isConnected()) {
            mDeviceSn = "";
        }
        return mDeviceSn;
    }

    /**
     * The close and disconnect run on the caller's thread; the reset and the new connection run
     * later on the worker thread, behind any task already queued.
     */
    public void startConnect(final String bluetoothUkeySN, final QysConnectListener connectListener) {
        /* 先关闭 再断开 */
        mEsDevice.closeDevice();
        if (mEsDevice != null && mEsDevice.isConnected()) {
            mEsDevice.disconnect();
        }
        ASYNC_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The serial and the cached handles are reset before connecting, so nothing opened
                // on the previous key is reused on the new one.
                mDeviceSn = bluetoothUkeySN;
                mPdfPkcs7 = null;
                mCurrentAppHandle = 0;
                mCurrentContainerHandle = 0;
                // 2：蓝牙连接方式
                int ret = mEsDevice.connect(2, bluetoothUkeySN.getBytes());
                // Any non-zero return counts as failure; the listener is optional here, unlike the
                // other calls, which post nothing without one.
                if (ret != 0) {
                    if (connectListener != null) {
                        connectListener.onConnectFaild("蓝牙连接失败");
                    }
                    return;
                }
                if (connectListener != null) {
                    connectListener.onConnected();
                }
            }
        });
    }

    /**
     * A null listener returns before posting, so no PIN check is sent at all.
     */
    public void verifyPin(final String userPin, final QysVerifyPinListener listener) {
        if (listener == null) {
            return;
        }
        ASYNC_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Reuses an open application handle when one exists; otherwise enumerates and
                // opens the first application.
                OperatorResult result = operatorUkey(OperatorStep.OpenApp);
                if (!"0".equals(result.getErrCode())) {
                    listener.onVerifyFaild(result.getErrCode(), result.getErrMsg());
                    return;
                }
                EsType<Integer> retry = new EsType<>();
                // 1：用户PIN
                int ret = mEsDevice.verifyPIN(mCurrentAppHandle, 1, userPin, retry);
                // Two specific device return codes map to listener codes: one to "105" with zero
                // retries left, the other to "104" with the remaining count from retry, or -1 when
                // the device left it unset; every other failure maps to "102".
                if (ret != 0) {
                    if (ret == 167772197) {
                        listener.onVerifyFaild("105", "Ukey被锁住", "0");
                    } else if (ret == 167772196) {
                        int leftRetry = retry.getData() != null ? retry.getData() : -1;
                        listener.onVerifyFaild("104", "pin码校验失败", String.valueOf(leftRetry));
                    } else {
                        listener.onVerifyFaild("102", "Ukey初始化失败");
                    }
                } else {
                    listener.onVerifySuccess();
                }
            }
        });
    }

    /**
     * degist is a Base64 hash; ReadCert is required because signing needs both the container
     * handle and the PKCS#7 builder.
     */
    public void signature(final String degist, final boolean isSHA256, final QysSignResultListener listener) {
        if (listener == null) {
            return;
        }
        ASYNC_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                OperatorResult result = operatorUkey(OperatorStep.ReadCert);
                if (!"0".equals(result.getErrCode())) {
                    listener.onSignError(result.getErrCode(), result.getErrMsg());
                    return;
                }
                // Base64的Hash摘要
                byte[] hash = Base64.decode(degist);
                // The same flag picks "SHA-256" or "SHA-1" in getP7Data, so the device algorithm
                // and the timestamp digest must match.
                int hashAlgo = isSHA256 ? 4 : 2;
                // 制作和获取待签名的认证属性
                int esAlgoId = ConstantsUtil.gmHashId2EsHashId(hashAlgo);
                // The device hashes the attribute set built from the document hash, not the
                // document hash itself; a null result means digestInit or digest failed.
                byte[] sm3 = getHashData(getAuthenticatedAttributeSet(hash), hashAlgo);
                if (sm3 == null) {
                    listener.onSignError("108", "RSA签名失败");
                    return;
                }
                // esAlgoId, converted from hashAlgo, chooses what addHashOid adds to the digest
                // before it is signed.
                sm3 = EsUtils.addHashOid(esAlgoId, sm3);

                // 对待签名的数字摘要进行签名，获取签名值
                byte[] signature = new byte[4096];
                EsType<Integer> sigLen = new EsType<>();
                int ret = mEsDevice.rsaSignData(mCurrentContainerHandle, sm3, signature, sigLen);
                if (ret != 0) {
                    listener.onSignError("108", "RSA签名失败");
                    return;
                }
                signature = Arrays.copyOf(signature, sigLen.getData());
                // The original document hash is passed on, since the builder embeds it alongside
                // the device signature.
                String encodeP7 = getP7Data(hash, signature, isSHA256);
                listener.onSignResult(encodeP7);
            }
        });
    }

    /**
     * The certificate is read only when the map lacks this serial; since readCertInfo stores under
     * mDeviceSn, a serial other than the connected one finds nothing and ends in "107".
     */
    public void getCertInfo(final String bluetoothUkeySN, final QysCertInfoGetListener listener) {
        if (listener == null) {
            return;
        }
        ASYNC_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!mCacheCertMaps.containsKey(bluetoothUkeySN)) {
                    // When the ReadCert shortcut applies because the builder already exists, this
                    // returns "0" without touching the map.
                    OperatorResult result = operatorUkey(OperatorStep.ReadCert);
                    if (!"0".equals(result.getErrCode())) {
                        listener.onCertInfoGetFaild(result.getErrCode(), result.getErrMsg());
                        return;
                    }
                }
                String certHex = mCacheCertMaps.get(bluetoothUkeySN);
                if (TextUtils.isEmpty(certHex)) {
                    listener.onCertInfoGetFaild("107", "读取证书错误");
                    return;
                }
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.decode(certHex));
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(inputStream);

                    //证书有效期
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String certAlg = cert.getSigAlgName();

                    // The time is formatted in the default time zone, and the suffix is a fixed
                    // literal appended to both dates.
                    String certStart = dateFormat.format(cert.getNotBefore()) + " +08\'00\'";
                    String certEnd = dateFormat.format(cert.getNotAfter()) + " +08\'00\'";
                    listener.onCertInfoGetSuccess(certAlg, certStart, certEnd);
                } catch (CertificateException e) {
                    listener.onCertInfoGetFaild("107", "读取证书错误");
                }
            }
        });
    }

    private boolean hasUkeyConnected() {
        return mEsDevice != null && mEsDevice.isConnected();
    }

    /**
     * Pending tasks that have not started are dropped, but a task already running finishes. It may
     * still call its listener; the handles are cleared once it has finished.
     */
    public void disconnect() {
        if (hasUkeyConnected()) {
            mEsDevice.disconnect();
        }
        // Passing null drops every pending runnable, including queued connects, PIN checks and
        // signatures, whose listeners are then never called.
        ASYNC_THREAD_HANDLER.removeCallbacksAndMessages(null);
        // Posted after the removal, so the reset runs once the currently executing task, if any,
        // has finished.
        ASYNC_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mDeviceSn = null;
                mPdfPkcs7 = null;
                mCurrentAppHandle = 0L;
                mCurrentContainerHandle = 0L;
            }
        });
    }

    /**
     * Needs mPdfPkcs7 set, which the ReadCert step in signature guarantees before calling it.
     */
    public String getP7Data(byte[] hash, byte[] signature, boolean isSHA256) {
        mPdfPkcs7.setExternalDigest(signature, isSHA256);
        QysTSAClient qysTSAClient = new QysTSAClient("https://openapi.signing.example/timestamp/get", isSHA256 ? "SHA-256" : "SHA-1");
        byte[] encodedSig = mPdfPkcs7.getEncodedPKCS7(hash, qysTSAClient);
        // 签名数据填充至8192个字节
        // 创建数组（定长）
        byte[] contents = new byte[8192];
        // 签名后的PKCS#7数据复制到指定长度数组中
        System.arraycopy(encodedSig, 0, contents, 0, encodedSig.length);
        return Base64.encode(contents);
    }

    // 制作和获取待签名的认证属性
    private byte[] getAuthenticatedAttributeSet(byte[] hashedData) {

        // hashedData is the decoded document digest taken from signature.
        byte[] signatureData = mPdfPkcs7.getAuthenticatedAttributeBytes(hashedData);
        return signatureData;
    }

    // 获取哈希数据
    private byte[] getHashData(byte[] srcData, int hashAlgo) {
        EsType<Long> handle = new EsType<>();
        int ret = mEsDevice.digestInit(hashAlgo, null, null, handle);
        if (ret != 0) {
            return null;
        }

        byte[] digest = new byte[512];
        EsType<Integer> digestLen = new EsType<>();
        ret = mEsDevice.digest(handle.getData(), srcData, digest, digestLen);
        if (ret != 0) {
            return null;
        }
        return Arrays.copyOf(digest, digestLen.getData());
    }

    /**
     * Checks the memory cache first, then the device file size against the disk cache, and reads
     * the file from the key only when neither cache can be used.
     */
    public void readUkeySeal(final QysReadSealListener listener) {
        if (listener == null) {
            return;
        }
        ASYNC_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                UkeyModel uKeyData = QysCacheManager.loadUkeyMemoryCache(mDeviceSn);
                // A memory entry is used only if it has both the Base64 seal and a file name; this
                // path needs no connection.
                if (uKeyData != null && !TextUtils.isEmpty(uKeyData.getSealBase64()) && !TextUtils.isEmpty(uKeyData.getSealFileName())) {
                    listener.onReadSuccess(uKeyData.getSealBase64(), uKeyData.getSealWidth(), uKeyData.getSealHeight());
                    return;
                }//有内存缓存，读取缓存文件
                OperatorResult result = operatorUkey(OperatorStep.OpenApp);
                if (!"0".equals(result.getErrCode())) {
                    listener.onReadFaild(result.getErrCode(), result.getErrMsg());
                    return;
                }
                List<String> list = new ArrayList<>();
                FileAttribute fileInfo = new FileAttribute();
                int ret = mEsDevice.enumFiles(mCurrentAppHandle, list);
                boolean isEmpty = list.size() == 0;
                if (ret != 0 || isEmpty) {
                    listener.onReadFaild("106", "获取印章文件失败");
                    return;
                }
                // Only the first listed file is treated as the seal.
                String fileName = list.get(0);
                ret = mEsDevice.getFileInfo(mCurrentAppHandle, fileName, fileInfo);
                if (ret != 0) {
                    listener.onReadFaild("106", "获取印章文件失败");
                    return;
                }
                final int size = fileInfo.fileSize;
                UkeyModel diskCache = QysCacheManager.loadUkeyDiskCache(mContext, mDeviceSn);
                if (diskCache != null) {
                    // File length is the only freshness check; a same-size file that has changed
                    // on the key would still be served from disk.
                    if (size == diskCache.getSealFileLen()) {//有磁盘缓存，缓存的文件长度判断
                        listener.onReadSuccess(diskCache.getSealBase64(), diskCache.getSealWidth(), diskCache.getSealHeight());
                        return;
                    } else {
                        // On a length mismatch the stale disk entry is deleted and the file is
                        // read fresh from the key.
                        QysCacheManager.deleteUkeyCache(mContext, mDeviceSn);
                    }
                }//当磁盘缓存和加载的ukey中印章长度不一致时，删除缓存文件
                byte[] sealBuff = new byte[size];
                //循环读取定长数据
                final int fixedLen = 5 * 1024;//定长数据
                // Number of 5 KiB chunks: for size 12000, 12000 / 5120 = 2.34, rounded up to 3
                // reads of 5120, 5120 and 1760 bytes; a size of 0 gives no reads and an empty
                // seal.
                final int len = (int) Math.ceil(size * 1.0f / fixedLen);
                for (int i = 0; i < len; i++) {
                    EsType<Integer> up = new EsType<>();
                    // Only the last chunk is shorter, so together the chunks exactly fill
                    // sealBuff.
                    byte[] out = new byte[(i == len - 1) ? size - (i * fixedLen) : fixedLen];
                    ret = mEsDevice.readFile(mCurrentAppHandle, fileName, i * fixedLen, out.length, out, up);
                    if (ret != 0) {
                        listener.onReadFaild("106", "获取印章文件失败");
                        return;
                    }
                    System.arraycopy(out, 0, sealBuff, i * fixedLen, out.length);
                }
                UkeyModel fileData = new UkeyModel();//Ukey中读取的印章文件
                fileData.setSealModel(Base64.encode(sealBuff), fileName);
                // The result is reported before the bytes are written to the disk cache under this
                // serial and file name.
                listener.onReadSuccess(fileData.getSealBase64(), fileData.getSealWidth(), fileData.getSealHeight());
                QysCacheManager.savaUkeyDiskCache(mContext, mDeviceSn, fileName, sealBuff);//Ukey文件写入磁盘
            }
        });


    }

    /**
     * Returns code "0" when the step is ready, or an error code and message; OpenApp stops after
     * the application, and ReadCert continues into openContainer.
     */
    private OperatorResult operatorUkey(OperatorStep step) {
        OperatorResult result = new OperatorResult();
        if (!hasUkeyConnected()) {
            return result.setResult("103", "Ukey已经断开连接");
        }
        // ReadCert can skip only when the builder and both handles all exist; otherwise the
        // application is reopened.
        if ((step == OperatorStep.OpenApp && mCurrentAppHandle != 0) ||
                (step == OperatorStep.ReadCert && mPdfPkcs7 != null && mCurrentAppHandle != 0 && mCurrentContainerHandle != 0)) {
            return result.setResult("0", "打开应用成功");
        }//操作Ukey前检查内存缓存，为了减少重复从Ukey中获取信息操作

        int ret;
        List<String> appList = new ArrayList<>();
        ret = mEsDevice.enumApplication(appList);
        if (ret != 0 || appList.isEmpty()) {
            return result.setResult("102", "枚举应用失败");
        }
        long appHandle;
        // Cleared before the attempt so that a failed open leaves no stale handle for the OpenApp
        // shortcut.
        mCurrentAppHandle = 0;
        // Only the first enumerated application is used.
        String app = appList.get(0);
        EsType<Long> handleEsType = new EsType<>();
        ret = mEsDevice.openApplication(app, handleEsType);
        if (ret != 0) {
            return result.setResult("102", "打开应用失败");
        }
        appHandle = handleEsType.getData();
        mCurrentAppHandle = appHandle;
        if (step == OperatorStep.OpenApp) {
            return result.setResult("0", "打开应用成功");
        }
        return openContainer(result, step);
    }

    /**
     * Opens the first container of the current application and stores its handle; a certificate is
     * read only when ReadCert still lacks a builder.
     */
    private OperatorResult openContainer(OperatorResult result, OperatorStep step) {
        List<String> containerList = new ArrayList<>();
        int ret = mEsDevice.enumContainer(mCurrentAppHandle, containerList);
        if (ret != 0) {
            return result.setResult("102", "打开容器失败");
        }
        if (containerList.size() == 0) {
            return result.setResult("102", "容器为空");
        }
        EsType<Long> esType = new EsType<>();
        String container = containerList.get(0);
        ret = mEsDevice.openContainer(mCurrentAppHandle, container, esType);
        if (ret != 0) {
            return result.setResult("102", "打开容器失败");
        }
        mCurrentContainerHandle = esType.getData();
        if (step == OperatorStep.ReadCert && mPdfPkcs7 == null) {
            return readCertInfo(result);
        }
        return result.setResult("0", "容器打开成功");
    }

    private OperatorResult readCertInfo(OperatorResult result) {
        // A certificate cached under the current serial is reused without exporting it from the
        // key again.
        String certHex = mCacheCertMaps.get(mDeviceSn);
        if (!TextUtils.isEmpty(certHex)) {
            return initCertPkcs(result, Base64.decode(certHex));
        }
        // Fixed export buffer; certSize gives the real length that the copy trims to.
        byte[] cert = new byte[4096];
        EsType<Integer> certSize = new EsType<>();
        int ret = mEsDevice.exportCertificate(mCurrentContainerHandle, true, cert, certSize);
        if (ret != 0) {
            return result.setResult("107", "读取证书错误");
        }
        return initCertPkcs(result, Arrays.copyOf(cert, certSize.getData()));
    }

    /**
     * Parses the certificate, builds the three-entry chain and the builder, then caches the Base64
     * bytes; a parse failure returns "100" and caches nothing.
     */
    private OperatorResult initCertPkcs(OperatorResult result, byte[] certBys) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bIn = new ByteArrayInputStream(certBys);
            X509Certificate cer = (X509Certificate) cf.generateCertificate(bIn);
            Certificate[] chain = construct(cer);
            mPdfPkcs7 = new QysPdfPKCS7(chain);
            // Stored only after parsing succeeds, so the map never holds bytes that failed to
            // parse.
            mCacheCertMaps.put(mDeviceSn, Base64.encode(certBys));
            return result.setResult("0", "读取证书成功");
        } catch (CertificateException e) {
            return result.setResult("100", "读取证书错误");
        }
    }

    /**
     * Parses both embedded CA certificates on each call; a bad entry throws CertificateException,
     * which initCertPkcs turns into "100".
     */
    public Certificate[] construct(Certificate certificate) throws CertificateException {
        Certificate[] bundle = new Certificate[3];

        CertificateFactory cFactory = CertificateFactory.getInstance("X.509");

        //证书链：用户证书、子证和根证
        Certificate cacert1;
        String caString1 = "MIIEGDCCAwCgAwIBAgIQag48Y/PJFceE2VmIFXZ9qDANBgkqhkiG9w0BAQsFADAzMQswCQYDVQQGEwJDTjERMA8GA1UECgwIVW5pVHJ1c3QxETAPBgNVBAMMCFVDQSBSb290MB4XDTE1MDMxMzAwMDAwMFoXDTI5MTIzMTAwMDAwMFowMzELMAkGA1UEBhMCQ04xETAPBgNVBAoMCFVuaVRydXN0MREwDwYDVQQDDAhTSEVDQSBHMjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAN6IIHj7qZIYrz466zxTGCPURSI6GZqbFCTtxBrPnTE5SKtCIyqRNwj/+3A9f/cCyWYHptLeGeY80WORDGuZBBHiVTEsIHSnXZvfqCnQf9KmAisVOOTIGCPWJvCRnfMWLdAcENNaZDIxpkc31ZejALBNPHJDDhxmt6PqyvdX5/cF6gkXO2OOzCa/EF5+x9LwWUKAGR/b+x5j5vt637AQjNmt5Xym63sQdwEaAHqTuPCbcwl+Y1eKXmWuFUXcMk+JdbOhXmjqbOIhup5yrx+hyXc+dtRBJzuSEpvC7WkXLJInR2dqb+Bc2ReJd6zM1deM1MPRmqdJQKEDyT7lEXST53UCAwEAAaOCASYwggEiMEEGA1UdIAQ6MDgwNgYIKoEchu86gRUwKjAoBggrBgEFBQcCARYcaHR0cDovL3d3dy5zaGVjYS5jb20vcG9saWN5LzAOBgNVHQ8BAf8EBAMCAQYwDwYDVR0TAQH/BAUwAwEB/zBDBggrBgEFBQcBAQQ3MDUwMwYIKwYBBQUHMAKGJ2h0dHA6Ly9sZGFwMi5zaGVjYS5jb20vcm9vdC91Y2Fyb290LmRlcjAdBgNVHQ4EFgQUVoje4xhDgrdypCbrRKli0IfErCYwHwYDVR0jBBgwFoAU2x8182tM/0IxZJvNu1oeHUgQt+4wNwYDVR0fBDAwLjAsoCqgKIYmaHR0cDovL2xkYXAyLnNoZWNhLmNvbS9yb290L3VjYXN1Yi5jcmwwDQYJKoZIhvcNAQELBQADggEBAHj7LkurkcVg8NqoXTg8skl96hhVN06jx2OuiEUFda8NVOfxvaCIc7Ep009/CHZnFUaQO3DYZejpTPAMlsJa18luc12xrOhLZxP4ht2TY+UfcskrjiyrrczJ+95dXT+ChYcGtDGfYXFKDOrgsxekEahSIs+fS/H4LA3Y3z8SeK4tFRigaWZQWV2kW+YNRAtXPoNYUPbPCq3UP4dLtm35DHPvdn/h1iVo5/GU+P02F+SBd6J4AO+wcVw5izs6LRXNRnfgSERM7vP8WLt+lX14umZXJPMPh+WoAH9WU6KnXFwLxpltCayueWsLOzDsX6sUbLcp/vPPrkA20CzeMerxY9E=";
        ByteArrayInputStream bais1 = new ByteArrayInputStream(Base64.decode(caString1));
        cacert1 = cFactory.generateCertificate(bais1);

        Certificate cacert2;
        String caString2 = "MIIDhDCCAmygAwIBAgIBCTANBgkqhkiG9w0BAQUFADAzMQswCQYDVQQGEwJDTjERMA8GA1UEChMIVW5pVHJ1c3QxETAPBgNVBAMTCFVDQSBSb290MB4XDTA0MDEwMTAwMDAwMFoXDTI5MTIzMTAwMDAwMFowMzELMAkGA1UEBhMCQ04xETAPBgNVBAoTCFVuaVRydXN0MREwDwYDVQQDEwhVQ0EgUm9vdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALNdB8qGJn1r4vs4CQ7MgsJqGgCiFV/W6dQBt1YDAVmP9ThpJHbCXivF9iu/r/tB/Q9a/KvXg3BNMJjRnrJ2u5LWu+kQKGkoNkTo8SzXWHwk1n8COvCBa2FgP/Qz3m3l6ihST/ypHWN8C7rqrsRoRuTej8GnsrZYWm0dLNmMOreIy4XU9+gDXv2yTVDo1h//rgI/i0+WITyb1yXJHT/7mLFZ5PCpO6+zzYUs4mBGzG+OoOvwNMXxQhhgrhLtRnUc5dipllq+3lrWeGeWW5N3UPJuG96WUUqm1ktDdSFmjXfsAoR2XEQQth1hbOSjIH23jboPkXXHjd+8AmCoKai9PUMCAwEAAaOBojCBnzALBgNVHQ8EBAMCAQYwDAYDVR0TBAUwAwEB/zBjBgNVHSUEXDBaBggrBgEFBQcDAQYIKwYBBQUHAwIGCCsGAQUFBwMDBggrBgEFBQcDBAYIKwYBBQUHAwUGCCsGAQUFBwMGBggrBgEFBQcDBwYIKwYBBQUHAwgGCCsGAQUFBwMJMB0GA1UdDgQWBBTbHzXza0z/QjFkm827Wh4dSBC37jANBgkqhkiG9w0BAQUFAAOCAQEAOGy3iPGt+lg3dNHocN6cJ1nL5BXXoMNg14iABMUwTD3UGusGXllH5rxmy+AI/Og17GJ9ysDawXiv5UZv+4mCI4/211NmVaDeJRI7cTYWVRJ2+z34VFsxugAG+H1V5ad2g6pcSpemKijfvcZsCyOVjjN/Hl5AHxNULJzltQ7dFyiuawHTUin1Ih+QOfTcYmjwPIZH7LgFRbu3DJaUxmfLI3HQjnQi1kHrA6i26r7EARK1s11AdgYg1GS4KUYGis4fk5oQ7vuqWrTcL9Ury/bXBYSYBZELhPc9+tb5evosFeo2gkO3t7jj83EB7UNDogVFwygFBzXjAaU4HoDU18PZ3g==";
        ByteArrayInputStream bais2 = new ByteArrayInputStream(Base64.decode(caString2));
        cacert2 = cFactory.generateCertificate(bais2);

        // The order is fixed by position: the supplied certificate first, then the two embedded
        // ones.
        bundle[0] = certificate;
        bundle[1] = cacert1;
        bundle[2] = cacert2;


        return bundle;
    }
}
