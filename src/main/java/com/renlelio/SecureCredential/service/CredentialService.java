/*
 * Manages key containers and certificates on the device by combining three back ends. A shared
 * CryptoCore handles key generation, PIN checks, signing, decryption and key import.
 * CredentialStore keeps certificates, algorithm ids and device ids on the device, and HttpSender
 * requests to serverUrl cover policy sync, certificate issue, update, status change, erasure and
 * the server half of the SM2 threshold scheme. Configuration, the CryptoCore instance, the device
 * type, the PIN failure counters and lastResultCode are static, so every instance shares them and
 * each operation overwrites the code that getLastResultCode reports. setConfig has to run before
 * any networked call, because serverUrl starts empty and checkAppId starts null. Risk events go
 * into a local table through SpiteLogHelper and are later summarised and uploaded by postLogs,
 * while usage records are pushed through SyncRecordTask after asymmetric encryption, decryption,
 * signing and verification.
 */
package com.renlelio.SecureCredential.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoCore;
import com.renlelio.SecureCredential.CoreComponent.CryptoCoreFactory;
import com.renlelio.SecureCredential.CoreComponent.SoftCryptoCore;
import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.cipher.AsymCipher;
import com.renlelio.SecureCredential.cipher.CipherFactory;
import com.renlelio.SecureCredential.cipher.SymCipher;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.http.base.Risk;
import com.renlelio.SecureCredential.http.httpModel.ApplyCert;
import com.renlelio.SecureCredential.http.httpModel.ChangePin;
import com.renlelio.SecureCredential.http.httpModel.DigitalEnvelopeAnalysis;
import com.renlelio.SecureCredential.http.httpModel.EraseCert;
import com.renlelio.SecureCredential.http.httpModel.GetPartDecrypt;
import com.renlelio.SecureCredential.http.httpModel.GetPartPublicKey;
import com.renlelio.SecureCredential.http.httpModel.GetPartSign;
import com.renlelio.SecureCredential.http.httpModel.PostLog;
import com.renlelio.SecureCredential.http.httpModel.SecurityPolicySyn;
import com.renlelio.SecureCredential.http.httpModel.SynCertRecord;
import com.renlelio.SecureCredential.http.httpModel.UpdateCert;
import com.renlelio.SecureCredential.http.httpModel.UpdateCertStatus;
import com.renlelio.SecureCredential.network.HttpSender;
import com.renlelio.SecureCredential.network.SdkException;
import com.renlelio.SecureCredential.network.SdkSession;
import com.renlelio.SecureCredential.network.SyncRecordTask;
import com.renlelio.SecureCredential.sdk.SDKImpl;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.ErrorCodeConversion;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;
import com.renlelio.SecureCredential.util.SecuritySm2;
import com.renlelio.SecureCredential.util.SpiteLogHelper;
import com.renlelio.SecureCredential.util.StringUtil;
import com.renlelio.SecureCredential.util.SystemInfoUtil;
import com.renlelio.base.se.LogHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance fields hold the Android context and the SystemInfoUtil and SpiteLogHelper built from
 * it; everything else that carries across calls is static, so two instances built with different
 * contexts still share one CryptoCore, one configuration and one lastResultCode.
 */
public class CredentialService {
    /**
     * Passed as the endpoint to every HttpSender.send and SyncRecordTask in this class; being
     * static, a later setConfig call on any instance redirects all of them.
     */
    public static String serverUrl = "";//服务器地址
    /**
     * Read only when building the SdkSession objects in updateCert, updateCertStatus, eraseCert,
     * postLogs and changePin; no HttpSender call here receives it.
     */
    public static int timeout = 1000;//超时时间
    /**
     * Sent as the text true or false in the test-flag slot of every request model built in this
     * class.
     */
    public static boolean testAppFlag = true;//测试/正式应用标识
    /**
     * Used as the app id of most risk records, as the third argument of DecryptByDevKey, and for
     * its length when generating SIDs in the threshold branches of asymmetricDecrypt and signData,
     * so those branches throw a NullPointerException until setConfig has set it.
     */
    public static String checkAppId;//首次调用AppID

    /**
     * Created in the constructor; getDeviceId recreates it only if it is null. Several methods
     * declare a local of the same name further down, which shadows this field for the rest of that
     * block.
     */
    private SystemInfoUtil systemInfo = null;
    //设备类型
    private static int deviceType = 1;
    /**
     * Flag value passed to Base64.encode and decode in most conversions here; other calls pass the
     * literal 2, which is the same value, so text encoded one way decodes the other.
     */
    private int base64Flags = 2;//Base64转码方式
    /**
     * Name of the SharedPreferences file that getContainerIds scans for stored certificate
     * entries.
     */
    static String prefsName = "SOFTSIMPrefsFile";//本地信息保存文件名
    private Context context;//context上下文
    /**
     * Static, so it holds whatever the last operation in any instance assigned; several methods
     * leave it untouched on some paths, so a caller can read an older value there.
     */
    private static int lastResultCode;
    /**
     * Created lazily by the first constructor, or by generateKeyPair if still null, and then
     * reused by every instance.
     */
    private static CryptoCore cryptoCore;
    /**
     * Rebuilt with the current serverUrl and timeout at the start of updateCert, updateCertStatus,
     * eraseCert, postLogs and changePin.
     */
    private SdkSession sdkSession;
    private static String logTag = "BaseService";
    /**
     * Writes risk-event rows; callers close the database with closeDB right after each
     * insertRecord, and postLogs reads the same table back.
     */
    private SpiteLogHelper logHelper;

    /**
     * Replaced by a fresh map on each getContainerIds call and handed out inside the returned
     * list, so the caller holds the map itself and the next call builds a new one.
     */
    Map<String, String> containerStatus = null;

    /**
     * Static counters of PIN failures seen by signData and asymmetricDecrypt respectively; the
     * shown code only increments them, and checkPinErrorCount turns them into risk events.
     */
    private static int signPinErrorCount = 0;
    private static int decryptPinErrorCount = 0;

    /**
     * Ensures the shared CryptoCore exists and, when the factory hands back a SoftCryptoCore,
     * switches the static deviceType from 1 to 2. That value selects the SIM ICCID path in
     * securityPolicySync and applyCert and sets the isSoftOrHard flag. Nothing here sets
     * deviceType back to 1, so once it is 2 it stays 2 for the process.
     */
    public CredentialService(Context context) {
        if (cryptoCore == null)
            cryptoCore = CryptoCoreFactory.getInstance();
        if (cryptoCore instanceof SoftCryptoCore)
            deviceType = 2;
        this.context = context;
        systemInfo = new SystemInfoUtil(context);
        logHelper = new SpiteLogHelper(this.context);
    }

    /**
     * setConfig() set all the res that are needed
     */
    public void setConfig(String mcheckAppId, String mserverUrl, int mtimeout, boolean mtestAppFlag) {
        // All four values are static, so this configures every CredentialService instance at once;
        // mtimeout affects only the SdkSession objects.
        serverUrl = mserverUrl;
        timeout = mtimeout;
        testAppFlag = mtestAppFlag;
        checkAppId = mcheckAppId;
    }

    /**
     * Compares the stored device fingerprint with a fresh systemInfo.SerialNumberMD5(hasSIM); a
     * mismatch wipes all keys and certificates and stores the new fingerprint. When nothing is
     * stored yet, nothing is compared or saved here. The return value is the core mapping of 0,
     * whichever branch ran.
     */
    public int checkDeviceInfo(boolean hasSIM) {
        String deviceId = CredentialStore.getSerialNumberMD5(context);
        if (deviceId != null && !deviceId.equals("")) {
            if (!systemInfo.SerialNumberMD5(hasSIM).equals(deviceId)) {
                GetLog.ShowLog(logTag, "init:设备信息发生改变，清除证书", "I");
                destroyAllKeys();
                CredentialStore.saveSerialNumberMD5(context, systemInfo.SerialNumberMD5(hasSIM));
            }
        }

        int result = ResultUtil.CoreComponentResultCheck(0);
        return result;
    }

    /**
     * Asks the server for the security policy of this app and device. The cipher device id comes
     * from the store; if none is stored, a soft device sends the SIM ICCID and a hard device sends
     * an empty string. Returns the raw HttpRes, or null when the ICCID is missing (lastResultCode
     * -36) or send throws SdkException (lastResultCode -1). Only a business code that maps to 0
     * leads to the status checks and to saving the business description.
     */
    public HttpRes securityPolicySync(String mCheckAppId, boolean testflag, String
            cipherEquipment) {
        String ciperDeviceId;
        lastResultCode = 0;
        // The assignment inside the condition keeps the stored id when present; a missing or empty
        // one falls through to the device-type choice below.
        if ((ciperDeviceId = CredentialStore.getCiperDeviceId(context)) == null || ciperDeviceId.equals("")) {
            if (deviceType == 2) {
                ciperDeviceId = systemInfo.getSimIccid();
                if (ciperDeviceId == null) {
                    lastResultCode = -36;
                    GetLog.ShowLog(logTag, "init error:" + lastResultCode, "E");
                    return null;
                }
            } else ciperDeviceId = "";
        }

        GetLog.ShowLog(logTag, "initService,ciperDeviceId =" + ciperDeviceId, "D");
        String sid = IdGenerator.generate(mCheckAppId.length());
        String serialNumber = systemInfo.getIMEI();
        HttpSender httpSender = new HttpSender();

        String timestamp_sec = currentTimestamp();
        GetLog.ShowLog(logTag, "cipherEquipmentID申请" + ciperDeviceId, "d");
        GetLog.ShowLog(logTag, "serialNumber申请" + serialNumber, "d");
        // Constructor arguments are positional, so their order has to follow SecurityPolicySyn;
        // the request carries both the static testAppFlag and the caller's testflag, plus
        // deviceType and the package name.
        SecurityPolicySyn model = new SecurityPolicySyn(
                timestamp_sec,
                sid,
                this.testAppFlag + "",
                mCheckAppId,
                serialNumber,
                ciperDeviceId,
                testflag + "",
                deviceType + "",
                context.getPackageName());

        HttpRes res = null;
        String ciperequipmentid;
        try {
            // The transport code from send picks the branch; ErrorCodeConversion.forInterface
            // turns the business code text into the SDK code kept in lastResultCode.
            res = httpSender.send(context, model, serverUrl);
            int resultCode = res.getErrorCode();
            GetLog.ShowLog(logTag, "code-->" + resultCode, "d");
            if (resultCode == 0) {
                String errcode = res.getBody().getBusinessCode();
                lastResultCode = ErrorCodeConversion.forInterface(errcode);
                GetLog.ShowLog(logTag, "business-->" + errcode, "d");
                if (lastResultCode == 0) {
                    String appStatus = res.getBody().getAppStatus();
                    String equipmentStatus = res.getBody().getCipherEquipmentStatus();
                    String devStatus = res.getBody().getDevStatus();
                    ciperequipmentid = res.getBody().getCipherEquipmentId();
                    GetLog.ShowLog(logTag, "cipherEquipmentID返回" + ciperequipmentid, "d");
                    // When any of the equipment, device or app status fields is "3", the core
                    // destroys every key and the store drops all certificates and key info before
                    // the business description is saved. A null status field throws here, since
                    // equals is called on it.
                    if (equipmentStatus.equals("3") || devStatus.equals("3") || appStatus.equals("3")) {
                        /*销毁证书*/
                        cryptoCore.DestroyAllKeys();
                        /*清空保存的密钥信息 */
                        CredentialStore.clearCerts(context);
                        CredentialStore.clearKeyInfo(context);
                    }
                    CredentialStore.saveBusinessDesc(context, res.getBody().getBusinessDesc());
                }
            } else {
                // A transport failure is reported by rewriting the returned response's error code
                // to -1; lastResultCode keeps the 0 set at the start.
                res.setErrorCode(-1);
            }
        } catch (SdkException e) {
            lastResultCode = -1;
        }
        GetLog.ShowLog(logTag, "securityPolicySyn iResult = " + lastResultCode, "V");
        return res;
    }

