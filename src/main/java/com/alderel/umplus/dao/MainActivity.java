/*
 * Carries out one certificate, signing or account operation chosen by the integer OperateState
 * extra and reports its outcome as a JSON string with returnCode (0 on success, a 100xx code on
 * failure), returnMsg and sometimes result. onCreate decodes that operation's extras into instance
 * fields and calls one show...Activity method. Most of these run a UniTrustFunc call on a worker
 * thread and post progress-dialog changes to the main looper, while login, signing and scanning
 * launch DaoActivity and finish in onActivityResult. Outcomes go to Result.setPayResult, then
 * DoResultActivity notifies UniTrust.sLock and finishes. The alderel_settings preferences carry
 * licence and mobile values between separate launches.
 */
package com.alderel.umplus.dao;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderel.javasafeengine;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.service.GetAppLicenceService;
import com.alderel.umplus.util.WebClientUtil;
import com.alderel.umplus.util.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

/**
 * Each instance handles the single operation selected in onCreate. Fields are written by onCreate,
 * by the DaoActivity result handlers and by the scan parser, then read by the flow methods, so the
 * order of these steps matters when a field is shared between flows.
 */
public class MainActivity extends Activity {

    private String strAccountID = "";						//帐号标识
    /**
     * Besides the original text, this holds the incoming random number (state 8), message (9, 10,
     * 19, 21) or ciphertext (22). The DaoActivity result handlers copy it into the result map
     * first and only then overwrite it with the finished JSON string.
     */
    private String strResult = ""; 							//原文
    private String strSign = ""; 							//返回签名
    /**
     * In scan mode 0 this is replaced by the bizSN value read from the QR content, and every scan
     * success result echoes it back as bizSN.
     */
    private String strServiecNo = ""; 						//业务流水号
    private String strCertSN = ""; 							//证书SN号
    private String strCertType = ""; 						//证书类型
    private String strContainerID = ""; 					//容器标识
    private String strCert = ""; 							//证书Base64字符串

    private String strAppName = ""; 						//应用名称
    private String strURL = ""; 							//联网地址
    private String strUniCode = ""; 						//用户唯一标识
    private String strAccName = ""; 						//帐号名称
    private String strAccPwd = ""; 							//帐号密码
    private String strMsgWrapper = ""; 						//签名原文封装格式
    private String strCallbackURL = "";						// 回调地址

    /**
     * Parsed with Integer.parseInt in both onCreate and showScanActivity, so it must hold an
     * integer string. Only the value 0 makes the code parse the QR content itself.
     */
    private String strScanMode = ""; 						//扫描方式
    /**
     * In scan mode 0 this ends up as Login, SignEx, EnvelopeDecrypt or Sign. That value picks
     * which extras go to DaoActivity and which success message onActivityResult writes.
     */
    private String strScanType = ""; 						//扫描类型

    private String strDecryptMsg = ""; 						//解密结果
    private String strQRContent = ""; 						//二维码内容

    private String strPaperNo = ""; 						// 证件号码
    /**
     * Default validity, sent to the apply and download calls when the caller leaves out the
     * validity extra (states 4 and 5).
     */
    private String strValidity = "3"; 						//签发有效期
    private String strCertPwd = ""; 						//新签发证书口令
    /**
     * Default device type, used when the devType extra is absent in states 4, 5 and 25.
     */
    private String strDeviceType = "1"; 					//设备类型
    private String strCertID = ""; 							//证书标识
    private String strOldCertPwd = ""; 						//原证书密码
    private String strNewCertPwd = ""; 						//新证书密码

    private String strItemNo = ""; 							//所需字段名称
    private String strCertChain = "";

    /**
     * Comes from the NeedTip extra. When false, the threaded flows never create a progress dialog,
     * and their closeProgDlg calls then find no dialog and do nothing.
     */
    private Boolean needLoading = true;						//等待框
    /**
     * Read from the IsDebug extra in state 5 only and passed straight to applyCertByFace.
     */
    private Boolean bIsTest = false;						//正式/测试环境

    /**
     * Rewritten by every getScanParam call: false for URL-style content containing '?', true for
     * JSON content. showScanActivity reads it after parsing to decide whether DaoActivity gets the
     * IsJson extra.
     */
    private boolean IsJsonDate = false;						//传过来的是否是json数据
    /**
     * Static, so a value set once persists for every later instance in the same process.
     */
    public static boolean m_bIsInited = true;
    /**
     * Opened in onCreate before any flow runs. The licence flow and both SMS flows read and write
     * the same file, which is how values pass from one launch to the next.
     */
    private SharedPreferences sharedPreferences;
    private static final int LOGIN_SIGN_FAILURE = 0x01;		//签名失败
    private static final int LOGIN_SIGN_SUCCESS = 0x02;		//签名成功

    /**
     * Set to true once DaoActivity returns RESULT_OK. After that, the back key only wakes the
     * waiter and finishes, instead of writing the 10030 cancel result over the success JSON.
     */
    private boolean bLock = false;							//操作锁

    /**
     * These request codes are passed to startActivityForResult and matched again in the
     * onActivityResult switch. Login uses 11, signing 12 and scanning 13.
     */
    public final int LOG_TYPE_LOGIN = 11;					//登录请求
    public final int LOG_TYPE_SIGN = 12;					//数字签名请求
    public final int LOG_TYPE_SCAN = 13;					//扫码环境

    private final String UM_PACKAGE_NAME = "com.alderel.umandroid";						//包名
    private final String UM_CLASS_NAME = "com.alderel.umandroid.DaoActivity";				//调用类名
    private final String UM_SCAN_CLASS_NAME = "com.alderel.umandroid.DaoScanActivity";	//扫码Scan调用上层类名

    private final String LOGIN_RESULT_OK_DESC = "数字证书登录成功";			//证书登录成功
    private final String SIGN_RESULT_OK_DESC = "数字证书签名成功";			//数字签名成功
    /**
     * Used as returnMsg for successful scan results: the first when the scan type is Login, the
     * second when it is Sign.
     */
    private final String SCAN_LOGIN_RESULT_OK_DESC = "扫码登录成功";		//扫码登录成功
    private final String SCAN_SIGN_RESULT_OK_DESC = "扫码签名成功";		//扫码签名成功

    /**
     * Parsed from the intent in onCreate to choose the branch. It is later passed as nType to
     * ShowResultDlg and ShowCancelDlg, so the result screen depends on it, not on the request
     * code.
     */
    private int operateState = 0;

    /**
     * Holds the Code extra returned by DaoActivity. A cancelled result is turned into an error
     * JSON only when this equals 1.
     */
    private int resState = 1;