    /**
     * Initialises the native component with the files directory, the installed APK path and a
     * device binding string. Returns -1 when the package cannot be resolved, -22 when the APK path
     * is empty, and otherwise the mapped core result. A mapped -24 is treated like success, as in
     * checkApp; any other failure records risk event 4, but only when a cipher device id is
     * stored.
     */
    public int initComponent(String appId) {
        String dataPath = context.getFilesDir().getPath();
        String apkPath = null;
        try {
            apkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GetLog.ShowLog(logTag, "get apk path error:" + e.getMessage(), "E");
            return -1;
        }
        if (apkPath == null || apkPath.equals("")) {
            GetLog.ShowLog(logTag, "the apk_path is null", "E");
            return -22;
        }
        String imei = systemInfo.getIMEI();
        String imsi = systemInfo.getIMSI();
        //采集IMEI+IMSI进行绑定
        String devInfo = imei;
        // The binding string is the getIMEI value with the getIMSI value appended when that is
        // non-null; a null getIMEI value enters the concatenation as the text null.
        if ((imsi != null)) devInfo = imei + imsi;
        int result = cryptoCore.InitSoComponent(appId, dataPath, devInfo, apkPath);
        GetLog.ShowLog(logTag, "jni;So初始化返回结果：" + result, "D");
        int init_resultCode = ResultUtil.CoreComponentResultCheck(result);
        if (init_resultCode != 0 && init_resultCode != -24) {
            GetLog.ShowLog(logTag, "init error init_resultCode is :" + init_resultCode, "E");
            String timestamp_sec = currentTimestamp();
            /**
             *存储风控事件信息到本地数据库
             */
            String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
            if (ciperDeviceId != null) {
                logHelper.insertRecord("4", timestamp_sec,
                        appId, ciperDeviceId, getDeviceId());
                logHelper.closeDB();
                GetLog.ShowLog(logTag, "initService,风控事件4", "V");
            }
        }
        return init_resultCode;
    }

    /**
     * Creates a key pair in a container and asks the server to issue certificates for it. The real
     * container id is the timestamp_sec argument, generated when empty; the containerId argument
     * is only forwarded to ApplyCert in the slot the log calls caFlag. On success, the server's
     * encrypted private key is imported into the core, both certificates are saved under tags for
     * this container and the algorithm is recorded. The returned ResultVo carries the container
     * id, the cipher device id once the request is sent, and the final lastResultCode.
     */
    public ResultVo applyCert(User user, String appId, String pin, int algorithm,
                              int keyUsage, String containerId, String timestamp_sec) {
        // Starting at -1 means the early returns for a missing ICCID or serial number leave
        // lastResultCode at -1 while the ResultVo carries -38 or -20.
        lastResultCode = -1;
        ResultVo vo = new ResultVo();
        if (timestamp_sec == null || timestamp_sec.isEmpty()) {
            timestamp_sec = IdGenerator.generate(appId.length());
        }
        // Reached only when the generator returns null, which is reported as -2.
        if (timestamp_sec == null) {
            vo.setResultCode(-2);
            return vo;
        }
        vo.setContainerId(timestamp_sec);
        Log.i("TAG", timestamp_sec + "容器ID");
        byte[] cliKey = null;
        // The core never receives the PIN itself; it gets the Base64 text of digest(301, pin
        // bytes). The same value is sent to the server in the threshold branch and used again for
        // ImportEncKeyPair below, so keys made here are bound to that digest form.
        // getSymKeyFromEnvelope and importEncKeyPair apply the same transformation.
        String userPinDigest = Base64.encodeToString(digest(301, pin.getBytes()), 2);
        String keyType = "";
        byte[] tempEccPubKey0 = null;
        // Threshold branch: the server answers GetPartPublicKey with the partial public key P1,
        // and GenThresholdKeyPair combines it with a local share for algorithm 103 in this
        // container. It returns the joint public key, which is DER-encoded before being sent for
        // certification.
        if (algorithm == 104) {//sm2门限算法
            byte[] publicKey = null;
            String SID = IdGenerator.generate(appId.length());
            String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
            String serialNumber = systemInfo.getIMEI();
            GetLog.ShowLog(logTag, "once,门限算法入参SID" + SID, "E");
            GetLog.ShowLog(logTag, "once,门限算法入参appID" + appId, "E");
            GetLog.ShowLog(logTag, "once,门限算法入参ciperDeviceId" + ciperDeviceId, "E");
            GetLog.ShowLog(logTag, "once,门限算法入参containerId" + timestamp_sec, "E");
            HttpSender httpSender = new HttpSender();
            String timestamp_sec1 = currentTimestamp();
            GetPartPublicKey models = new GetPartPublicKey(
                    timestamp_sec1,
                    SID,
                    this.testAppFlag + "",
                    timestamp_sec,
                    userPinDigest,
                    ciperDeviceId,
                    serialNumber);
            try {
                HttpRes res = httpSender.send(context, models, serverUrl);
                if (res.getErrorCode() != 0) {
                    lastResultCode = -1;
                    vo.setResultCode(-1);
                    GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + lastResultCode, "V");
                    return vo;
                }
                // The business code text is parsed as an int; non-numeric text throws
                // NumberFormatException, which the SdkException handler below does not catch. A
                // non-zero code is mapped through ResultUtil.businessCheck and returned at once.
                int cipherTimeStamp = Integer.valueOf(res.getBody().getBusinessCode());
                if (cipherTimeStamp != 0) {
                    vo.setResultCode(lastResultCode = ResultUtil.businessCheck(cipherTimeStamp));
                    GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + lastResultCode, "V");
                    return vo;
                }
                String partpubKey = res.getBody().getP1();
                GetLog.ShowLog(logTag, "once,门限算法部分公钥" + partpubKey, "E");
                // keyType 2 is sent for an SM2 public key and 1 otherwise; the non-threshold
                // branch below makes the same choice from algorithm 103.
                if ((partpubKey) != null) {
                    keyType = "2";
                    GetLog.ShowLog(logTag, "once,核心组件门限算法返回值执行语句1", "E");
                    byte[] partpubKeyBytes = Base64.decode(partpubKey, 2);
                    GetLog.ShowLog(logTag, "once,核心组件门限算法返回值1--" + partpubKeyBytes, "E");
                    GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参containerId" + timestamp_sec, "E");
                    GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参partpubKey.getBytes()" + partpubKeyBytes, "E");
                    tempEccPubKey0 = cryptoCore.GenThresholdKeyPair(
                            103,
                            userPinDigest,
                            timestamp_sec,
                            partpubKeyBytes);
                    if (tempEccPubKey0 != null)
                        publicKey = SecuritySm2.sm2PubKeyDerEncode(tempEccPubKey0);
                    if (publicKey == null) {
                        lastResultCode = -2;
                        GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + lastResultCode, "E");
                        vo.setResultCode(lastResultCode);
                        return vo;
                    }
                    GetLog.ShowLog(logTag, "once,核心组件门限算法返回值2--" + new String(Base64.encode(tempEccPubKey0, 2)), "E");
                    GetLog.ShowLog(logTag, "once,applyCertPubKey" + publicKey, "E");
                    String base64 = new String(Base64.encode(publicKey, 2));
                    GetLog.ShowLog(logTag, "once,base64,pubKey=" + base64, "E");
                } else {
                    keyType = "1";
                }
            } catch (SdkException e) {
                lastResultCode = -1;
                vo.setResultCode(-1);
                GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + lastResultCode, "V");
                return vo;
            }
            cliKey = publicKey;
        } else {
            //生成密钥对
            cliKey = cryptoCore.GenKeyPair(algorithm, userPinDigest, timestamp_sec);
            if (cliKey == null) {
                lastResultCode = -2;
                GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + lastResultCode, "E");
                vo.setResultCode(lastResultCode);
                return vo;
            }
            GetLog.ShowLog(logTag, "jni非门限;生成业务密钥对返回结果：" + new String(cliKey), "E");
            // Only SM2 (103) output is DER-wrapped by SecuritySm2.sm2PubKeyDerEncode; other
            // algorithms send the core's bytes as returned.
            if (algorithm == 103) {//SM2算法
                keyType = "2";
                cliKey = SecuritySm2.sm2PubKeyDerEncode(cliKey);
                String base64 = cliKey == null ? null : new String(Base64.encode(cliKey, base64Flags));
                GetLog.ShowLog(logTag, "once,base64,pubKey=" + base64, "E");
            } else {
                keyType = "1";
            }
            if (cliKey == null || "".equals(cliKey)) {
                lastResultCode = -2;
                GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + lastResultCode, "E");
                vo.setResultCode(lastResultCode);
                return vo;
            }
            GetLog.ShowLog(logTag, "jni非门限执行结束", "E");
        }
        //将pubkey从byte[]转为Base64编码的字符串
        String pubKeyBase64Str = new String(Base64.encode(cliKey, base64Flags));
        GetLog.ShowLog(logTag, "sendApplyCertReq, publicKeyBase64=" + pubKeyBase64Str + "; length=" + pubKeyBase64Str.length(), "D");
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);

        String isSoftOrHard;
        // A soft device replaces the stored cipher device id with the SIM ICCID for the request
        // and for the certificate tags below, failing with -38 when there is no ICCID;
        // isSoftOrHard reports 2 for soft and 1 for hard.
        if (deviceType == 2) {
            ciperDeviceId = systemInfo.getSimIccid();
            if (ciperDeviceId == null) {
                vo.setResultCode(-38);
                return vo;
            }
            isSoftOrHard = "2";
        } else {
            isSoftOrHard = "1";
        }
        String serialNumber = getDeviceId();
        if (serialNumber == null) {
            vo.setResultCode(-20);
            return vo;
        }
        String sid = IdGenerator.generate(appId.length());
        GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId" + ciperDeviceId, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId--" + ciperDeviceId, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 SID--" + sid, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 mTestAppFlag--" + this.testAppFlag, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 appID--" + appId, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 publicKeyBase64--" + pubKeyBase64Str, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 isSoftorHard--" + isSoftOrHard, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId--" + ciperDeviceId, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 algor--" + keyType, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 containerId--" + timestamp_sec, "E");
        GetLog.ShowLog(logTag, "applycert证书入参 caFlag--" + containerId, "E");
        String timestamp_sec1 = currentTimestamp();
        // Arguments are positional and must follow ApplyCert's parameter order. The caller's
        // containerId sits right after appId, the generated container id comes after the phone
        // model, and the seven trailing empty strings fill the remaining fields with empty text.
        ApplyCert model = new ApplyCert(timestamp_sec1,
                sid,
                this.testAppFlag + "",
                appId,
                containerId,
                systemInfo.getIMEI(),
                ciperDeviceId,
                systemInfo.OSVersion(),
                "",
                systemInfo.PhonModels(),
                timestamp_sec,
                isSoftOrHard,
                user.getUsername(),
                keyType,
                user.getCardtype(),
                user.getCardnum(),
                pubKeyBase64Str,
                user.getMobilephone(),
                user.getAddress(),
                user.getPostalcode(),
                user.getMail(),
                user.getProvince(),
                user.getCity(),
                user.getUnitname(),
                user.getUserorg(),
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        );

        HttpSender httpSender = new HttpSender();

        HttpRes res;
        try {
            res = httpSender.send(context, model, serverUrl);
            int resultCode = res.getErrorCode();
            // The tags embed the ciperDeviceId used for this request. getCertificate, updateCert
            // and deleteContainer rebuild tags from CredentialStore.getCiperDeviceId, so they find
            // these entries only when both values are equal.
            String encentKey = buildEncryptCertTag(appId, ciperDeviceId, timestamp_sec);
            String sigKey = buildSigCertTag(appId, ciperDeviceId, timestamp_sec);
            vo.setCipherDeviceId(ciperDeviceId);
            if (resultCode == 0) {
                String errcode = res.getBody().getBusinessCode();
                // parseInt throws NumberFormatException on non-numeric text, which escapes this
                // method because only SdkException is caught.
                int business = Integer.parseInt(errcode);
                lastResultCode = ResultUtil.businessCheck(business);
                GetLog.ShowLog(logTag, "businessCode" + business, "d");
                if (lastResultCode == 0) {
                    String encCert = res.getBody().getEncryptCert();
                    String sigCert = res.getBody().getSignCert();
                    // The certificates are put on the ResultVo before the import, so a caller
                    // still sees them when the import then fails and lastResultCode becomes -1.
                    vo.setEncryptCert(encCert);
                    vo.setSignatureCert(sigCert);
                    String encMsg = res.getBody().getEncryptedSymKey();
                    if (encMsg != null && !encMsg.equals("")) {
                        byte[] cipherD = Base64.decode(encMsg.getBytes(), base64Flags);
                    }
                    String encData = res.getBody().getEncryptedPrivateKey();
                    // Imports the server-produced key material into the container under the PIN
                    // digest, passing keyUsage through. Only a 0 result leads to saving both
                    // certificates and the algorithm id. signData, asymmetricDecrypt and
                    // updateCert later compare that id with their algId and answer -52 on a
                    // mismatch.
                    int mResult = cryptoCore.ImportEncKeyPair(userPinDigest, algorithm,
                            Base64.decode(encCert.getBytes(), base64Flags),
                            Base64.decode(encData.getBytes(), base64Flags),
                            timestamp_sec, keyUsage);
                    GetLog.ShowLog(logTag, "Result--------------->" + mResult, "D");
                    if (mResult != 0) {
                        GetLog.ShowLog(logTag, "result != SDKErrorCode.SUCCESS", "d");
                        lastResultCode = -1;
                    } else {
                        CredentialStore.saveCert(context, encCert, encentKey);
                        CredentialStore.saveCert(context, sigCert, sigKey);
                        CredentialStore.saveAlgorithm(context, timestamp_sec, algorithm);
                    }
                }
            } else {
                lastResultCode = ResultUtil.NetResultCheck(resultCode);
            }
        } catch (SdkException e) {
            e.printStackTrace();
            lastResultCode = -1;
        }
        // Risk event 6 is recorded on every path that reaches here, failures included, with the
        // static checkAppId rather than the appId argument.
        String timestamp_sec1_2 = currentTimestamp();
        logHelper.insertRecord("6", timestamp_sec1_2, checkAppId, ciperDeviceId, getDeviceId());
        logHelper.closeDB();
        GetLog.ShowLog(logTag, "sendApplyCertReq,风控事件6", "D");
        vo.setResultCode(lastResultCode);
        GetLog.ShowLog(logTag, "SendApplyCertRequest iResult = " + lastResultCode, "V");
        return vo;
    }

    /**
     * Creates a key pair without asking for a certificate and returns its public key as Base64
     * text in the ResultVo. It uses the same threshold and plain paths and the same PIN digest as
     * applyCert, but a non-zero threshold business code is returned as received instead of through
     * businessCheck. When plain GenKeyPair fails or SM2 encoding yields null, the method returns
     * null rather than a ResultVo, so callers must handle both shapes.
     */
    public ResultVo generateKeyPair(String appId, int algorithm, String pin, String caFlag, String timestamp_sec) {
        lastResultCode = 0;
        ResultVo vo = new ResultVo();
        if (cryptoCore == null)
            cryptoCore = CryptoCoreFactory.getInstance();
        // A null timestamp_sec throws at isEmpty; an empty one is replaced by a generated
        // container id, which the caller reads back from the ResultVo.
        if (timestamp_sec.isEmpty()) timestamp_sec = IdGenerator.generate(appId.length());
        else if ("".endsWith(timestamp_sec)) timestamp_sec = IdGenerator.generate(appId.length());
        vo.setContainerId(timestamp_sec);
        //pin码转换
        String userPinDigest = Base64.encodeToString(digest(301, pin.getBytes()), 2);
        byte[] cliKey = null;
        if (algorithm == 104) {//sm2门限算法
            byte[] publicKey = null;
            String SID = IdGenerator.generate(appId.length());
            String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
            GetLog.ShowLog(logTag, "once,门限算法入参SID" + SID, "E");
            GetLog.ShowLog(logTag, "once,门限算法入参appID" + appId, "E");
            GetLog.ShowLog(logTag, "once,门限算法入参ciperDeviceId" + ciperDeviceId, "E");
            GetLog.ShowLog(logTag, "once,门限算法入参containerId" + timestamp_sec, "E");
            HttpSender httpSender = new HttpSender();
            String timestamp_sec1 = currentTimestamp();
            GetPartPublicKey models = new GetPartPublicKey(
                    timestamp_sec1,
                    SID,
                    this.testAppFlag + "",
                    timestamp_sec,
                    userPinDigest,
                    ciperDeviceId,
                    systemInfo.getIMEI());
            try {
                HttpRes res = httpSender.send(context, models, serverUrl);
                if (res.getErrorCode() != 0) {
                    lastResultCode = -1;
                    vo.setResultCode(-1);
                    GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + lastResultCode, "V");
                    return vo;
                }
                int cipherTimeStamp = Integer.valueOf(res.getBody().getBusinessCode());
                if (cipherTimeStamp != 0) {
                    lastResultCode = cipherTimeStamp;
                    vo.setResultCode(cipherTimeStamp);
                    GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + lastResultCode, "V");
                    return vo;
                }
                String partpubKey = res.getBody().getP1();
                GetLog.ShowLog(logTag, "once,门限算法部分公钥" + partpubKey, "E");
                if (res.getBody().getP1() != null) {
                    GetLog.ShowLog(logTag, "once,核心组件门限算法返回值执行语句1", "E");
                    byte[] partpubKeyBytes = Base64.decode(res.getBody().getP1(), 2);
                    GetLog.ShowLog(logTag, "once,核心组件门限算法返回值1--" + partpubKeyBytes, "E");
                    GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参containerId" + timestamp_sec, "E");
                    GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参partpubKey.getBytes()" + partpubKeyBytes, "E");
                    byte[] tempEccPubKey0 = cryptoCore.GenThresholdKeyPair(103, userPinDigest, timestamp_sec, partpubKeyBytes);
                    if (tempEccPubKey0 != null)
                        publicKey = SecuritySm2.sm2PubKeyDerEncode(tempEccPubKey0);
                    if (publicKey == null) {
                        lastResultCode = -2;
                        GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + lastResultCode, "E");
                        vo.setResultCode(lastResultCode);
                        GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + lastResultCode, "V");
                        return vo;
                    }
                    GetLog.ShowLog(logTag, "once,核心组件门限算法返回值2--" + new String(Base64.encode(tempEccPubKey0, 2)), "E");
                    GetLog.ShowLog(logTag, "once,applyCertPubKey" + publicKey, "E");
                    String base64 = new String(Base64.encode(publicKey, 2));
                    GetLog.ShowLog(logTag, "once,base64,pubKey=" + base64, "E");
                }
            } catch (SdkException e) {
                lastResultCode = -1;
                vo.setResultCode(-1);
                GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + lastResultCode, "V");
                return vo;
            }
            cliKey = publicKey;
        } else {
            //生成密钥对
            cliKey = cryptoCore.GenKeyPair(algorithm, userPinDigest, timestamp_sec);
            if (cliKey == null) {
                lastResultCode = -2;
                GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + lastResultCode, "E");
                return null;
            }
            GetLog.ShowLog(logTag, "jni非门限;生成业务密钥对返回结果：" + new String(cliKey), "E");
            if (algorithm == 103) {//SM2算法
                cliKey = SecuritySm2.sm2PubKeyDerEncode(cliKey);
                String base64 = cliKey == null ? null : new String(Base64.encode(cliKey, base64Flags));
                GetLog.ShowLog(logTag, "once,base64,pubKey=" + base64, "E");
            }
            if (cliKey == null) {
                lastResultCode = -2;
                GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + lastResultCode, "E");
                return null;
            }
            GetLog.ShowLog(logTag, "jni非门限执行结束", "E");
        }
        vo.setResultCode(lastResultCode);
        //将pubkey从byte[]转为Base64编码的字符串
        String pubKeyBase64Str = new String(Base64.encode(cliKey, base64Flags));
        vo.setPublicKey(pubKeyBase64Str);
        // An empty signature certificate is saved as a placeholder and the algorithm id is
        // recorded. getContainerIds therefore lists this container as false until a certificate is
        // stored, and algorithm checks already work for it. The tag has caFlag in the
        // cipher-device-id position, so it matches tags built elsewhere only when caFlag equals
        // that id.
        String signKey = buildSigCertTag(appId, caFlag, timestamp_sec);
        CredentialStore.saveCert(context, "", signKey);
        CredentialStore.saveAlgorithm(context, timestamp_sec, algorithm);
        GetLog.ShowLog(logTag, "sendApplyCertReq, publicKeyBase64=" + pubKeyBase64Str + "; length=" + pubKeyBase64Str.length(), "D");
        return vo;
    }

    /**
     * Renews the certificates of an existing container. It checks the recorded algorithm (-52),
     * the stored cipher device id (-38), the stored signature certificate (-18) and its public key
     * (-19), then sends the certificate serial number with the re-encoded public key. On success,
     * the returned key is imported with key usage 202 for algorithms 103 and 104 or 203 for 101,
     * and the new certificates and algorithm replace the stored ones. Any other algorithm returns
     * -3 after the request.
     */
    public ResultVo updateCert(String appId, String pin, String containerId, int algorithm) {
        sdkSession = new SdkSession(context, cryptoCore, "", serverUrl, timeout);
        lastResultCode = 0;
        ResultVo vo = new ResultVo();
        if (algorithm != CredentialStore.getAlgorithm(context, containerId)) {
            GetLog.ShowLog(logTag, "算法不匹配", "D");
            vo.setResultCode(-52);
            return vo;
        }
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
        if (ciperDeviceId == null) {
            vo.setResultCode(-38);
            return vo;
        }
        String encentKey = buildEncryptCertTag(appId, ciperDeviceId, containerId);
        String sigKey = buildSigCertTag(appId, ciperDeviceId, containerId);
        GetLog.ShowLog(logTag, "sigCertTag:" + sigKey, "I");
        String sigCert = CredentialStore.getCert(context, sigKey);
        // Absence is detected only as an empty string from getCert; parseCert then Base64-decodes
        // the stored text and asks the core for its fields.
        if ("".equals(sigCert)) {
            vo.setResultCode(-18);
            return vo;
        }
        GetLog.ShowLog(logTag, "sigCert:" + sigCert, "I");
        CertInfo certInfo = parseCert(sigCert.getBytes());
        String cert_sn = certInfo.getCertSN();
        GetLog.ShowLog(logTag, "certSN:" + cert_sn, "I");
        String pubkey = certInfo.getPubkey();
        byte[] pubKey = null;
        String keyType = "";
        if (pubkey == null) {
            vo.setResultCode(-19);
            return vo;
        } else {
            // For algorithms 103 and 104, the certificate's public key is DER-encoded through
            // SecuritySm2 before being sent; other algorithms send the decoded key unchanged.
            if (algorithm == 103 || algorithm == 104) {
                keyType = "2";
                pubKey = SecuritySm2.sm2PubKeyDerEncode(Base64.decode(pubkey, this.base64Flags));
                String base64 = new String(Base64.encode(pubKey, base64Flags));
                GetLog.ShowLog(logTag, "once,base64,pubKey=" + base64, "E");
            } else {
                keyType = "1";
                pubKey = Base64.decode(pubkey, this.base64Flags);
            }
        }
        String PublicKey = new String(Base64.encode(pubKey, base64Flags));
        GetLog.ShowLog(logTag, "publicKey:" + PublicKey, "I");
        String SID = IdGenerator.generate(appId.length());
        HttpSender httpSender = new HttpSender();
        String timestamp_sec = currentTimestamp();
        UpdateCert models = new UpdateCert(timestamp_sec,
                SID,
                this.testAppFlag + "",
                appId,
                systemInfo.getIMEI(),
                ciperDeviceId,
                containerId,
                PublicKey,
                cert_sn,
                keyType
        );
        HttpRes res = null;
        int mResult = 0;
        try {
            res = httpSender.send(context, models, serverUrl);
            if (res.getErrorCode() == 0) {
                String errcode = res.getBody().getBusinessCode();
                int business = Integer.parseInt(errcode);
                lastResultCode = ResultUtil.businessCheck(business);
                if (lastResultCode == 0) {
                    String Encrypt = res.getBody().getEncryptCert();
                    String sign = res.getBody().getSignCert();
                    vo.setEncryptCert(Encrypt);
                    vo.setSignatureCert(sign);
                    String encMsg = res.getBody().getEncryptedSymKey();
                    if (encMsg != null && !encMsg.equals("")) {
                        byte[] cipherD = Base64.decode(encMsg.getBytes(), base64Flags);
                    }
                    String encData = res.getBody().getEncryptedPrivateKey();
                    GetLog.ShowLog(logTag, "开始导入证书", "E");
                    if (algorithm == 103) {//非对称sm2算法证书
                        GetLog.ShowLog(logTag, "开始导入证书ASY_SM2", "E");
                        mResult = cryptoCore.ImportEncKeyPair(pin,
                                algorithm,
                                Base64.decode(Encrypt.getBytes(),
                                        base64Flags),
                                Base64.decode(res.getBody().getEncryptedPrivateKey().getBytes(), base64Flags),
                                containerId,
                                202);
                    } else if (algorithm == 101) {//对称sm4算法证书
                        GetLog.ShowLog(logTag, "开始导入证书SYM_SM4", "E");
                        mResult = cryptoCore.ImportEncKeyPair(pin,
                                algorithm,
                                Base64.decode(Encrypt.getBytes(),
                                        base64Flags),
                                Base64.decode(res.getBody().getEncryptedPrivateKey().getBytes(), base64Flags),
                                containerId,
                                203);
                    } else if (algorithm == 104) {//sm2门限算法
                        GetLog.ShowLog(logTag, "开始导入证书SM_SM2", "E");
                        mResult = cryptoCore.ImportEncKeyPair(pin,
                                algorithm,
                                Base64.decode(Encrypt.getBytes(),
                                        base64Flags),
                                Base64.decode(res.getBody().getEncryptedPrivateKey().getBytes(), base64Flags),
                                containerId,
                                202);

                        GetLog.ShowLog(logTag, "导入证书SM_SM2结束" + mResult, "E");

                    } else {
                        vo.setResultCode(-3);
                        return vo;
                    }
                    GetLog.ShowLog(logTag, "jni;导入业务密钥对返回结果：" + mResult, "D");
                    int init_resultCode = ResultUtil.CoreComponentResultCheck(mResult);
                    // The core result is mapped first; a non-zero mapped code becomes
                    // lastResultCode and nothing is saved, so the old certificates stay in place.
                    if (init_resultCode != 0) {
                        lastResultCode = init_resultCode;
                    } else {
                        CredentialStore.saveCert(context, Encrypt, encentKey);
                        CredentialStore.saveCert(context, sign, sigKey);
                        CredentialStore.saveAlgorithm(context, containerId, algorithm);
                    }
                }
            } else {
                lastResultCode = -1;
            }
        } catch (SdkException e) {
            // An SdkException returns -1 straight away, skipping risk event 9 and leaving
            // lastResultCode at 0.
            vo.setResultCode(-1);
            return vo;
        }
        String timestamp_sec1 = currentTimestamp();
        // Risk event 9 is recorded for transport failures and business errors as well as for
        // successes.
        logHelper.insertRecord("9", timestamp_sec1, checkAppId, ciperDeviceId, getDeviceId());
        logHelper.closeDB();
        vo.setResultCode(lastResultCode);
        GetLog.ShowLog(logTag, "sendUpdateCertReq iResult = " + lastResultCode, "V");
        return vo;
    }

    /**
     * Reports a certificate status change to the server. With a container id, the local signature
     * certificate is read and removed before its serial number is sent; with an empty id, every
     * stored certificate is cleared and an empty serial is sent. keyType is fixed at 0. Risk event
     * 10 is recorded unless the request throws, in which case -1 is returned.
     */
    public ResultVo updateCertStatus(String appId, String containerId) {
        sdkSession = new SdkSession(context, cryptoCore, "", serverUrl, timeout);
        lastResultCode = 0;
        ResultVo vo = new ResultVo();
        String keyType = "0";
        String cert_sn = "";
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
        if (ciperDeviceId == null) {
            vo.setResultCode(-38);
            return vo;
        }
        if (!"".equals(containerId)) {
            String sigKey = buildSigCertTag(appId, ciperDeviceId, containerId);
            String sigCert = CredentialStore.getCert(context, sigKey);
            // Removal happens before the empty check and before the request, so the local copy is
            // gone even when the method then returns -18 or the server call fails.
            CredentialStore.removeCert(context, sigKey);
            GetLog.ShowLog(logTag, "sigCertTag:" + sigKey, "I");
            CredentialStore.removeCert(context, sigKey);
            if ("".equals(sigCert)) {
                vo.setResultCode(-18);
                return vo;
            }
            GetLog.ShowLog(logTag, "sigCert:" + sigCert, "I");
            CertInfo certInfo = parseCert(sigCert.getBytes());
            cert_sn = certInfo.getCertSN();
            GetLog.ShowLog(logTag, "certSN:" + cert_sn, "I");
        } else {
            GetLog.ShowLog(logTag, "删除证书开始:", "D");
            CredentialStore.clearCerts(context);
            GetLog.ShowLog(logTag, "删除证书结束:", "D");
        }
        String SID = IdGenerator.generate(appId.length());
        HttpSender httpSender = new HttpSender();
        String timestamp_sec = currentTimestamp();
        UpdateCertStatus models = new UpdateCertStatus(timestamp_sec,
                SID,
                this.testAppFlag + "",
                appId,
                ciperDeviceId,
                containerId,
                keyType,
                cert_sn
        );
        HttpRes res = null;
        try {
            res = httpSender.send(context, models, serverUrl);
            if (res.getErrorCode() == 0) {
                String errcode = res.getBody().getBusinessCode();
                int business = Integer.parseInt(errcode);
                lastResultCode = ResultUtil.businessCheck(business);
            } else {
                lastResultCode = -1;
            }
        } catch (SdkException e) {
            vo.setResultCode(-1);
            return vo;
        }
        String timestamp_sec1 = currentTimestamp();
        logHelper.insertRecord("10", timestamp_sec1, checkAppId, ciperDeviceId, getDeviceId());
        logHelper.closeDB();
        vo.setResultCode(lastResultCode);
        GetLog.ShowLog(logTag, "sendUpdateCertStatusReq iResult = " + lastResultCode, "V");
        return vo;
    }

    /**
     * Asks the server to erase what docker identifies; docker is the only business field in
     * EraseCert. Local cleanup mirrors updateCertStatus: one container's signature certificate, or
     * all certificates for an empty containerId. A null stored cipher device id becomes the text
     * null inside the tag through string concatenation. Risk event 10 is recorded after the
     * request whether it succeeds or not.
     */
    public ResultVo eraseCert(String appId, String containerId, String docker) {
        sdkSession = new SdkSession(context, cryptoCore, "", serverUrl, timeout);
        lastResultCode = 0;
        ResultVo vo = new ResultVo();
        String cert_sn = "";
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
        if (!"".equals(containerId)) {
            String sigKey = buildSigCertTag(appId, ciperDeviceId, containerId);
            String sigCert = CredentialStore.getCert(context, sigKey);
            CredentialStore.removeCert(context, sigKey);
            GetLog.ShowLog(logTag, "sigCertTag:" + sigKey, "I");
            CredentialStore.removeCert(context, sigKey);
            if ("".equals(sigCert)) {
                vo.setResultCode(-18);
                return vo;
            }
            GetLog.ShowLog(logTag, "sigCert:" + sigCert, "I");
            CertInfo certInfo = parseCert(sigCert.getBytes());
            cert_sn = certInfo.getCertSN();
            GetLog.ShowLog(logTag, "certSN:" + cert_sn, "I");
        } else {
            GetLog.ShowLog(logTag, "删除证书开始:", "D");
            CredentialStore.clearCerts(context);
            GetLog.ShowLog(logTag, "删除证书结束:", "D");
        }
        String sid = IdGenerator.generate(appId.length());
        GetLog.ShowLog(logTag, "擦除组参" + sid, "E");
        GetLog.ShowLog(logTag, "擦除组参" + cryptoCore, "E");
        GetLog.ShowLog(logTag, "擦除组参" + docker, "E");
        HttpSender httpSender = new HttpSender();
        String timestamp_sec = currentTimestamp();
        EraseCert models = new EraseCert(timestamp_sec,
                sid,
                this.testAppFlag + "",
                docker);
        HttpRes res = null;
        try {
            res = httpSender.send(context, models, serverUrl);
            int resultCode = res.getErrorCode();
            if (resultCode == 0) {
                String errcode = res.getBody().getBusinessCode();
                int business = Integer.parseInt(errcode);
                if (lastResultCode == 0) {
                    lastResultCode = ResultUtil.businessCheck(business);
                }
            } else {
                // Transport failures go through ResultUtil.NetResultCheck here, whereas
                // updateCertStatus reports -1 for them.
                lastResultCode = ResultUtil.NetResultCheck(resultCode);
            }

        } catch (SdkException e) {
            e.printStackTrace();
            lastResultCode = -1;
        }
        String timestamp_sec1 = currentTimestamp();
        logHelper.insertRecord("10", timestamp_sec1, checkAppId, ciperDeviceId, getDeviceId());
        logHelper.closeDB();
        vo.setResultCode(lastResultCode);
        GetLog.ShowLog(logTag, "eraserCertStatusReq iResult = " + lastResultCode, "E");
        return vo;
    }

    /**
     * Summarises the local risk-event table by type and uploads one Risk per type. For each type,
     * the first row supplies the app id, cipher device id and serial number, each encrypted with
     * EncryptionUtil.symmAlgorithmSYMSM4 when non-empty. The first and last rows supply the time
     * span for the frequency. The table is cleared only when the server accepts the upload; with
     * an empty table nothing is sent and 0 is returned.
     */
    public int postLogs(String appId) {
        sdkSession = new SdkSession(context, cryptoCore, "", serverUrl, timeout);
        lastResultCode = 0;

        List<Risk> sms = new ArrayList<Risk>();

        GetLog.ShowLog(logTag, "开始读取数据库" + logHelper, "D");
        int[] typeSum = null;
        int i = 0;
        Cursor c = null;
        // The alias typeSum is the column name read back below; the query yields one row per
        // distinct risk_type.
        String sql = "select risk_type as typeSum from log_records group by risk_type";
        try {
            c = logHelper.execSQL(sql);
        } catch (Exception e) {
            logHelper.close();
            GetLog.ShowLog(logTag, "数据库查询异常", "D");
            e.printStackTrace();
            // A query failure closes the helper and returns -2 without contacting the server.
            return -2;
        }
        GetLog.ShowLog(logTag, "读取数据库完毕", "D");

        if (c.getCount() != 0) {
            typeSum = new int[c.getCount()];

            // The array is sized from the row count of the same cursor, so each distinct type gets
            // one slot and the index cannot run past the end.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                typeSum[i++] = c.getInt(c.getColumnIndex("typeSum"));
            }
            c.close();

            for (i = 0; i < typeSum.length; i++) {
                String type = String.valueOf(typeSum[i]);

                c = logHelper.query(type);
                if (c.getCount() != 0) {
                    Risk risk = new Risk();
                    String startTime = null;
                    String endTime = null;
                    if (c.moveToFirst()) {
                        int column_time = c.getColumnIndex("procetime");
                        int column_app_id = c.getColumnIndex("appid");
                        int column_outCipherEquipment = c.getColumnIndex("ciperequipmentid");
                        int column_serialNumber = c.getColumnIndex("serialnumber");

                        startTime = c.getString(column_time);
                        String mAppId = c.getString(column_app_id).trim();
                        String mOutCipherEquipmentId_before = c.getString(column_outCipherEquipment).trim();
                        String mSerialNumber_before = c.getString(column_serialNumber).trim();
                        String outAppId = "";
                        if (mAppId != null && !"".equals(mAppId)) {
                            outAppId = EncryptionUtil.symmAlgorithmSYMSM4(context,
                                    EncryptionUtil.secretKey,
                                    mAppId);//应用ID加密
                        }
                        String mOutCipherEquipmentId = "";
                        if (mOutCipherEquipmentId_before != null && !"".equals(mOutCipherEquipmentId_before)) {
                            mOutCipherEquipmentId = EncryptionUtil.symmAlgorithmSYMSM4(context,
                                    EncryptionUtil.secretKey,
                                    mOutCipherEquipmentId_before);//加密
                        }
                        String outSerialNumberId = "";
                        if (mSerialNumber_before != null && !"".equals(mSerialNumber_before)) {
                            outSerialNumberId = EncryptionUtil.symmAlgorithmSYMSM4(context,
                                    EncryptionUtil.secretKey,
                                    mSerialNumber_before);//加密
                        }
                        risk.setRiskType(type);
                        risk.setAppId(outAppId);
                        risk.setCipherEquipmentId(mOutCipherEquipmentId);
                        risk.setSerialNumber(outSerialNumberId);
                    }
                    if (c.moveToLast()) {
                        int column_time = c.getColumnIndex("procetime");
                        endTime = c.getString(column_time);
                    }
                    // The number of rows for this type is the event count in the frequency below.
                    int sun = c.getCount();

                    Date d1 = null;
                    Date d2 = null;
                    // Same pattern as currentTimestamp, which callers use to produce the procetime
                    // values passed to insertRecord, so those values parse back here.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    try {
                        d1 = df.parse(startTime);
                        GetLog.ShowLog(logTag, "开始时间：" + d1.toString(), "D");
                        d2 = df.parse(endTime);
                        GetLog.ShowLog(logTag, "结束时间：" + d2.toString(), "D");
                    } catch (ParseException e) {
                        GetLog.ShowLog(logTag, "format time error:" + e.getMessage(), "D");
                    }
                    long s = d1.getTime();
                    long e = d2.getTime();
                    long minute = 0;

                    // The span is in whole minutes by integer division. Rows 150 seconds apart
                    // give 150000 / 1000 / 60 = 2 minutes, and 10 rows then give a frequency of 10
                    // / 2 = 5. A span under 60 seconds gives 0, which is raised to 1 so the
                    // division cannot divide by zero; 10 rows then report 10.
                    minute = (e - s) / 1000 / 60;

                    if (minute <= 0) {
                        minute = 1;
                    }
                    long avg = sun / minute;

                    try {
                        risk.setFrequency(Long.toString(avg));
                        sms.add(risk);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                c.close();
            }

            String SID = IdGenerator.generate(appId.length());
            HttpSender httpSender = new HttpSender();

            String timestamp_sec = currentTimestamp();
            PostLog models = new PostLog(timestamp_sec,
                    SID,
                    this.testAppFlag + "",
                    sms
            );

            HttpRes res = null;
            try {
                res = httpSender.send(context, models, serverUrl);
                if (res.getErrorCode() == 0) {
                    String errcode = res.getBody().getBusinessCode();
                    int business = Integer.parseInt(errcode);
                    lastResultCode = ResultUtil.businessCheck(business);
                    if (lastResultCode == 0) {
                        // Records are deleted only on a mapped business success, so a failed
                        // upload leaves them for the next postLogs call.
                        logHelper.deleteRecord();
                    }
                } else {
                    lastResultCode = ResultUtil.NetResultCheck(res.getErrorCode());
                }
            } catch (SdkException e) {
                e.printStackTrace();
                lastResultCode = -1;
            }
        }
        if (c != null)
            c.close();
        // The database is closed on every path that gets past the initial query.
        logHelper.closeDB();
        GetLog.ShowLog(logTag, "postLogsReq iResult = " + lastResultCode, "d");
        return lastResultCode;
    }

    /**
     * Delegates to the SymCipher chosen by algid, handing it the container id with the data; no
     * PIN check or risk record happens on this path.
     */
    public byte[] symmetricEncrypt(int algid, String containerId, byte[] dataToEncrypt) {
        SymCipher symCipher = CipherFactory.getSymCipher(algid, context);
        return symCipher.encrypt(containerId, dataToEncrypt);
    }

    /**
     * Counterpart of symmetricEncrypt; the same algid and container id have to be given for the
     * cipher to reverse it.
     */
    public byte[] symmetricDecrypt(int algid, String containerId, byte[] dataToDecrypt) {
        SymCipher symCipher = CipherFactory.getSymCipher(algid, context);
        return symCipher.decrypt(containerId, dataToDecrypt);
    }

    /**
     * Encrypts with a caller-supplied public key, so no container or PIN is involved. Each call
     * records risk event 7 and submits a usage record of type 3 carrying cert_sn before the
     * encryption runs, so both are sent even when encryption then fails.
     */
    public byte[] asymmetricEncrypt(int algId, byte[] srcData, byte[] keyData, String cert_sn) {
        String deviceId = getDeviceId();
        if (deviceId == null) {
            GetLog.ShowLog(logTag, "deviceId无", "D");
            return null;
        }
        /**
         *存储风控事件信息到本地数据库
         */
        String timestamp_sec = currentTimestamp();
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
        logHelper.insertRecord("7", timestamp_sec, checkAppId, ciperDeviceId, deviceId);
        logHelper.closeDB();
        GetLog.ShowLog(logTag, "asyEncrypt,风控事件7", "V");

        GetLog.ShowLog(logTag, "证书序列号：" + cert_sn, "d");
        AsymCipher asymCipher = CipherFactory.getAsymCipher(algId, context);
        // SIDs here are generated from the length of SDKImpl.APPID, not of checkAppId.
        String SID = IdGenerator.generate(SDKImpl.APPID.length());
        String serialNumber = systemInfo.getIMEI();
        String cipherEquipmentID = CredentialStore.getCiperDeviceId(context);
        // This local SystemInfoUtil shadows the field for the rest of the method; serialNumber was
        // already read from the field's instance above.
        SystemInfoUtil systemInfo = new SystemInfoUtil(context);
        String systemVersion = systemInfo.OSVersion();//系统版本
        String phonModels = systemInfo.PhonModels();//手机型号
        String timestamp_sec1 = currentTimestamp();
        SynCertRecord models = new SynCertRecord(timestamp_sec1,
                SID,
                this.testAppFlag + "",
                SDKImpl.APPID,
                serialNumber,
                cipherEquipmentID,
                systemVersion,
                "",
                phonModels,
                "",
                "3",
                timestamp_sec1,
                cert_sn
        );
        SyncRecordTask syncRecordTask = new SyncRecordTask(models, context, serverUrl);
        syncRecordTask.submit();
        return asymCipher.encrypt(srcData, keyData);
    }

    /**
     * Decrypts with a container's private key after three gates: the algorithm recorded for the
     * container must equal algId (else -52), the PIN must pass checkPin, and a device id must be
     * present. A mapped -13 from checkPin counts a decrypt PIN failure, may record risk event 2,
     * and leaves lastResultCode as it was; any other non-zero result sets -13. Every failure
     * returns null.
     */
    public byte[] asymmetricDecrypt(int algId, byte[] src, String pin, String containerId) {
        if (algId != CredentialStore.getAlgorithm(context, containerId)) {
            lastResultCode = -52;
            GetLog.ShowLog(logTag, "本地算法：" + CredentialStore.getAlgorithm(context, containerId) + "接口传入算法：" + algId, "D");
            GetLog.ShowLog(logTag, "算法不匹配", "D");
            return null;
        }
        int result = checkPin(pin, containerId).getResultCode();
        String deviceId = getDeviceId();
        if (deviceId == null) {
            GetLog.ShowLog(logTag, "deviceId无", "D");
            return null;
        }
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
        if (result == -13) {
            decryptPinErrorCount++;
            checkPinErrorCount(checkAppId, ciperDeviceId, deviceId);
            return null;
        }
        if (result != 0) {
            lastResultCode = -13;
            GetLog.ShowLog(logTag, "PIN码错误", "D");
            return null;
        }

        // Threshold decryption runs in two halves. DecryptThresholdPart produces this device's
        // partial result, which is sent Base64-encoded with the PIN to the server. The server's T2
        // value is decoded and passed with the same ciphertext to DecryptThresholdFull to finish.
        // A transport error, a non-zero business code or an SdkException returns null without
        // setting lastResultCode.
        if (104 == algId) {//sm2门限算法
            byte[] partDecrypt = cryptoCore.DecryptThresholdPart(103, src, pin, containerId);
            String decryt1 = Base64.encodeToString(partDecrypt, 2);
            if ("".equals(partDecrypt)) {
                GetLog.ShowLog(logTag, "生成的部分解密为空", "D");
                return null;
            }
            String SID = IdGenerator.generate(checkAppId.length());
            HttpSender httpSender = new HttpSender();
            String timestamp_sec = currentTimestamp();
            GetPartDecrypt models = new GetPartDecrypt(timestamp_sec,
                    SID,
                    this.testAppFlag + "",
                    ciperDeviceId,
                    containerId,
                    pin,
                    decryt1);
            try {
                HttpRes res = httpSender.send(context, models, serverUrl);
                if (res.getErrorCode() != 0) {
                    return null;
                }
                int cipherTimeStamp = Integer.valueOf(res.getBody().getBusinessCode());
                if (cipherTimeStamp != 0) {
                    return null;
                }
                GetLog.ShowLog(logTag, "流程2 = ", "E");
                GetLog.ShowLog(logTag, "model.getT2 = " + res.getBody().getT2(), "E");
                GetLog.ShowLog(logTag, "containerId = " + containerId, "E");
                byte[] priDecrypt = cryptoCore.DecryptThresholdFull(103, src, pin, containerId, Base64.decode(res.getBody().getT2(), 2));
                SID = IdGenerator.generate(SDKImpl.APPID.length());
                String serialNumber = systemInfo.getIMEI();
                String cipherEquipmentID = CredentialStore.getCiperDeviceId(context);
                SystemInfoUtil systemInfo = new SystemInfoUtil(context);
                String systemVersion = systemInfo.OSVersion();//系统版本
                String phonModels = systemInfo.PhonModels();//手机型号
                timestamp_sec = currentTimestamp();
                SynCertRecord models1 = new SynCertRecord(timestamp_sec,
                        SID,
                        this.testAppFlag + "",
                        SDKImpl.APPID,
                        serialNumber,
                        cipherEquipmentID,
                        systemVersion,
                        "",
                        phonModels,
                        containerId,
                        "4",
                        timestamp_sec,
                        "");
                SyncRecordTask syncRecordTask = new SyncRecordTask(models1, context, serverUrl);
                syncRecordTask.submit();
                return priDecrypt;
            } catch (SdkException e) {
                return null;
            }
        } else {
            // Other algorithms decrypt locally through the AsymCipher for algId, which also
            // receives the PIN and checkAppId; its result is returned as is, after a usage record
            // of type 4 is submitted.
            byte[] priDecrypt = CipherFactory.getAsymCipher(algId, context).decrypt(containerId, src, pin, checkAppId);

            String SID = IdGenerator.generate(SDKImpl.APPID.length());
            String serialNumber = systemInfo.getIMEI();
            String cipherEquipmentID = CredentialStore.getCiperDeviceId(context);
            SystemInfoUtil systemInfo = new SystemInfoUtil(context);
            String systemVersion = systemInfo.OSVersion();//系统版本
            String phonModels = systemInfo.PhonModels();//手机型号
            String timestamp_sec = currentTimestamp();
            SynCertRecord models = new SynCertRecord(timestamp_sec,
                    SID,
                    this.testAppFlag + "",
                    SDKImpl.APPID,
                    serialNumber,
                    cipherEquipmentID,
                    systemVersion,
                    "",
                    phonModels,
                    containerId,
                    "4",
                    timestamp_sec,
                    "");
            SyncRecordTask syncRecordTask = new SyncRecordTask(models, context, serverUrl);
            syncRecordTask.submit();
            return priDecrypt;
        }
    }

    /**
     * Signs message with a container's private key. The gates match asymmetricDecrypt, except that
     * risk event 8 is recorded for every call passing the algorithm check, before the PIN result
     * is examined, and a mapped -13 counts a sign PIN failure. On success, a usage record of type
     * 1 is submitted and the signature bytes are returned; every failure returns null.
     */
    public byte[] signData(int algId, byte[] message, String pin, String containerId) {
        if (algId != CredentialStore.getAlgorithm(context, containerId)) {
            lastResultCode = -52;
            GetLog.ShowLog(logTag, "本地算法：" + CredentialStore.getAlgorithm(context, containerId) + "接口传入算法：" + algId, "D");
            GetLog.ShowLog(logTag, "算法不匹配", "D");
            return null;
        }
        int result = checkPin(pin, containerId).getResultCode();
        String deviceId = getDeviceId();
        if (deviceId == null) {
            GetLog.ShowLog(logTag, "获取sim卡信息失败", "D");
            return null;
        }
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
        /**
         *存储风控事件信息到本地数据库
         */
        String timestamp_sec = currentTimestamp();
        logHelper.insertRecord("8", timestamp_sec, checkAppId, ciperDeviceId, deviceId);
        logHelper.closeDB();
        if (result == -13) {
            signPinErrorCount++;
            checkPinErrorCount(checkAppId, ciperDeviceId, deviceId);
            return null;
        }
        if (result != 0) {
            lastResultCode = -13;
            GetLog.ShowLog(logTag, "验pin错误", "D");
            return null;
        }
        if (104 == algId) {//sm2门限算法
            byte[] partSignValues = cryptoCore.SignDataWithThresholdPart(103, message, pin, containerId);
            GetLog.ShowLog(logTag, "部分签名返回值：" + partSignValues, "D");
            // The local partial signature is split by position: bytes 0 to 63 are sent as Q1 and
            // bytes 64 to 95 as e. The core output must therefore hold at least 96 bytes or
            // subBytes throws, and bytes after index 95 are not sent.
            byte[] Q1 = subBytes(partSignValues, 0, 64);
            GetLog.ShowLog(logTag, "Q1：" + Q1, "D");
            byte[] e = subBytes(partSignValues, 64, 32);
            GetLog.ShowLog(logTag, "e：" + e, "D");


            if ("".equals(partSignValues)) {
                GetLog.ShowLog(logTag, "生成的部分签名为空", "D");
                return null;
            }
            GetLog.ShowLog(logTag, "ciperDeviceId：" + ciperDeviceId, "D");
            GetLog.ShowLog(logTag, "containerId：" + containerId, "D");

            String SID = IdGenerator.generate(checkAppId.length());
            GetLog.ShowLog(logTag, "checkAppId：" + checkAppId, "D");
            GetLog.ShowLog(logTag, "sid：" + SID, "D");


            HttpSender httpSender = new HttpSender();
            String timestamp_sec1 = currentTimestamp();
            GetPartSign models = new GetPartSign(timestamp_sec1,
                    SID,
                    this.testAppFlag + "",
                    containerId,
                    ciperDeviceId,
                    pin,
                    Base64.encodeToString(Q1, 2),
                    Base64.encodeToString(e, 2));
            try {
                HttpRes res = httpSender.send(context, models, serverUrl);
                if (res.getErrorCode() != 0) {
                    return null;
                }
                int cipherTimeStamp = Integer.valueOf(res.getBody().getBusinessCode());
                if (cipherTimeStamp != 0) {
                    return null;
                }

                // The server's S2, S3 and R values are Base64-decoded and combined by
                // SignDataWithThresholdFull into the final signature; message is not passed again
                // at this step.
                byte[] sigValues = cryptoCore.SignDataWithThresholdFull(103, pin, containerId, Base64.decode(res.getBody().getS2(), 2),
                        Base64.decode(res.getBody().getS3(), 2), Base64.decode(res.getBody().getR(), 2));
                GetLog.ShowLog(logTag, "containerId" + containerId, "E");
                String sigValue = new String(Base64.encode(sigValues, 2));
                GetLog.ShowLog(logTag, "sigValues：" + sigValue, "E");
                String SignBase64Str = sigValue;
                SID = IdGenerator.generate(SDKImpl.APPID.length());
                String serialNumber = systemInfo.getIMEI();
                String cipherEquipmentID = CredentialStore.getCiperDeviceId(context);
                SystemInfoUtil systemInfo = new SystemInfoUtil(context);
                String systemVersion = systemInfo.OSVersion();//系统版本
                String phonModels = systemInfo.PhonModels();//手机型号
                timestamp_sec1 = currentTimestamp();


                SynCertRecord models1 = new SynCertRecord(timestamp_sec1,
                        SID,
                        this.testAppFlag + "",
                        SDKImpl.APPID,
                        serialNumber,
                        cipherEquipmentID,
                        systemVersion,
                        "",
                        phonModels,
                        containerId,
                        "1",
                        timestamp_sec1,
                        "");
                SyncRecordTask syncRecordTask = new SyncRecordTask(models1, context, serverUrl);
                syncRecordTask.submit();
                // Encoding the signature to Base64 and decoding it back returns the same bytes the
                // core produced.
                byte[] signValues = Base64.decode(SignBase64Str, 2);
                return signValues;
            } catch (SdkException e1) {
                return null;
            }
        } else {
            byte[] signValues = CipherFactory.getAsymCipher(algId, context).sign(containerId, message, pin, checkAppId);
            if (signValues == null) {
                GetLog.ShowLog(logTag, "签名失败", "D");
                return null;
            }
            String SignBase64Str = Base64.encodeToString(signValues, 2);
            GetLog.ShowLog(logTag, "签名值" + SignBase64Str, "D");

            String SID = IdGenerator.generate(SDKImpl.APPID.length());
            String serialNumber = systemInfo.getIMEI();
            String cipherEquipmentID = CredentialStore.getCiperDeviceId(context);
            SystemInfoUtil systemInfo = new SystemInfoUtil(context);
            String systemVersion = systemInfo.OSVersion();//系统版本
            String phonModels = systemInfo.PhonModels();//手机型号
            String timestamp_sec1 = currentTimestamp();

            SynCertRecord models = new SynCertRecord(timestamp_sec1,
                    SID,
                    this.testAppFlag + "",
                    SDKImpl.APPID,
                    serialNumber,
                    cipherEquipmentID,
                    systemVersion,
                    "",
                    phonModels,
                    containerId,
                    "1",
                    timestamp_sec1,
                    "");
            SyncRecordTask syncRecordTask = new SyncRecordTask(models, context, serverUrl);
            syncRecordTask.submit();
            signValues = Base64.decode(SignBase64Str, 2);
            return signValues;
        }
    }

    /**
     * Copies count bytes starting at begin into a new array; begin 64 and count 32 over a 96-byte
     * source copies indices 64 to 95. A source shorter than begin + count throws
     * ArrayIndexOutOfBoundsException, a null source throws NullPointerException, and count 0
     * yields an empty array.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) {
            bs[i - begin] = src[i];
        }
        return bs;
    }

    /**
     * Verifies sign over src with the public key in a certificate; cert holds the certificate's
     * Base64 text and is decoded before use. The core code is mapped by CoreComponentResultCheck
     * and returned, and a usage record of type 2 carrying cert_sn is submitted whatever the
     * outcome.
     */
    public int verifySign(int algId, byte[] cert, byte[] src, byte[] sign, String cert_sn) {
        GetLog.ShowLog(logTag, "证书序列号：" + cert_sn, "d");
        GetLog.ShowLog(logTag, "algorithm=" + algId, "E");
        GetLog.ShowLog(logTag, "cert=" + new String(cert), "E");
        GetLog.ShowLog(logTag, "src=" + new String(src), "E");
        GetLog.ShowLog(logTag, "sign=" + new String(Base64.encode(sign, 2)), "E");
        AsymCipher asymCipher = CipherFactory.getAsymCipher(algId, context);
        int result = asymCipher.verify(Base64.decode(cert, 2), src, sign);
        GetLog.ShowLog(logTag, "错误码=" + result, "E");
        result = ResultUtil.CoreComponentResultCheck(result);
        String SID = IdGenerator.generate(SDKImpl.APPID.length());
        String serialNumber = systemInfo.getIMEI();
        String cipherEquipmentID = CredentialStore.getCiperDeviceId(context);
        SystemInfoUtil systemInfo = new SystemInfoUtil(context);
        String systemVersion = systemInfo.OSVersion();//系统版本
        String phonModels = systemInfo.PhonModels();//手机型号
        String timestamp_sec = currentTimestamp();
        SynCertRecord models = new SynCertRecord(timestamp_sec,
                SID,
                this.testAppFlag + "",
                SDKImpl.APPID,
                serialNumber,
                cipherEquipmentID,
                systemVersion,
                "",
                phonModels,
                "",
                "2",
                timestamp_sec,
                cert_sn);
        SyncRecordTask syncRecordTask = new SyncRecordTask(models, context, serverUrl);
        syncRecordTask.submit();
        return result;
    }

    /**
     * Hashes with the cipher CipherFactory picks for algId; the PIN paths call it with 301 to
     * derive the PIN text handed to the core.
     */
    public byte[] digest(int algId, byte[] message) {
        return CipherFactory.getHashCipher(algId, context).digest(message);
    }

    /**
     * Encrypts a whole file into outFile with the symmetric cipher for algId and containerId. A
     * null or empty path or container id gives -3, and a missing input file gives -15. The input
     * is read into memory in one piece, sized by available(). A FileNotFoundException while
     * opening either file gives -15, and any other exception gives -2.
     */
    public int fileEncrypt(int algId, String inFile, String outFile, String containerId, boolean overFile) {
        if (inFile == null || inFile.equals("") || outFile == null || outFile.equals("") || containerId == null || containerId.equals("")) {
            lastResultCode = -3;
            return -3;
        }
        File file = new File(inFile);
        if (!file.exists()) {
            lastResultCode = -15;
            return -15;
        }
        GetLog.ShowLog(logTag, "fileEncrypt,filePath=" + inFile + ",encryptPath = " + outFile, "D");
        SymCipher fileCipher = CipherFactory.getSymCipher(algId, context);
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(inFile);
            byte[] plain = new byte[inputStream.available()];
            inputStream.read(plain);
            byte[] encryptPath = fileCipher.encrypt(containerId, plain);
            outputStream = new FileOutputStream(outFile);
            outputStream.write(encryptPath);
            // The streams are closed here, so the optional delete below acts on a closed file;
            // closing them again in finally through closeQuietly has no further effect.
            inputStream.close();
            outputStream.close();
            // The input is deleted only after the output has been written and closed, so a failure
            // before this point leaves the original file in place.
            if (true == overFile) {
                file.delete();
            }
            lastResultCode = 0;
            return 0;
        } catch (FileNotFoundException e) {
            GetLog.ShowLog(logTag, "encrypt file error,error message:" + e.getMessage(), "D");
            lastResultCode = -15;
            return -15;
        } catch (Exception e) {
            GetLog.ShowLog(logTag, "encrypt file error,error message:" + e.getMessage(), "D");
            lastResultCode = -2;
            return -2;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Mirror of fileEncrypt with decrypt in place of encrypt: the same checks, codes and overFile
     * deletion of the input, here the encrypted file, apply, and the log lines reuse the encrypt
     * wording.
     */
    public int fileDecrypt(int algId, String inFile, String outFile, String containerId, boolean overFile) {
        if (outFile == null || outFile.equals("") || inFile == null || inFile.equals("") || containerId == null || containerId.equals("")) {
            lastResultCode = -3;
            return -3;
        }
        File file = new File(inFile);
        if (!file.exists()) {
            lastResultCode = -15;
            return -15;
        }
        GetLog.ShowLog(logTag, "fileEncrypt,encryptPath=" + inFile + ",rsPath = " + outFile, "D");
        SymCipher fileCipher = CipherFactory.getSymCipher(algId, context);
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(inFile);
            byte[] encryptPath = new byte[inputStream.available()];
            inputStream.read(encryptPath);
            byte[] rsPath = fileCipher.decrypt(containerId, encryptPath);
            outputStream = new FileOutputStream(outFile);
            outputStream.write(rsPath);
            inputStream.close();
            outputStream.close();
            if (true == overFile) {
                file.delete();
            }
            lastResultCode = 0;
            return 0;
        } catch (FileNotFoundException e) {
            GetLog.ShowLog(logTag, "encrypt file error,error message:" + e.getMessage(), "D");
            lastResultCode = -15;
            return -15;

        } catch (Exception e) {
            GetLog.ShowLog(logTag, "encrypt file error,error message:" + e.getMessage(), "D");
            lastResultCode = -2;
            return -2;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Closes a stream if one was opened and swallows any IOException, so a close failure in
     * finally cannot replace the result already being returned.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns a container's stored certificate text as bytes: certType 0 reads the signature
     * certificate and 1 the encryption certificate, both under tags built from the stored cipher
     * device id. An empty stored value gives null with -18, any other certType gives null with -3,
     * and a missing cipher device id gives null without touching lastResultCode. Success also
     * leaves lastResultCode unchanged.
     */
    public byte[] getCertificate(String appname, int certType, String containerId) {
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
        if (ciperDeviceId == null) return null;
        String encentKey = buildEncryptCertTag(appname, ciperDeviceId, containerId);
        String sigKey = buildSigCertTag(appname, ciperDeviceId, containerId);
        if (certType == 0) {//签名证书
            String sigCert = CredentialStore.getCert(context, sigKey);
            GetLog.ShowLog(logTag, "sig cert:" + sigCert, "D");
            if (!sigCert.equals("")) {
                return sigCert.getBytes();
            } else {
                lastResultCode = -18;
                return null;
            }
        } else if (certType == 1) {//加密证书
            String encCert = CredentialStore.getCert(context, encentKey);
            GetLog.ShowLog(logTag, "encrypt cert:" + encCert, "D");
            if (!encCert.equals("")) {
                return encCert.getBytes();
            } else {
                lastResultCode = -18;
                return null;
            }
        } else {
            lastResultCode = -3;
            return null;
        }
    }

    /**
     * Decodes the Base64 certificate text and asks the core for one field per index: 4 issuer, 3
     * subject, 2 serial number, 1 version, 5 not-after, 6 not-before and 7 public key. A field is
     * set only when the core returns non-null bytes, so missing items stay null; updateCert turns
     * a null public key into -19. The public key is kept as Base64 with base64Flags, and the other
     * fields as text built from the bytes.
     */
    public CertInfo parseCert(byte[] cert) {
        CertInfo certInfo = new CertInfo();
        byte[] userCert = Base64.decode(cert, this.base64Flags);
        byte[] issuer = cryptoCore.GetCertItem(userCert, 4);
        if (issuer != null) {
            certInfo.setIssuerDN(new String(issuer));
            GetLog.ShowLog(logTag, "analysisCert--issuer:" + new String(issuer), "D");
        }
        byte[] subject = cryptoCore.GetCertItem(userCert, 3);
        if (subject != null) {
            certInfo.setSubjectDN(new String(subject));
            GetLog.ShowLog(logTag, "analysisCert--subject:" + new String(subject), "D");
        }
        byte[] serial = cryptoCore.GetCertItem(userCert, 2);
        if (serial != null) {
            certInfo.setCertSN(new String(serial));
            GetLog.ShowLog(logTag, "analysisCert--serial:" + new String(serial), "D");
        }
        byte[] version = cryptoCore.GetCertItem(userCert, 1);
        if (version != null) {
            certInfo.setVersion(new String(version));
            GetLog.ShowLog(logTag, "analysisCert--version:" + new String(version), "D");
        }
        byte[] after_time = cryptoCore.GetCertItem(userCert, 5);
        if (after_time != null) {
            certInfo.setNotAfter(new String(after_time));
            GetLog.ShowLog(logTag, "analysisCert--after_time:" + certInfo.getNotAfter(), "D");
        }
        byte[] before_time = cryptoCore.GetCertItem(userCert, 6);
        if (before_time != null) {
            GetLog.ShowLog(logTag, "analysisCert--before_time:" + new String(before_time), "D");
            certInfo.setNotBefore(new String(before_time));
        }
        byte[] pubkey = cryptoCore.GetCertItem(userCert, 7);
        if (pubkey != null) {
            GetLog.ShowLog(logTag, "analysisCert--pubkey:" + Base64.encodeToString(pubkey, base64Flags), "D");
            certInfo.setPubkey(Base64.encodeToString(pubkey, base64Flags));
        }
        return certInfo;
    }

    /**
     * Destroys every key in the core and clears all stored certificates but not the stored key
     * info, which securityPolicySync also clears on a status of 3. The core code is mapped before
     * it is returned.
     */
    public int destroyAllKeys() {
        int result = cryptoCore.DestroyAllKeys();
        GetLog.ShowLog(logTag, "jni;销毁设备上所有密钥返回结果：" + result, "D");
        CredentialStore.clearCerts(context);
        result = ResultUtil.CoreComponentResultCheck(result);
        return result;
    }

    /**
     * Stored certificates are removed only after the core reports the container deleted, so a
     * failed core call leaves both sides unchanged.
     */
    public int deleteContainer(String appid, String containerId) {
        int mResult = cryptoCore.DeleteContainer(containerId);
        GetLog.ShowLog(logTag, "jni;删除业务签名和加密公私钥信息返回结果：" + mResult, "D");
        int init_resultCode = ResultUtil.CoreComponentResultCheck(mResult);
        if (init_resultCode == 0) {
            //删除本地保存的证书
            String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
            String encentKey = buildEncryptCertTag(appid, ciperDeviceId, containerId);
            String sigKey = buildSigCertTag(appid, ciperDeviceId, containerId);
            CredentialStore.removeCert(context, encentKey);
            CredentialStore.removeCert(context, sigKey);
        }
        return init_resultCode;
    }

    /**
     * Changes the PIN in the core and returns the mapped result. GetPINInfo is then called with
     * the new PIN; when its first element is 0, the third element goes into residueTime, and
     * otherwise it is only logged.
     */
    public ResultVo modifyPin(String appId, String oldPin, String newPin) {
        ResultVo vo = new ResultVo();
        int result = cryptoCore.ModifyUserPin(appId, oldPin, newPin);
        result = ResultUtil.CoreComponentResultCheck(result);
        vo.setResultCode(result);
        int[] pinInfo = cryptoCore.GetPINInfo(newPin);
        if (pinInfo[0] == 0) {
            vo.setResidueTime(pinInfo[2]);
        } else {
            GetLog.ShowLog(logTag, "modPin 剩余错误次数 ", pinInfo[2] + "");
        }
        return vo;
    }

    /**
     * Sends the PIN change to the server only; the core is not called. A mapped business error is
     * reported as -1 in the ResultVo while lastResultCode keeps the mapped code. A transport error
     * puts the NetResultCheck code in both, and an SdkException gives -1 and leaves lastResultCode
     * as it was.
     */
    public ResultVo changePin(final String containerId, final String oldPin, final String newPin, final String mCheckAppId) {
        sdkSession = new SdkSession(context, cryptoCore, "", serverUrl, timeout);
        ResultVo vo = new ResultVo();
        String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
        if (ciperDeviceId == null) {
            vo.setResultCode(-38);
            return vo;
        }
        String sid = IdGenerator.generate(mCheckAppId.length());
        String timestamp_sec = currentTimestamp();
        ChangePin models = new ChangePin(timestamp_sec,
                sid,
                this.testAppFlag + "",
                ciperDeviceId,
                newPin,
                oldPin,
                containerId
        );
        HttpSender httpSender = new HttpSender();
        try {
            HttpRes res = httpSender.send(context, models, serverUrl);
            int resultCode = res.getErrorCode();
            if (resultCode == 0) {
                String errMsg = res.getBody().getBusinessCode();
                lastResultCode = ResultUtil.businessCheck(Integer.parseInt(errMsg));
                if (lastResultCode == 0) {
                    vo.setResultCode(lastResultCode);
                } else {
                    vo.setResultCode(-1);
                }
            } else {
                lastResultCode = ResultUtil.NetResultCheck(resultCode);
                vo.setResultCode(lastResultCode);
            }
        } catch (SdkException e1) {
            vo.setResultCode(-1);
            e1.printStackTrace();
        }
        return vo;
    }

    /**
     * Checks the PIN in the core, then reads PIN info for the container and stores its third
     * element in residueTime. The result code is the mapped core code, which signData and
     * asymmetricDecrypt compare with -13.
     */
    public ResultVo checkPin(String pin, String containerId) {
        ResultVo vo = new ResultVo();
        int result = cryptoCore.CheckPin(pin, containerId);
        int[] pinInfo = cryptoCore.GetPINInfo(containerId);
        vo.setResidueTime(pinInfo[2]);
        vo.setResultCode(ResultUtil.CoreComponentResultCheck(result));
        return vo;
    }

    /**
     * Authenticates a calling application through the core. A mapped 0 or -24 returns 0. Any other
     * result records risk event 3, with imsi in the app-id slot, and returns -27 whatever the
     * underlying code was.
     */
    public int checkApp(int KeyTpye, int envelopeIndex, String imsi, String zid, String pin) {
        int mResult = cryptoCore.CheckApp(KeyTpye, envelopeIndex, pin, zid);
        GetLog.ShowLog(logTag, "jni;第三方应用认证，Agent验证调用者返回结果：" + mResult, "D");
        int init_resultCode = ResultUtil.CoreComponentResultCheck(mResult);
        String serialNumber = getDeviceId();
        if (serialNumber == null) {
            return -20;
        }
        if ((init_resultCode == 0) || (init_resultCode == -24)) {
            return 0;
        } else {
            GetLog.ShowLog(logTag, "init error init_resultCode is :" + init_resultCode, "E");
            String timestamp_sec = currentTimestamp();

            /**
             *存储风控事件信息到本地数据库
             */
            String ciperDeviceId = CredentialStore.getCiperDeviceId(context);
            logHelper.insertRecord("3", timestamp_sec, imsi, ciperDeviceId, serialNumber);
            logHelper.closeDB();
            GetLog.ShowLog(logTag, "checkApp,风控事件3", "V");
            return -27;
        }
    }

    /**
     * The core call takes processId before type, the reverse of this method's parameter order.
     */
    public String getAppFingerprint(int index, int type, String processId) {
        String mAppFinger = cryptoCore.GetAppFingerprint(index, processId, type);
        GetLog.ShowLog(logTag, "jni;根据应用进程号获取应用指纹返回结果：" + mAppFinger, "D");
        GetLog.ShowLog(logTag, "appFinger：" + mAppFinger, "D");
        return mAppFinger;
    }

    /**
     * Reads the static code, so it reflects the latest assignment by any instance; methods that
     * skip the assignment on some path leave an older value here.
     */
    public int getLastResultCode() {
        return lastResultCode;
    }

    /**
     * The raw core result is passed through CoreComponentResultCheck before it is returned.
     */
    public int verifyServerCert(byte[] serverSign, byte[] cert) {
        int mResult = cryptoCore.VerifyByServerCert(serverSign, cert);
        GetLog.ShowLog(logTag, "jni;服务器签名验证返回结果：" + mResult, "D");
        return ResultUtil.CoreComponentResultCheck(mResult);
    }

    /**
     * Any non-zero core result is reported as -37 without going through CoreComponentResultCheck.
     */
    public int unlockPin(String pin) {
        int mResult = cryptoCore.UnLockPin(pin);
        GetLog.ShowLog(logTag, "jni;解锁pin返回结果：" + mResult, "D");
        if (mResult == 0)
            return 0;
        else {
            return -37;
        }
    }

    /**
     * Passes the data length and the static checkAppId along with the data, and builds a String
     * from the returned bytes with the platform default charset; null from the core gives null.
     */
    public String decryptByDevKey(byte[] encryptedData) {
        byte[] bs = cryptoCore.DecryptByDevKey(encryptedData, encryptedData.length, this.checkAppId);
        GetLog.ShowLog(logTag, "jni;软密码设备解密返回结果：" + (bs != null), "D");
        if (bs != null)
            return new String(bs);
        else
            return null;
    }

    /**
     * The tag is plain concatenation with no separators: app APP, device DEV9 and container C1
     * give APPDEV9C1encrypt, and a null part appears as the text null. Every save, read and
     * removal of the same certificate has to pass identical parts.
     */
    public static String buildEncryptCertTag(String appId, String ciperDeviceId, String containerId) {
        return appId + ciperDeviceId + containerId + "encrypt";
    }

    /**
     * Same scheme ending in sig, e.g. APPDEV9C1sig. getContainerIds finds signature entries by
     * looking for sig in preference keys and strips these last three characters.
     */
    public static String buildSigCertTag(String appId, String ciperDeviceId, String containerId) {
        return appId + ciperDeviceId + containerId + "sig";
    }

    /**
     * Records risk event 1 while signPinErrorCount exceeds 4 and event 2 while
     * decryptPinErrorCount exceeds 4, so the fifth failure of a kind and each later one add a row.
     * Both counters are checked on every call, so a sign failure also records event 2 once decrypt
     * failures have passed 4. Any null argument skips the recording.
     */
    private void checkPinErrorCount(String appId, String ciperDeviceId, String phoneId) {
        String timestamp_sec = currentTimestamp();
        if(appId==null||ciperDeviceId==null||phoneId==null) return;
        /**
         *存储风控事件信息到本地数据库
         */
        if (signPinErrorCount > 4) {
            logHelper.insertRecord("1", timestamp_sec, appId, ciperDeviceId, phoneId);
            logHelper.closeDB();
            GetLog.ShowLog(logTag, "checkPinErrorCount,风控事件1", "V");
        }
        if (decryptPinErrorCount > 4) {
            logHelper.insertRecord("2", timestamp_sec, appId, ciperDeviceId, phoneId);
            logHelper.closeDB();
            GetLog.ShowLog(logTag, "checkPinErrorCount,风控事件2", "V");
        }
    }

    /**
     * Produces a local-time stamp of 17 digits: 4 for the year, 2 each for month, day, hour,
     * minute and second, and 3 for milliseconds. postLogs parses risk rows with the same pattern.
     */
    public String currentTimestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp_sec = formatter.format(new Date(System.currentTimeMillis()));
        return timestamp_sec;
    }

    /**
     * Recovers the plain cipher device id from its stored form. The stored text is Base64-decoded
     * and decrypted by the core with SymDecrypt(201, ...), using as key the getIMEI value fitted
     * to 16 characters by padTo16. Returns null when nothing is stored, when that key is null, or
     * when decoding or decryption yields null. The other methods here read
     * CredentialStore.getCiperDeviceId directly instead of calling this.
     */
    public String getCiperDeviceId(Context context) {
        String ciperDeviceIdSM4 = CredentialStore.getCiperDeviceId(context);
        GetLog.ShowLog(logTag, "CiperDeviceId,ciperDeviceIdSM4=" + ciperDeviceIdSM4, "D");
        if (("".equals(ciperDeviceIdSM4)) || (ciperDeviceIdSM4 == null))
            return null;
        String phoneId = padTo16(systemInfo.getIMEI());
        GetLog.ShowLog(logTag, "CiperDeviceId.java,phoneId=" + phoneId, "V");
        if (phoneId != null) {
            byte[] ciperDeciceSM4 = Base64.decode(ciperDeviceIdSM4, this.base64Flags);
            if (ciperDeciceSM4 != null) {
                byte[] ciperDeciceSM2 = cryptoCore.SymDecrypt(201, phoneId, ciperDeciceSM4);
                if (ciperDeciceSM2 != null) {
                    ciperDeviceIdSM4 = new String(ciperDeciceSM2);
                    GetLog.ShowLog(logTag, "CiperDeviceId=" + ciperDeviceIdSM4, "D");
                    return ciperDeviceIdSM4;
                }
            }
        }
        return null;
    }

    /**
     * Returns the getIMEI value, or an empty string when that is null, so callers never receive
     * null from here.
     */
    public String getDeviceId() {
        if (systemInfo == null) {
            systemInfo = new SystemInfoUtil(context);
        }
        String phoneSerial = systemInfo.getIMEI();
        GetLog.ShowLog(logTag, "DeviceId.java,imei=" + phoneSerial, "D");
        if (phoneSerial != null) return phoneSerial;
        else return "";
    }

    //不足16位时在末尾补0
    private String padTo16(String id) {
        // Input longer than 16 characters is cut to its first 16, and 12345 becomes 12345 followed
        // by eleven zeros. A null id returns null, which getCiperDeviceId treats as having no key.
        if (id != null) {
            if (id.length() > 16)
                return id.substring(0, 16);
            else if (id.length() == 16)
                return id;
            else {
                int len = 16 - id.length();
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < len; i++) {
                    result.append("0");
                }
                return id + result.toString();
            }
        }
        return null;
    }

    //验签
    public int verifySigData(int algId, byte[] message, byte[] signer, byte[] signData) {
        // Passes the core result through CoreComponentResultCheck, so callers get SDK codes rather
        // than raw core codes.
        int result = cryptoCore.VerifySigData(algId, message, signer, signData);
        return ResultUtil.CoreComponentResultCheck(result);
    }

    public byte[] getSymKeyFromEnvelope(String pin, int envelopeType, byte[] envelope, String containerId) {
        // Applies the same PIN digest transformation as applyCert, so the PIN given here has to be
        // the one used when the container's keys were created.
        String pinStr = Base64.encodeToString(digest(301, pin.getBytes()), 2);
        return cryptoCore.GetSymKeyFromEnvelope(pinStr, envelopeType, envelope, containerId);
    }

    /**
     * Sends cipher text to the server and returns the cipherText field of the answer, or null. A
     * new SID is generated from the length of the SID argument, and timestamp_sec is forwarded in
     * the third position of DigitalEnvelopeAnalysis. lastResultCode is set only when the transport
     * succeeds.
     */
    public String digitalEnvelopeAnalysis(String SID, String timestamp_sec, String cipherText, String cipherEquipmentId, String consumerId) {
        String SID1 = IdGenerator.generate(SID.length());
        HttpSender httpSender = new HttpSender();
        String timestamp_sec1 = currentTimestamp();
        DigitalEnvelopeAnalysis models = new DigitalEnvelopeAnalysis(timestamp_sec1,
                SID1,
                timestamp_sec,
                this.testAppFlag + "",
                cipherText,
                cipherEquipmentId
        );
        HttpRes res = null;
        String body = null;
        try {
            res = httpSender.send(context, models, serverUrl);
            int resultCode = res.getErrorCode();
            if (resultCode == 0) {
                String errcode = res.getBody().getBusinessCode();
                lastResultCode = ResultUtil.businessCheck(Integer.parseInt(errcode));
                if (lastResultCode == 0) {
                    body = res.getBody().getCipherText();
                }
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Lists container ids found in the preference file, with true when a signature certificate is
     * stored and false when the stored value is empty; arguments rejected by StringUtil.checkNull
     * give -3. Each key containing sig is cut from index appId.length() + 4 + tag.length() up to
     * its last three characters. For a 20-character key, a 4-character appId and a 2-character
     * tag, that is substring(10, 17). The map is returned as the single element of the list.
     */
    public ResultVo getContainerIds(String appId, String tag) {
        containerStatus = new HashMap<>();
        ResultVo vo = new ResultVo();
        if (!StringUtil.checkNull(new String[]{appId, tag})) {
            GetLog.ShowLog(logTag, "params error", "D");
            vo.setResultCode(-3);
            return vo;
        }
        LogHelper.e(logTag, "开始获取容器id");
        SharedPreferences preferences = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        LogHelper.e(logTag, "开始获取容器id preference");
        if (preferences == null || "".equals(preferences)) {
            LogHelper.e(logTag, "获取容器id值为空");
            vo.setResultCode(-52);
            return vo;
        }
        Map<String, ?> allMap = preferences.getAll();
        String allEntries = "";
        for (Map.Entry<String, ?> entry : allMap.entrySet()) {

            allEntries += entry.getKey() + entry.getValue();
            if (entry.getKey().contains("sig")) {
                String containerId = entry.getKey().substring(appId.length() + 4 + tag.length(), entry.getKey().length() - 3);
                String value = entry.getValue().toString();
                if ("".equals(value) || value == null) {
                    containerStatus.put(containerId, "false");
                } else {
                    containerStatus.put(containerId, "true");
                }
            }
        }
        List<Map<String, String>> list = new ArrayList<>();
        list.add(containerStatus);
        vo.setContainerIdList(list);
        String s = list.toString();
        LogHelper.e(logTag, "获取容器id值为" + s);
        return vo;
    }

    /**
     * Returns a 1024-slot array. For a null or empty input, only slot 0 is set, to -1. Otherwise
     * each match at position i writes i into slots 0 to i, so later matches overwrite earlier
     * ones: for a, b, a with s1 a, the result starts 2, 2, 2 and the rest are 0. With no match
     * every slot is 0; a null element throws, and a match beyond position 1023 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] findIndexes(String[] it, String s1) {
        int[] indexes = new int[1024];
        int index = -1;

        if (it == null || it.length == 0) {
            indexes[0] = index;

        } else {
            for (int i = 0; i < it.length; i++) {
                if (it[i].equals(s1)) {
                    for (int j = 0; j <= i; j++) {
                        indexes[j] = i;
                    }
                }
            }
        }
        return indexes;
    }

    /**
     * Applies the same PIN digest transformation as applyCert before importing, and hands caFlag
     * to the core in the slot that applyCert fills with keyUsage.
     */
    public int importEncKeyPair(String pin, int algid, byte[] encCert, byte[] encData, String containerId, int caFlag) {
        String pinStr = Base64.encodeToString(digest(301, pin.getBytes()), 2);
        return cryptoCore.ImportEncKeyPair(pinStr, algid, encCert, encData, containerId, caFlag);
    }
}