    static {
        // Runs once when the class loads and puts the SpongyCastle provider at position 1, the
        // highest priority, so JCA lookups in this process try it before the platform providers.
        // If a provider with the same name is already installed, the call leaves the list
        // unchanged.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = this.getIntent();
        // The launching intent must carry extras with an OperateState string holding an integer. A
        // missing bundle or key, or a non-numeric value, throws here and onCreate never reaches
        // the dispatch.
        operateState = Integer.parseInt(intent.getExtras().getString("OperateState"));

        // Resets the per-operation fields and sets the default certificate type before the branch
        // fills what it needs. States 4, 5 and 25 replace the certificate type from their extras,
        // and a DaoActivity result replaces it again.
        strResult = "";
        strServiecNo = "";
        strAppName = "";
        strCertType = "个人移动证书_ALDEREL";
        strContainerID = "";
        strAccountID = "";
        strCertID = "";
        strCertPwd = "";
        strOCRKey = "";
        strPackageName = "";

        // The single UniTrustFunc instance used by every flow below. It is built before the
        // dispatch so that each show...Activity method can call it at once.
        uniTrustFunc = new UniTrustFunc(this, this);
        // Loads the certificate chain list before any flow starts, so calls made through
        // WebClientUtil during the operation see the chain from the assets.
        getCertChain();

        sharedPreferences = getSharedPreferences("alderel_settings", MODE_PRIVATE);   //存取数据
        // StrictMode is set up only when m_bIsInited is false and the SDK level is above 9; the VM
        // policy logs each leaked closable or SQLite object it detects.
        if (!m_bIsInited && (Build.VERSION.SDK_INT > 9)) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());
            m_bIsInited = true;
        }

        // State 20 requests the application licence. All five extras are mandatory because they
        // are decoded without a null check. The one-argument URLDecoder.decode also turns '+' into
        // a space, so a caller must percent-encode any '+' in Base64 values such as the signature.
        if (operateState == 20) {
            strAppName = URLDecoder.decode(intent.getExtras().getString("appID"));
            strAuthKeyID = URLDecoder.decode(intent.getExtras().getString("authKeyID"));
            strPackageName = URLDecoder.decode(intent.getExtras().getString("appPackageName"));
            strSignAlg = URLDecoder.decode(intent.getExtras().getString("sigAlg"));
            strSignature = URLDecoder.decode(intent.getExtras().getString("signature"));

            // Bundle.getBoolean returns false when NeedTip is absent, so callers that leave it out
            // get no progress dialog.
            needLoading = intent.getExtras().getBoolean("NeedTip");
            // The launch layout must be set before showLoadingView or showLoadingViewDao runs,
            // because both look up loading_txt (and bg_bar) inside it. Calling them first would
            // make findViewById return null.
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("正在获取应用授权许可中,请耐心等待...");
            showGetAppLicenceActivity();
        } else if (operateState == 1) {
            strAccountID = URLDecoder.decode(intent.getExtras().getString("accountUID"));
            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("正在获取登录请求中,请耐心等待...");
            showLoginRequestActivity();
        } else if (operateState == 2) {
            strAccountID = URLDecoder.decode(intent.getExtras().getString("accountUID"));
            strLoginRequest = URLDecoder.decode(intent.getExtras().getString("loginRequest"));
            strAuthKeyID = URLDecoder.decode(intent.getExtras().getString("authKeyID"));
            strSignAlg = URLDecoder.decode(intent.getExtras().getString("sigAlg"));
            strSignature = URLDecoder.decode(intent.getExtras().getString("signature"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("正在登录中,请耐心等待...");
            showUserLoginActivity();
        } else if (operateState == 3) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("正在退出中,请耐心等待...");
            showUserLogoutActivity();
        } else if (operateState == 4) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            strAuthKeyID = URLDecoder.decode(intent.getExtras().getString("authKeyID"));
            strCommonName = URLDecoder.decode(intent.getExtras().getString("commonName"));
            strPaperType = URLDecoder.decode(intent.getExtras().getString("paperType"));
            strPaperNo = URLDecoder.decode(intent.getExtras().getString("paperNo"));
            strCertType = URLDecoder.decode(intent.getExtras().getString("certType"));
            strSignAlg = URLDecoder.decode(intent.getExtras().getString("sigAlg"));
            strSignature = URLDecoder.decode(intent.getExtras().getString("signature"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            if (null != intent.getExtras().getString("validity")) {
                strValidity = URLDecoder.decode(intent.getExtras().getString("validity"));
            }
            if (null != intent.getExtras().getString("certPwd")) {
                strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
            }
            if (null != intent.getExtras().getString("devType")) {
                strDeviceType = URLDecoder.decode(intent.getExtras().getString("devType"));
            }
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("申请证书中,请耐心等待...");
            showApplyCertActivity();
        } else if (operateState == 5) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            strCertType = URLDecoder.decode(intent.getExtras().getString("certType"));
            strOCRFlag = URLDecoder.decode(intent.getExtras().getString("OCRFlag"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            strBGColor = intent.getExtras().getString("bgcolor");
            strTextColor = intent.getExtras().getString("textcolor");
            bIsTest = intent.getExtras().getBoolean("IsDebug");
            if (null != intent.getExtras().getString("authKeyID")) {
                strAuthKeyID = URLDecoder.decode(intent.getExtras().getString("authKeyID"));
            }
            if (null != intent.getExtras().getString("validity")) {
                strValidity = URLDecoder.decode(intent.getExtras().getString("validity"));
            }
            if (null != intent.getExtras().getString("certPwd")) {
                strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
            }
            if (null != intent.getExtras().getString("devType")) {
                strDeviceType = URLDecoder.decode(intent.getExtras().getString("devType"));
            }
            if (null != intent.getExtras().getString("OCRKey")) {
                strOCRKey = URLDecoder.decode(intent.getExtras().getString("OCRKey"));
            }
            if (null != intent.getExtras().getString("personName")) {
                strAccName = URLDecoder.decode(intent.getExtras().getString("personName"));
            }
            if (null != intent.getExtras().getString("personID")) {
                strUniCode = URLDecoder.decode(intent.getExtras().getString("personID"));
            }
            if (null != intent.getExtras().getString("personNameEditFlag")) {
                strPersonNameEditFlag = URLDecoder.decode(intent.getExtras().getString("personNameEditFlag"));
            }
            if (null != intent.getExtras().getString("personIDEditFlag")) {
                strPersonIDEditFlag = URLDecoder.decode(intent.getExtras().getString("personIDEditFlag"));
            }
            if (null != intent.getExtras().getString("personIDDisplayFlag")) {
                strPersonIDDisplayFlag = URLDecoder.decode(intent.getExtras().getString("personIDDisplayFlag"));
            }
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("人脸识别申请证书中,请耐心等待...");
            showApplyCertByFaceActivity();
        } else if (operateState == 6) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
            strOldCertPwd = URLDecoder.decode(intent.getExtras().getString("oldCertPwd"));
            strNewCertPwd = URLDecoder.decode(intent.getExtras().getString("newCertPwd"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("修改证书口令中,请耐心等待...");
            showChangeCertPwdActivity();
        } else if (operateState == 7) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
            strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("删除证书中,请耐心等待...");
            showDeleteCertActivity();
        } else if (operateState == 8) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            strAppName = URLDecoder.decode(intent.getExtras().getString("appID"));
            strServiecNo = URLDecoder.decode(intent.getExtras().getString("bizSN"));
            strResult = URLDecoder.decode(intent.getExtras().getString("randomNumber"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            if (null != intent.getExtras().getString("certID")) {
                strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
            }
            if (null != intent.getExtras().getString("certPwd")) {
                strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
            }
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            // States 8, 9 and 10 use the Dao loading view, which blanks the label and hides the
            // background bar because DaoActivity opens on top right away.
            this.showLoadingViewDao("证书登录中,请耐心等待...");
            showCertLoginActivity();
        } else if (operateState == 9) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            strAppName = URLDecoder.decode(intent.getExtras().getString("appID"));
            strServiecNo = URLDecoder.decode(intent.getExtras().getString("bizSN"));
            strResult = URLDecoder.decode(intent.getExtras().getString("message"));
            strMsgWrapper = URLDecoder.decode(intent.getExtras().getString("msgWrapper"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            if (null != intent.getExtras().getString("certID")) {
                strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
            }
            if (null != intent.getExtras().getString("certPwd")) {
                strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
            }
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingViewDao("证书签名中,请耐心等待...");
            showSignActivity();
        } else if (operateState == 10) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            strAppName = URLDecoder.decode(intent.getExtras().getString("appID"));
            strServiecNo = URLDecoder.decode(intent.getExtras().getString("bizSN"));
            strScanMode = URLDecoder.decode(intent.getExtras().getString("scanMode"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            if (null != intent.getExtras().getString("scanType")) {
                strScanType = URLDecoder.decode(intent.getExtras().getString("scanType"));
            }
            if (null != intent.getExtras().getString("callbackURL")) {
                strCallbackURL = URLDecoder.decode(intent.getExtras().getString("callbackURL"));
            }
            if (null != intent.getExtras().getString("message")) {
                strResult = URLDecoder.decode(intent.getExtras().getString("message"));
            }
            if (null != intent.getExtras().getString("msgWrapper")) {
                strMsgWrapper = URLDecoder.decode(intent.getExtras().getString("msgWrapper"));
            }
            if (null != intent.getExtras().getString("QRContent")) {
                strQRContent = URLDecoder.decode(intent.getExtras().getString("QRContent"));
            }
            if (null != intent.getExtras().getString("certID")) {
                strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
            }
            if (null != intent.getExtras().getString("certPwd")) {
                strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
            }

            // In scan mode 0, non-empty QR content is wrapped in braces when they are missing. For
            // example, "bizSN":"7" becomes {"bizSN":"7"}. Empty content is left empty here.
            // showScanActivity repeats the wrapping, which adds nothing to text that already has
            // braces.
            if (Integer.parseInt(strScanMode) == 0) {
                if (!"".equals(strQRContent)) {
                    if (!strQRContent.startsWith("{")) {
                        strQRContent = "{" + strQRContent;
                    }
                    if (!strQRContent.endsWith("}")) {
                        strQRContent = strQRContent + "}";
                    }
                }
            }
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingViewDao("证书扫码中,请耐心等待...");
            showScanActivity();
        } else if (operateState == 14) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("枚举证书中,请耐心等待...");
            showEnumCertIDsActivity();
        } else if (operateState == 15) {
            strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("获取证书中,请耐心等待...");
            showGetCertByIDActivity();
        } else if (operateState == 16) {
            strCert = URLDecoder.decode(intent.getExtras().getString("cert"));
            strItemNo = URLDecoder.decode(intent.getExtras().getString("itemNo"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("获取证书基本项中,请耐心等待...");
            showGetCertItemActivity();
        } else if (operateState == 17) {
            strCert = URLDecoder.decode(intent.getExtras().getString("cert"));
            strItemNo = URLDecoder.decode(intent.getExtras().getString("oid"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("获取证书扩展项中,请耐心等待...");
            showGetCertExtActivity();
        } else if (operateState == 18) {
            strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("验证证书中,请耐心等待...");
            showVerifyCertActivity();
        } else if (operateState == 19) {
            strResult = URLDecoder.decode(intent.getExtras().getString("message"));
            strSignAlg = URLDecoder.decode(intent.getExtras().getString("sigAlg"));
            strSignature = URLDecoder.decode(intent.getExtras().getString("signature"));
            strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
            strMsgWrapper = URLDecoder.decode(intent.getExtras().getString("msgWrapper"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("验证签名中,请耐心等待...");
            showVerifySignActivity();
        } else if (operateState == 21) {
            strResult = URLDecoder.decode(intent.getExtras().getString("message"));
            strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("数据加密中,请耐心等待...");
            showEncryptActivity();
        } else if (operateState == 22) {
            strResult = URLDecoder.decode(intent.getExtras().getString("encryptData"));
            strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
            strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("数据解密中,请耐心等待...");
            showDecryptActivity();
        } else if (operateState == 23) {
            strOCRFlag = URLDecoder.decode(intent.getExtras().getString("OCRFlag"));
            if (null != intent.getExtras().getString("OCRKey")) {
                strOCRKey = URLDecoder.decode(intent.getExtras().getString("OCRKey"));
            }
            if (null != intent.getExtras().getString("copyIDPhoto")) {
                strCopyIDPhoto = URLDecoder.decode(intent.getExtras().getString("copyIDPhoto"));
            }
            if (null != intent.getExtras().getString("personName")) {
                strAccName = URLDecoder.decode(intent.getExtras().getString("personName"));
            }
            if (null != intent.getExtras().getString("personID")) {
                strUniCode = URLDecoder.decode(intent.getExtras().getString("personID"));
            }
            if (null != intent.getExtras().getString("authFlag")) {
                strAuthFlag = URLDecoder.decode(intent.getExtras().getString("authFlag"));
            }

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("人脸识别中,请耐心等待...");
            showFaceAuthActivity();
        } else if (operateState == 24) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("正在获取证书列表中,请耐心等待...");
            showGetCertInfoListActivity();
        } else if (operateState == 25) {
            strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
            strRequestNumber = URLDecoder.decode(intent.getExtras().getString("requestNumber"));
            strCommonName = URLDecoder.decode(intent.getExtras().getString("commonName"));
            strCertType = URLDecoder.decode(intent.getExtras().getString("certType"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            if (null != intent.getExtras().getString("certPwd")) {
                strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
            }
            if (null != intent.getExtras().getString("devType")) {
                strDeviceType = URLDecoder.decode(intent.getExtras().getString("devType"));
            }
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("下载证书中,请耐心等待...");
            showDownloadCertActivity();
        } else if (operateState == 29) {
            strMobile = URLDecoder.decode(intent.getExtras().getString("mobile"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("正在 获取登录短信验证码中,请耐心等待...");
            showGetLoginValidationCodeActivity();
        } else if (operateState == 30) {
            strAccName = URLDecoder.decode(intent.getExtras().getString("accountName"));
            strValiationCode = URLDecoder.decode(intent.getExtras().getString("valiationCode"));

            needLoading = intent.getExtras().getBoolean("NeedTip");
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("正在 短信验证码登录中,请耐心等待...");
            showUserLoginByValidationCodeActivity();
        } else {
            setContentView(MResource.getIdByName(MainActivity.this, "layout", "alderel_launch_activity"));
            this.showLoadingView("数据加载中,请耐心等待...");
            showCertLoginActivity();
        }
    }

    /**
     * A back press while bLock is set only notifies and finishes, which keeps the success JSON
     * already stored. Before that point it reports the 10030 cancellation through showExitFrame.
     */
    @Override
    public void onBackPressed() {
        if (bLock) {
            DoResultActivity();
            return;
        }
        showExitFrame();
    }

    /**************************
     * 显示退出框
     *************************/
    private void showExitFrame() {
        // Builds the 10030 "operation cancelled" result. Unlike the worker flows, it assigns the
        // strResult field itself before passing the string on.
        JSONObject obj = new JSONObject();
        int oldCode = 10030;
        obj.put("returnCode", oldCode);
        obj.put("returnMsg", "操作取消");

        String result = obj.toString();
        strResult = result;
        Result.setPayResult(strResult);
        // notify must be called while holding the UniTrust.sLock monitor, otherwise Java throws
        // IllegalMonitorStateException. Any exception from it is ignored so that finish still
        // runs.
        synchronized (UniTrust.sLock) {
            try {
                UniTrust.sLock.notify();
            } catch (Exception ignore) {
            }
        }
        // The result is stored and the lock notified before finish, so this activity writes
        // nothing after the waiter is woken.
        finish();
    }


    /**
     * 读取CertChain.properties证书链文件
     */
    private void getCertChain() {
        // Reads the CertChain.properties asset into WebClientUtil.mCertChainList, one entry per
        // key from CertChain0 up to CertChain{CertChainNum-1}.
        Properties properties = new Properties();
        // The static list is cleared first, so a later onCreate in the same process replaces the
        // chain instead of appending a second copy.
        WebClientUtil.mCertChainList.clear();
        InputStream inputStream = null;
        try {
            // 读取数据
            inputStream = getAssets().open("CertChain.properties");
            properties.load(inputStream);
            // A missing CertChainNum gives parseInt a null, which throws NumberFormatException.
            // The catch below then leaves the list empty.
            int certChainNum = Integer.parseInt(properties.getProperty("CertChainNum"));
            for (int iNum = 0; iNum < certChainNum; iNum++) {
                // With CertChainNum=2 the keys read are CertChain0 and CertChain1. A missing key
                // yields null from getProperty, and that null is added to the list as it is.
                String certChain = properties.getProperty(String.format("CertChain%s", String.valueOf(iNum)));
                WebClientUtil.mCertChainList.add(certChain);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or a bad count, is swallowed. The list keeps
            // whatever entries were added before the failure.
            e.getMessage();
        } finally {
            // The stream is closed in finally, so it is released on both the normal path and the
            // exception path.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取二维码传参信息
     */
    private String getScanParam(String scanCode, String key, boolean bList) throws Exception {
        // Returns one value from scanned content, which is either URL-style text containing '?' or
        // a JSON object. As a side effect it sets IsJsonDate to record which form was seen.
        String strInfo = "";
        // Empty content is rejected with the QR format error before any parsing.
        if ("".equals(scanCode)) {
            throw new Exception("二维码格式错误");
        }
        Map<String, String> paramMap;
        // The presence of a '?' alone decides the form. JSON content that contains '?' anywhere,
        // even inside a value, is therefore treated as a URL.
        int iScanIndex = scanCode.indexOf("?");
        if (iScanIndex != -1) {
            IsJsonDate = false;
            paramMap = WebUtil.getParamURLRequest(scanCode);
            if (key.equals("serviceUrl")) {
                strInfo = WebUtil.getUrlPath(scanCode);
                if (strInfo.startsWith("{")) {
                    strInfo = strInfo.substring(1);
                }
                if (strInfo.endsWith("}")) {
                    strInfo = strInfo.substring(0, strInfo.length() - 1);
                }
            } else if (key.equals("actionName")) {
                // actionName is found by substring search, and QRLogin is tested first. Because
                // QRSignEx contains QRSign, URL content for SignEx reports QRSign, and content
                // with neither word yields an empty string.
                if (scanCode.indexOf("QRLogin") != -1) {
                    strInfo = "QRLogin";
                } else if (scanCode.indexOf("QRSign") != -1) {
                    strInfo = "QRSign";
                }
            } else if (key.equals("msgWrapper")) {
                // For msgWrapper the result is a flag, not the value: "1" when the parameter is
                // present and non-empty, otherwise "0".
                if (paramMap.get(key) != null && !"".equals(paramMap.get(key))) {
                    strInfo = "1";
                } else {
                    strInfo = "0";
                }
            } else {
                // Any other key is returned exactly as the parameter map holds it. No check is
                // made here for a missing parameter.
                strInfo = paramMap.get(key);
            }
        } else {
            // JSON content must contain serviceUrl, actionName and bizSN on every call, whichever
            // key is asked for, so the first lookup already rejects incomplete codes.
            IsJsonDate = true;
            JSONObject jsonObject = JSONObject.fromObject(scanCode);
            if (!(jsonObject.containsKey("serviceUrl") && jsonObject.containsKey("actionName") && jsonObject.containsKey("bizSN"))) {
                throw new Exception("二维码格式错误");
            }
            // In JSON form msgWrapper is again a flag: "1" if the key exists, whatever its value,
            // and "0" otherwise.
            if (key.equals("msgWrapper")) {
                if (jsonObject.containsKey(key)) {
                    strInfo = "1";
                } else {
                    strInfo = "0";
                }
            } else {
                // A missing key other than msgWrapper is a format error in JSON form, while the
                // URL branch above does not check for it.
                if (!jsonObject.containsKey(key)) {
                    throw new Exception("二维码格式错误");
                }
                // For list keys each array element is followed by a comma. For example, ["a","b"]
                // becomes "a,b,", keeping the trailing comma. bList has no effect in URL form.
                if (bList) {
                    JSONArray jsonArray = jsonObject.getJSONArray(key);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        strInfo += jsonArray.getString(i) + ",";
                    }
                } else {
                    strInfo = jsonObject.getString(key);
                }
            }
        }
        return strInfo;
    }

    /******************************************
     * 初始化获取应用授权许可情况
     ******************************************/
    private UniTrustFunc uniTrustFunc = null;							//全局控制类

    private String strAuthKeyID = "";									//客户标识
    private String strPackageName = "";									//包名
    private String strSignAlg = "";										//签名算法
    private String strSignature = "";									//签名

    private String strTokenID = "";										//登录令牌
    private String strCommonName = "";									//证书申请者名称
    private String strPaperType = "";									//证件类型
    private String strLoginRequest = "";								//登录请求

    //等待框
    private ProgressDialog progDialog = null;

    //启动应用服务
    private Intent intentAppService = null;

    //数字证书登录请求
    private void showLoginRequestActivity() {
        // The Handler is bound to the main looper, so the dialog calls posted from the worker
        // thread run on the UI thread.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在获取登录请求中...");
                        }
                    });
                }
                try {
                    // The blocking call runs on the worker thread. The dialog is closed by a post,
                    // so it may disappear after the result has already been stored.
                    final String result = uniTrustFunc.getTPALoginRequest(strAccountID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // A non-empty login request is returned under result.loginRequest. An empty
                    // string stores no result at all on this path.
                    if (!"".equals(result)) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("loginRequest", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "获取登录请求成功");
                        obj.put("result", resultObj);
                        // This local strResult shadows the field, so the field still holds
                        // whatever onCreate put there. The same holds for every worker-thread flow
                        // below.
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    // Any exception becomes returnCode 10004, with the exception message appended
                    // to returnMsg.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10004;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "获取登录请求失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //获取应用授权情况
    private void showGetAppLicenceActivity() {
        // Reports 10025 when licensing fails. On success it also saves the licence parameters the
        // first time a grant is seen.
        final Handler handler = new Handler(getMainLooper());
        String strPkgName = "";
        try {
            // getRunningTasks(1) asks for at most one task, the one in front, and the package of
            // its top activity is used only to decide whether to show the progress dialog.
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            strPkgName = topActivity.getPackageName();
        } catch (Exception e) {
            JSONObject obj = new JSONObject();
            int oldCode = 10025;
            obj.put("returnCode", oldCode);
            obj.put("returnMsg", "初始化应用失败:" + e.getMessage());
            String strResult = obj.toString();
            Result.setPayResult(strResult);
            ShowResultDlg(operateState);
        }
        final String finalStrPkgName = strPkgName;
        new Thread() {
            @Override
            public void run() {
                // The dialog appears only when NeedTip was set and the foreground package is not
                // the one excluded below.
                if (needLoading) {
                    // 指定调用方不显示等待框
                    if (!"com.custle.credit".equals(finalStrPkgName)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgDlg("正在获取应用授权许可中...");
                            }
                        });
                    }
                }
                try {
                    // A return value of 1 is the only one treated as granted. Every other value
                    // falls through to the 10025 result.
                    final int nLicenceState = uniTrustFunc.getAppLicence(strAppName, strAuthKeyID, strPackageName, strSignAlg, strSignature);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (1 == nLicenceState) {
                        // The parameters are saved only while the GET_APP_LICENCE flag is still
                        // empty. Later grants skip the whole block, so the saved appID and the
                        // counter change only on the first grant.
                        String localLicence = sharedPreferences.getString("GET_APP_LICENCE", "");
                        if ("".equals(localLicence)) {
                            // Hands this activity to GetAppLicenceService through its static field
                            // before the preferences are written.
                            GetAppLicenceService.mActivity = MainActivity.this;
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("GET_APP_LICENCE", "1");
                            edit.putString("appID", strAppName);
                            edit.putString("authKeyID", strAuthKeyID);
                            edit.putString("appPackageName", strPackageName);
                            edit.putString("signAlg", strSignAlg);
                            edit.putString("signature", strSignature);
                            // Starts from 0 when the count has never been stored, so the first
                            // grant stores 1.
                            edit.putInt("GET_APP_LICENCE_COUNT", sharedPreferences.getInt("GET_APP_LICENCE_COUNT", 0) + 1);
                            // commit writes synchronously. It runs on the worker thread, and the
                            // licence preference is read only after it returns.
                            edit.commit();
                            // Copies the stored licence preference into the static
                            // UniTrustFunc.m_Licence, or an empty string when none is stored.
                            UniTrustFunc.m_Licence = sharedPreferences.getString("licence", "");
                        }
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("status", true);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "获取应用授权许可成功");
                        obj.put("result", resultObj);
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        // Returning here keeps the granted path from falling into the 10025
                        // failure result below.
                        return;
                    }
                    JSONObject obj = new JSONObject();
                    int oldCode = 10025;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "初始化应用失败");
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10025;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "初始化应用失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //用户登录
    private void showUserLoginActivity() {
        // Logs the account in with the request, signature and key ID from state 2, and returns the
        // session token as result.tokenID.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在登录中...");
                        }
                    });
                }
                try {
                    // This call runs off the main thread. Its non-empty return value is the token
                    // later passed as tokenID to the other states.
                    final String result = uniTrustFunc.loginFromTPA(strAccountID, strLoginRequest, strSignAlg, strSignature, strAuthKeyID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("tokenID", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "用户登录成功");
                        obj.put("result", resultObj);
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    // Failures from the login call are reported as 10005 with the exception
                    // message appended.
                    int oldCode = 10005;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "用户登录失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //用户登出
    private void showUserLogoutActivity() {
        // Ends the session named by strTokenID. Success is a returnCode 0 result without a result
        // object.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在退出中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.userLogout(strTokenID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only the emptiness of the result is checked; its content is not copied into
                    // the JSON.
                    if (!"".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "用户退出成功");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10006;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "用户退出失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }

            }
        }.start();
    }

    //申请证书
    private void showApplyCertActivity() {
        // The token must Base64-decode to text that contains '&'. Otherwise substring(0, -1)
        // throws before the dialog or the thread starts, and outside any catch in this method.
        String decodeText = new String(Base64.decode(strTokenID));
        String userName = decodeText.substring(0, decodeText.indexOf("&"));
        // Shown directly because onCreate runs on the main thread. Only the failure path below
        // closes it.
        if (needLoading) {
            showProgDlg("申请证书中...");
        }

        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    // The worker thread posts applyCert back to the main looper, so the call
                    // itself runs on the UI thread.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                uniTrustFunc.applyCert(strAuthKeyID, strCommonName, strPaperType, strPaperNo, strCertType, strSignAlg, strSignature, strValidity, strCertPwd, strDeviceType);
                            } catch (Exception e) {
                                e.printStackTrace();
                                closeProgDlg();
                                JSONObject obj = new JSONObject();
                                int oldCode = 10024;
                                obj.put("returnCode", oldCode);
                                obj.put("returnMsg", "申请证书失败:" + e.getMessage());
                                String strResult = obj.toString();
                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgDlg();
                    JSONObject obj = new JSONObject();
                    int oldCode = 10024;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "申请证书失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**********************************
     * 人脸识别申请证书参数
     ********************************/
    private String strBGColor = "";			//界面背景颜色
    private String strTextColor = "";		//界面字体颜色

    private String strOCRFlag = "";			//OCR识别证件类型
    private String strOCRKey = "";			//OCR标识
    private String strAuthFlag = "true";    //校验标识

    private String strCopyIDPhoto = "";		//身份证照片

    private String strPersonNameEditFlag = "true";		//姓名是否可编辑标识
    private String strPersonIDEditFlag = "true";		//证件号码是否可编辑标识
    private String strPersonIDDisplayFlag = "false";	//证件号码是否显示标识

    //申请证书(人脸方式)
    private void showApplyCertByFaceActivity() {
        // Runs on the calling main thread with no progress dialog. Only an exception produces a
        // result here, reported as 10026.
        try {
            uniTrustFunc.applyCertByFace(strTokenID, strAuthKeyID, strCertType, strOCRFlag, strOCRKey, strValidity, strCertPwd, strDeviceType, strAccName, strUniCode,
                    strBGColor, strTextColor, strPersonNameEditFlag, strPersonIDEditFlag, strPersonIDDisplayFlag, bIsTest);
        } catch (Exception e) {
            JSONObject obj = new JSONObject();
            int oldCode = 10026;
            obj.put("returnCode", oldCode);
            obj.put("returnMsg", "人脸识别申请证书失败:" + e.getMessage());
            String strResult = obj.toString();
            Result.setPayResult(strResult);
            ShowResultDlg(operateState);
        }
    }

    //修改证书口令
    private void showChangeCertPwdActivity() {
        // Maps the changeCertPwd return value: an empty string means a wrong password (10008), "2"
        // means the certificate does not exist (10009), any other value means success, and an
        // exception gives 10007.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("修改证书口令中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.changeCertPwd(strTokenID, strCertID, strOldCertPwd, strNewCertPwd);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Emptiness is tested before "2", so the order of these checks decides which
                    // error code an empty string gets.
                    if (!"".equals(result)) {
                        if ("2".equals(result)) {
                            JSONObject obj = new JSONObject();
                            int oldCode = 10009;
                            obj.put("returnCode", oldCode);
                            obj.put("returnMsg", "证书不存在");
                            String strResult = obj.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                        } else {
                            JSONObject obj = new JSONObject();
                            obj.put("returnCode", 0);
                            obj.put("returnMsg", "修改证书密码成功");
                            String strResult = obj.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                        }
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10008;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书密码错误");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10007;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "修改证书密码失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }

            }
        }.start();
    }

    //删除指定证书
    private void showDeleteCertActivity() {
        // Uses the same result mapping as the password change: empty is 10008, "2" is 10009, any
        // other value is success, and an exception is 10010.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("删除证书中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.deleteCert(strTokenID, strCertID, strCertPwd);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        if ("2".equals(result)) {
                            JSONObject obj = new JSONObject();
                            int oldCode = 10009;
                            obj.put("returnCode", oldCode);
                            obj.put("returnMsg", "证书不存在");
                            String strResult = obj.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                        } else {
                            JSONObject obj = new JSONObject();
                            obj.put("returnCode", 0);
                            obj.put("returnMsg", "删除证书成功");
                            String strResult = obj.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                        }
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10008;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书密码错误");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10010;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "删除证书失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }

            }
        }.start();
    }

    //证书登录
    private void showCertLoginActivity() {
        // Base64.decode runs before the try, so undecodable token text is not turned into the
        // 10011 result below.
        String decodeText = new String(Base64.decode(strTokenID));
        try {
            // The decoded token must pass checkUserTokenIDValid before anything else. A rejected
            // token throws and is reported as 10011.
            if (!uniTrustFunc.checkUserTokenIDValid(decodeText)) {
                throw new Exception("登录令牌非法,无法操作");
            }
            // Inside the try, a decoded token without '&' makes substring throw, and that is also
            // reported as 10011.
            String userName = decodeText.substring(0, decodeText.indexOf("&"));
            // The application licence is checked after the token, so a bad token is reported first
            // when both checks would fail.
            if (!uniTrustFunc.checkAppLicence()) {
                throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
            }
            Intent intent = new Intent(MainActivity.this, DaoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("OriginInfo", strResult);
            bundle.putString("ServiecNo", strServiecNo);
            bundle.putString("AppName", strAppName);
            // DaoActivity receives OperateState "1" for login. The reply comes back to
            // onActivityResult under LOG_TYPE_LOGIN.
            bundle.putString("OperateState", 1 + "");
            // Each optional value is put in the bundle only when non-empty, so an empty field is
            // left out rather than sent as an empty string.
            if (!"".equals(strAccName)) {
                bundle.putString("AccountName", strAccName);
            }
            if (!"".equals(strAccPwd)) {
                bundle.putString("AccountPwd", strAccPwd);
            }
            if (!"".equals(strCertID)) {
                bundle.putString("CertID", strCertID);
            }
            if (!"".equals(strCertPwd)) {
                bundle.putString("CertPwd", strCertPwd);
            }
            intent.putExtras(bundle);
            // The no-animation flag together with overridePendingTransition(0, 0) switches to
            // DaoActivity without a visible transition in either direction.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, LOG_TYPE_LOGIN);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject obj = new JSONObject();
            int oldCode = 10011;
            obj.put("returnCode", oldCode);
            obj.put("returnMsg", "证书登录失败:" + e.getMessage());
            String strResult = obj.toString();
            Result.setPayResult(strResult);
            ShowResultDlg(operateState);
        }
    }

    //数字签名
    private void showSignActivity() {
        // Follows the same token and licence checks as certificate login, but reports failures as
        // 10012.
        String decodeText = new String(Base64.decode(strTokenID));
        try {
            if (!uniTrustFunc.checkUserTokenIDValid(decodeText)) {
                throw new Exception("登录令牌非法,无法操作");
            }
            String userName = decodeText.substring(0, decodeText.indexOf("&"));
            if (!uniTrustFunc.checkAppLicence()) {
                throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
            }
            Intent intent = new Intent(MainActivity.this, DaoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("OriginInfo", strResult);
            bundle.putString("ServiecNo", strServiecNo);
            bundle.putString("AppName", strAppName);
            bundle.putString("CertSN", strCertSN);
            bundle.putString("MsgWrapper", strMsgWrapper);
            // OperateState "2" marks signing. CertSN and MsgWrapper are always put in the bundle,
            // even when empty.
            bundle.putString("OperateState", 2 + "");
            if (!"".equals(strCertID)) {
                bundle.putString("CertID", strCertID);
            }
            if (!"".equals(strCertPwd)) {
                bundle.putString("CertPwd", strCertPwd);
            }
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The reply is handled under LOG_TYPE_SIGN, where the signature, certificate and
            // serial number are read back.
            startActivityForResult(intent, LOG_TYPE_SIGN);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject obj = new JSONObject();
            int oldCode = 10012;
            obj.put("returnCode", oldCode);
            obj.put("returnMsg", "数字签名失败:" + e.getMessage());
            String strResult = obj.toString();
            Result.setPayResult(strResult);
            ShowResultDlg(operateState);
        }
    }

    //扫码
    private void showScanActivity() {
        // Follows the same token and licence checks as certificate login, then parses the QR
        // content in mode 0. Failures are reported as 10013.
        String decodeText = new String(Base64.decode(strTokenID));
        try {
            if (!uniTrustFunc.checkUserTokenIDValid(decodeText)) {
                throw new Exception("登录令牌非法,无法操作");
            }
            String userName = decodeText.substring(0, decodeText.indexOf("&"));
            if (!uniTrustFunc.checkAppLicence()) {
                throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
            }
            // Here empty QR content becomes "{}". getScanParam then rejects it because the
            // required JSON keys are missing, so the flow ends with 10013.
            if (Integer.parseInt(strScanMode) == 0) {
                if (!strQRContent.startsWith("{")) {
                    strQRContent = "{" + strQRContent;
                }
                if (!strQRContent.endsWith("}")) {
                    strQRContent = strQRContent + "}";
                }
                // bizSN is read first, so in JSON form this call is the one that checks for the
                // required keys.
                strServiecNo = getScanParam(strQRContent, "bizSN", false);
                strCallbackURL = getScanParam(strQRContent, "serviceUrl", false);
                // Underscores are removed and the comparison ignores case. For example, "QR_Sign"
                // becomes "QRSign" and maps to Sign. Values that match none of the four names are
                // kept as read.
                strScanType = getScanParam(strQRContent, "actionName", false).replace("_", "");
                if ("QRLogin".toLowerCase().equals(strScanType.toLowerCase())) {
                    strScanType = "Login";
                    strResult = getScanParam(strQRContent, "randomNumber", false);
                } else if ("QRSignEx".toLowerCase().equals(strScanType.toLowerCase())) {
                    strScanType = "SignEx";
                    strResult = getScanParam(strQRContent, "messages", true);
                    strMsgWrapper = getScanParam(strQRContent, "msgWrapper", false);
                } else if ("QREnvelopeDecrypt".toLowerCase().equals(strScanType.toLowerCase())) {
                    strScanType = "EnvelopeDecrypt";
                    strResult = getScanParam(strQRContent, "encryptData", false);
                    strCertSN = getScanParam(strQRContent, "certSN", false);
                } else if ("QRSign".toLowerCase().equals(strScanType.toLowerCase())) {
                    strScanType = "Sign";
                    strResult = getScanParam(strQRContent, "message", false);
                    strMsgWrapper = getScanParam(strQRContent, "msgWrapper", false);
                }
            }
            Intent intent = new Intent(MainActivity.this, DaoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ServiecNo", strServiecNo);
            bundle.putString("AppName", strAppName);
            bundle.putString("OriginInfo", strResult);
            bundle.putString("ScanMode", strScanMode);
            bundle.putString("CallbackURL", strCallbackURL);
            bundle.putString("ScanType", strScanType);
            // MsgWrapper goes to DaoActivity only for the Sign and SignEx types, and CertSN only
            // for EnvelopeDecrypt.
            if (strScanType.equals("Sign")) {
                bundle.putString("MsgWrapper", strMsgWrapper);
            } else if (strScanType.equals("SignEx")) {
                bundle.putString("MsgWrapper", strMsgWrapper);
            } else if (strScanType.equals("EnvelopeDecrypt")) {
                bundle.putString("CertSN", strCertSN);
            }
            if (!"".equals(strCertID)) {
                bundle.putString("CertID", strCertID);
            }
            if (!"".equals(strCertPwd)) {
                bundle.putString("CertPwd", strCertPwd);
            }
            bundle.putString("OperateState", 3 + "");
            // IsJsonDate still holds the value from the last getScanParam call. In modes other
            // than 0 no parsing takes place, so it keeps its false default.
            if (IsJsonDate) {
                bundle.putString("IsJson", "isJson");
            }
            intent.putExtras(bundle);
            // Unlike login and signing, the scan launch sets no no-animation flag and no
            // pending-transition override.
            startActivityForResult(intent, LOG_TYPE_SCAN);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject obj = new JSONObject();
            int oldCode = 10013;
            obj.put("returnCode", oldCode);
            obj.put("returnMsg", "扫一扫操作失败:" + e.getMessage());
            String strResult = obj.toString();
            Result.setPayResult(strResult);
            ShowResultDlg(operateState);
        }
    }

    private String strRequestNumber = "";						//证书申请号码

    //枚举证书
    private void showEnumCertIDsActivity() {
        // Lists the certificate IDs for the token. An empty result is reported as 10009 and an
        // exception as 10017.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("枚举证书中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.enumCertIDs(strTokenID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "枚举证书成功");

                        List<String> pResultList = new ArrayList<>();
                        // The comma-separated result becomes a list. For example, "id1,id2" gives
                        // ["id1","id2"]. String.split drops trailing empty strings, so "a,b," also
                        // gives two entries.
                        for (int i = 0; i < result.split(",").length; i++) {
                            pResultList.add(i, result.split(",")[i]);
                        }
                        // 添加数据
                        JSONObject resultObj = new JSONObject();
                        // element stores the list as a JSON array under certids inside result.
                        resultObj.element("certids", pResultList);

                        obj.put("result", resultObj);
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10009;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书不存在");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10017;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "枚举证书失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //根据证书ID获取证书内容
    private void showGetCertByIDActivity() {
        // Reads the certificate for strCertID. A non-empty value is returned as result.cert, an
        // empty one is reported as 10009, and an exception as 10018.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取证书中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.getCertByID(strCertID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "获取证书成功");

                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("cert", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);
                        obj.put("result", resultObj);

                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10009;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书不存在");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10018;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "获取证书失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //获取证书基本项
    private void showGetCertItemActivity() {
        // Only the exact string "-1" is treated as not found (10009). Any other value, including
        // an empty string, is returned as result.certItem. An exception gives 10019.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取证书基本项中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.getCertItem(strCert, strItemNo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"-1".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "获取证书基本项成功");

                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("certItem", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);
                        obj.put("result", resultObj);

                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10009;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书不存在");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10019;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "获取证书基本项失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }

            }
        }.start();
    }

    //获取证书扩展项
    private void showGetCertExtActivity() {
        // Follows the same "-1" rule as the basic-item flow, returns the value as result.certExt,
        // and reports an exception as 10020.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取证书扩展项中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.getCertExt(strCert, strItemNo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"-1".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "获取证书扩展项成功");

                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("certExt", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);
                        obj.put("result", resultObj);

                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10009;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书不存在");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10020;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "获取证书扩展项失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }

            }
        }.start();
    }

    //验证证书
    private void showVerifyCertActivity() {
        // Maps the verifyCert return value: "-1" means not found (10009), "1" means valid, "0"
        // means expired (10021), and anything else or an exception gives 10022.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("验证证书中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.verifyCert(strCertID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if ("-1".equals(result)) {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10009;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书不存在");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else if ("1".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "验证证书成功");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else if ("0".equals(result)) {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10021;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书已过期");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10022;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "验证证书失败");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10022;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "验证证书失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //验证签名
    private void showVerifySignActivity() {
        // verifySign uses the opposite convention from verifyCert: "0" means success, "1" means a
        // bad signature (10023), and any other value means the certificate is missing (10009).
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("验证签名中...");
                        }
                    });
                }
                try {
                    // The message, wrapper flag, algorithm, signature and certificate ID all come
                    // straight from the state 19 extras.
                    final String result = uniTrustFunc.verifySign(strResult, strMsgWrapper, strSignAlg, strSignature, strCertID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if ("0".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "验证签名成功");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else if ("1".equals(result)) {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10023;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "验证签名失败");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10009;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "证书不存在");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10023;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "验证签名失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }

            }
        }.start();
    }

    //加密数据
    private void showEncryptActivity() {
        // Encrypts strResult for the certificate named by strCertID. A non-empty result is
        // returned as result.encryptData; an empty one or an exception gives 10027.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("数据加密中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.encryptDate(strResult, strCertID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "数据加密成功");

                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("encryptData", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);
                        obj.put("result", resultObj);

                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10027;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "数据加密失败");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10027;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "数据加密失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //解密数据
    private void showDecryptActivity() {
        // Decrypts strResult with the named certificate and password. A non-empty plaintext is
        // returned as result.message; an empty one or an exception gives 10028.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("数据解密中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.decryptDate(strResult, strCertID, strCertPwd);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "数据解密成功");

                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("message", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);
                        obj.put("result", resultObj);

                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10028;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "数据解密失败");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10028;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "数据解密失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //人脸识别审核
    private void showFaceAuthActivity() {
        // Runs synchronously on the main thread. Only an exception writes a result here, reported
        // as 10029.
        try {
            uniTrustFunc.faceAuth(strOCRFlag, strOCRKey, strCopyIDPhoto, strAccName, strUniCode, strAuthFlag);
        } catch (Exception e) {
            JSONObject obj = new JSONObject();
            int oldCode = 10029;
            obj.put("returnCode", oldCode);
            obj.put("returnMsg", "人脸识别审核失败:" + e.getMessage());
            String strResult = obj.toString();
            Result.setPayResult(strResult);
            ShowResultDlg(operateState);
        }
    }

    //获取证书列表
    private void showGetCertInfoListActivity() {
        // Fetches the certificate list for the token. An empty result or an exception gives 10031.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在获取证书列表中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.getCertInfoList(strTokenID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "获取证书下载列表成功");
                        // The result string must be a JSON object. Text that is not one throws
                        // inside the try and is reported as 10031.
                        JSONObject resulObj = JSONObject.fromObject(result);
                        obj.put("result", resulObj);
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10031;
                        obj.put("returnCode", oldCode);
                        obj.put("returnMsg", "获取证书列表失败");
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10031;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "获取证书列表失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //下载证书
    private void showDownloadCertActivity() {
        // The token must decode to text containing '&', as in the apply flow. Otherwise substring
        // throws before the dialog is shown.
        String decodeText = new String(Base64.decode(strTokenID));
        String userName = decodeText.substring(0, decodeText.indexOf("&"));
        if (needLoading) {
            showProgDlg("下载证书中...");
        }

        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Posted to the main looper, so the download runs on the UI
                                // thread. Only a failure writes a result here (10032).
                                uniTrustFunc.downloadCertByList(strTokenID, strCommonName, strRequestNumber, strCertType, strCertPwd, strDeviceType);
                            } catch (Exception e) {
                                e.printStackTrace();
                                closeProgDlg();
                                JSONObject obj = new JSONObject();
                                int oldCode = 10032;
                                obj.put("returnCode", oldCode);
                                obj.put("returnMsg", "下载证书失败:" + e.getMessage());
                                String strResult = obj.toString();
                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgDlg();
                    JSONObject obj = new JSONObject();
                    int oldCode = 10032;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "下载证书失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    private String strMobile = "";			//手机号码
    private String strValiationCode = "";	//手机验证码

    //获取登录短信验证码
    private void showGetLoginValidationCodeActivity() {
        // Requests an SMS code for strMobile. A non-empty value is returned as
        // result.valiationCode, and an exception gives 10034.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在获取登录短信验证码中...");
                        }
                    });
                }
                try {
                    final String result = uniTrustFunc.getLoginValidationCode(strMobile, 2);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        // The mobile number is saved only after a code has been issued, so state
                        // 30 reads the number that last received one.
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("mobile", strMobile);
                        edit.commit();

                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("valiationCode", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "获取登录短信验证码成功");
                        obj.put("result", resultObj);
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10034;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "短信验证码登录失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //短信验证码登录
    private void showUserLoginByValidationCodeActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (needLoading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在短信验证码登录中...");
                        }
                    });
                }
                try {
                    // These preference values replace the fields at call time. The app ID is the
                    // one saved by the first licence grant, and the mobile number is the one saved
                    // by state 29; either is empty if that step never ran.
                    strAppName = sharedPreferences.getString("appID", "");
                    strMobile = sharedPreferences.getString("mobile", "");
                    final String result = uniTrustFunc.userLoginByValidationCode(strAccName, strAppName, strValiationCode, strMobile);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(result)) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("tokenID", result);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "用户短信验证码登录成功");
                        obj.put("result", resultObj);
                        String strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject obj = new JSONObject();
                    int oldCode = 10033;
                    obj.put("returnCode", oldCode);
                    obj.put("returnMsg", "获取登录短信验证码失败:" + e.getMessage());
                    String strResult = obj.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    //F.显示结果框
    private void ShowResultDlg(int nType) {
        // 签名
        if (nType == 12) {
            // Only nType 12 fills and toggles the signature and certificate views. finish is
            // called first, but the activity stays alive until the current UI work ends, so the
            // view lookups still run.
            DoResultActivity();

            TextView label = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "textSignLabel"));
            label.setVisibility(View.VISIBLE);
            TextView TextView2 = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "textSignView"));
            TextView2.setVisibility(View.VISIBLE);
            TextView2.setText(this.strSign);
            label = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "CertSnLabel"));
            label.setVisibility(View.VISIBLE);
            TextView2 = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "CertSnView"));
            TextView2.setVisibility(View.VISIBLE);
            TextView2.setText(this.strCertSN);

            label = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "AppLabel"));
            label.setVisibility(View.GONE);
            TextView2 = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "AppView"));
            TextView2.setVisibility(View.GONE);
            label = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "URLLabel"));
            label.setVisibility(View.GONE);
            TextView2 = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "URLView"));
            TextView2.setVisibility(View.GONE);
            label = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "textOrgLabel"));
            label.setVisibility(View.GONE);
            TextView2 = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "textOrgView"));
            TextView2.setVisibility(View.GONE);
            // Only btn_exit stays visible, relabelled, and it calls DoResultActivity again when
            // tapped.
            Button InfoBtn = (Button) findViewById(MResource.getIdByName(MainActivity.this, "id", "btn_ok"));
            InfoBtn.setVisibility(View.GONE);
            InfoBtn = (Button) findViewById(MResource.getIdByName(MainActivity.this, "id", "btn_back"));
            InfoBtn.setVisibility(View.GONE);
            InfoBtn = (Button) findViewById(MResource.getIdByName(MainActivity.this, "id", "btn_exit"));
            InfoBtn.setVisibility(View.VISIBLE);
            InfoBtn.setText("完成");
            InfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoResultActivity();
                }
            });
        } else if (nType == 13) {
            // Every other value of nType simply wakes the waiter and finishes.
            DoResultActivity();
        } else {
            DoResultActivity();
        }
    }

    //G.显示取消框
    private void ShowCancelDlg(int nType) {
        // All three branches call DoResultActivity, so the cancel path looks the same for any
        // nType.
        if (nType == 12) {
            DoResultActivity();
        } else if (nType == 13) {
            DoResultActivity();
        } else {
            DoResultActivity();
        }
    }

    //H.结束当前Activity
    private void DoResultActivity() {
        // Holding the monitor is required for notify. At most one thread waiting on UniTrust.sLock
        // is woken per call.
        synchronized (UniTrust.sLock) {
            try {
                // 唤醒等待结果的调用线程
                UniTrust.sLock.notify();
            } catch (Exception e) {
            }
        }
        // finish runs after the notify, whether notify succeeded or threw.
        finish();
    }

    /* L.数据返回函数 */
    @SuppressWarnings("null")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch compares requestCode with the LOG_TYPE constants. Any other request code is
        // ignored.
        switch (requestCode) {
            //证书登录结束返回
            case LOG_TYPE_LOGIN:
                // A successful login reply from DaoActivity must carry extras, because getExtras
                // is dereferenced without a null check.
                if (resultCode == RESULT_OK) {
                    // Set before the result is built, so a back press from this point on keeps the
                    // success result.
                    bLock = true;
                    Bundle b = data.getExtras();
                    strSign = b.getString("Sign");
                    strCert = b.getString("Cert");
                    resState = b.getInt("Code");
                    strUniCode = b.getString("UniqueID");
                    strCertType = b.getString("CertType");
                    strContainerID = b.getString("ContainerID");

                    // The signature algorithm reported follows the returned certificate type: the
                    // SM2 type string gives SM3WithSM2, and any other type, including null, gives
                    // SHA256withRSA.
                    if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("bizSN", strServiecNo);
                        // strResult still holds the state 8 random number at this point. It is
                        // copied into the map before the JSON string below overwrites the field.
                        resultMap.put("randomNumber", strResult);
                        resultMap.put("idNumber", strUniCode);
                        resultMap.put("cert", strCert);
                        resultMap.put("signAlg", "SM3WithSM2");
                        resultMap.put("signature", strSign);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "数字证书登录成功");
                        obj.put("result", resultObj);
                        strResult = obj.toString();
                    } else {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("bizSN", strServiecNo);
                        resultMap.put("randomNumber", strResult);
                        resultMap.put("idNumber", strUniCode);
                        resultMap.put("cert", strCert);
                        resultMap.put("signAlg", "SHA256withRSA");
                        resultMap.put("signature", strSign);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "数字证书登录成功");
                        obj.put("result", resultObj);
                        strResult = obj.toString();
                    }
                    // Both algorithm branches end here, so exactly one success JSON is stored
                    // before ShowResultDlg wakes the waiter.
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }

                // A cancelled login must also return extras. When Code is not 1, nothing is stored
                // and the activity is not finished here.
                if (resultCode == RESULT_CANCELED) {
                    Bundle b = data.getExtras();
                    resState = b.getInt("Code");
                    // 输入界面取消
                    if (resState == 1) {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10014;
                        obj.put("returnCode", oldCode);
                        // A non-empty errMsg from DaoActivity replaces the default cancel text. An
                        // absent or empty one falls back to the login-cancelled message with code
                        // 10014.
                        if (b.getString("errMsg") != null && !"".equals(b.getString("errMsg"))) {
                            obj.put("returnMsg", b.getString("errMsg"));
                        } else {
                            obj.put("returnMsg", "证书登录操作取消");
                        }
                        strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowCancelDlg(operateState);
                    }
                }
                break;

            //签名结束返回
            case LOG_TYPE_SIGN:
                // The signing reply gives the same fields as login plus CertSN. It must carry
                // extras, since they are read without a null check.
                if (resultCode == RESULT_OK) {
                    bLock = true;
                    Bundle b = data.getExtras();
                    strSign = b.getString("Sign");
                    strCert = b.getString("Cert");
                    strCertSN = b.getString("CertSN");
                    resState = b.getInt("Code");
                    strUniCode = b.getString("UniqueID");
                    strCertType = b.getString("CertType");
                    strContainerID = b.getString("ContainerID");

                    Date date = new Date();
                    //日期格式
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String mDate = sdf.format(date);

                    if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("bizSN", strServiecNo);
                        // The original message, still in strResult, is copied into result.message
                        // before the field is overwritten with the JSON.
                        resultMap.put("message", strResult);
                        resultMap.put("idNumber", strUniCode);
                        resultMap.put("cert", strCert);
                        resultMap.put("signAlg", "SM3WithSM2");
                        resultMap.put("signature", strSign);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "数字证书签名成功");
                        obj.put("result", resultObj);
                        strResult = obj.toString();
                    } else {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("bizSN", strServiecNo);
                        resultMap.put("message", strResult);
                        resultMap.put("idNumber", strUniCode);
                        resultMap.put("cert", strCert);
                        resultMap.put("signAlg", "SHA256withRSA");
                        resultMap.put("signature", strSign);
                        JSONObject resultObj = JSONObject.fromObject(resultMap);

                        JSONObject obj = new JSONObject();
                        obj.put("returnCode", 0);
                        obj.put("returnMsg", "数字证书签名成功");
                        obj.put("result", resultObj);
                        strResult = obj.toString();
                    }

                    // The success JSON is stored before ShowResultDlg runs DoResultActivity.
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }

                // A cancelled signature is reported as 10015, only when Code is 1. errMsg replaces
                // the default text when present and non-empty.
                if (resultCode == RESULT_CANCELED) {
                    Bundle b = data.getExtras();
                    resState = b.getInt("Code");
                    // 输入界面取消
                    if (resState == 1) {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10015;
                        obj.put("returnCode", oldCode);
                        if (b.getString("errMsg") != null && !"".equals(b.getString("errMsg"))) {
                            obj.put("returnMsg", b.getString("errMsg"));
                        } else {
                            obj.put("returnMsg", "证书签名操作取消");
                        }
                        strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowCancelDlg(operateState);
                    }
                }
                break;

            // 扫一扫操作结束返回
            case LOG_TYPE_SCAN:
                // A successful scan returns only bizSN in the result. DaoActivity's other data is
                // not copied here.
                if (resultCode == RESULT_OK) {
                    bLock = true;
                    Bundle b = data.getExtras();
                    resState = b.getInt("Code");

                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("bizSN", strServiecNo);
                    JSONObject resultObj = JSONObject.fromObject(resultMap);

                    JSONObject obj = new JSONObject();
                    obj.put("returnCode", 0);
                    // returnMsg is chosen from the scan type. A type outside these four leaves
                    // returnMsg out of the JSON while returnCode stays 0.
                    if ("Login".equals(strScanType)) {
                        obj.put("returnMsg", SCAN_LOGIN_RESULT_OK_DESC);
                    } else if ("Sign".equals(strScanType)) {
                        obj.put("returnMsg", SCAN_SIGN_RESULT_OK_DESC);
                    } else if ("SignEx".equals(strScanType)) {
                        obj.put("returnMsg", "扫码批量签名成功");
                    } else if ("EnvelopeDecrypt".equals(strScanType)) {
                        obj.put("returnMsg", "扫码解密成功");
                    }
                    obj.put("result", resultObj);
                    strResult = obj.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
                // A cancelled scan is reported as 10016, only when Code is 1, with the same errMsg
                // rule as login and signing.
                if (resultCode == RESULT_CANCELED) {
                    Bundle b = data.getExtras();
                    resState = b.getInt("Code");
                    if (resState == 1) {
                        JSONObject obj = new JSONObject();
                        int oldCode = 10016;
                        obj.put("returnCode", oldCode);
                        if (b.getString("errMsg") != null && !"".equals(b.getString("errMsg"))) {
                            obj.put("returnMsg", b.getString("errMsg"));
                        } else {
                            obj.put("returnMsg", "扫一扫操作取消");
                        }
                        strResult = obj.toString();
                        Result.setPayResult(strResult);
                        ShowCancelDlg(operateState);
                    }
                }
                break;
        }
    }

    // 从证书扩展项中读取个人身份标识
    private String getPersonID(String sCertPem) {
        // The PEM argument is Base64-decoded into an X509Certificate by javasafeengine before its
        // extensions are read.
        javasafeengine jse = new javasafeengine();
        X509Certificate cert = (X509Certificate) jse.getCertFromBuffer(Base64.decode(sCertPem));
        String strPersonID = jse.getCertExtInfo("1.2.156.10260.4.1.1", cert);
        // An empty or null value from the first extension makes the code read the second OID
        // instead.
        if ("".equals(strPersonID) || strPersonID == null) {
            strPersonID = jse.getCertExtInfo("1.2.156.1.8888.148", cert);
        }

        // If the value contains "SF" anywhere, its first two characters are dropped. For example,
        // "SF1234" becomes "1234".
        if (strPersonID.indexOf("SF") != -1) {
            strPersonID = strPersonID.substring(2);
        }
        return strPersonID;
    }

    // -------------------------------------------------------------------------------------------
    // 显示载入界面
    // -------------------------------------------------------------------------------------------
    private void showLoadingView(String text) {
        // 等待界面控件赋值
        TextView textview = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "loading_txt"));
        // The label is set to the fixed loading message, and the layout set in onCreate must
        // already contain loading_txt.
        textview.setText("数据加载中,请耐心等待...");
    }

    /**
     * Used by the states that open DaoActivity. It blanks the label and sets bg_bar's alpha to 0,
     * so the bar is fully transparent.
     */
    private void showLoadingViewDao(String text) {
        // 等待界面控件赋值
        TextView mTextView01 = (TextView) findViewById(MResource.getIdByName(MainActivity.this, "id", "loading_txt"));
        mTextView01.setText("");
        LinearLayout ll = (LinearLayout) findViewById(MResource.getIdByName(MainActivity.this, "id", "bg_bar"));
        ll.setAlpha(0);
    }

    /**************************
     * 显示等待框
     *************************/
    private void showProgDlg(String msg) {
        // Builds a new dialog on each call. It must run on the main thread, which is why the
        // worker flows post this call through their Handler.
        progDialog = new ProgressDialog(this);
        progDialog.setMessage(msg);
        // Not cancelable, so the back key cannot dismiss the dialog. Only closeProgDlg or
        // finishing the activity removes it.
        progDialog.setCancelable(false);
        progDialog.show();
    }

    /**************************
     * 关闭等待框
     *************************/
    private void closeProgDlg() {
        // Does nothing when no dialog is referenced or showing. After dismissing, it clears the
        // reference so that a second call also does nothing.
        if (null != progDialog && progDialog.isShowing()) {
            progDialog.dismiss();
            progDialog = null;
        }
    }
}
