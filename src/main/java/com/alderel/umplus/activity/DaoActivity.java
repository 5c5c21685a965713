/*
 * Serves a caller that starts this activity for a result and wants data login-signed, signed,
 * batch-signed or envelope-decrypted with a certificate stored for the logged-in account. onCreate
 * reads the request from intent extras into mostly static fields, rejects app IDs missing from a
 * whitelist, and picks a layout and dialog from OperateState. The dialog code lists usable
 * certificates and sets mCertId and mIsViewCert. doSign then sends RSA certificates to a PKCS12
 * keystore path and SM2 ones to the ShcaCciStd SDK singleton. Each path works on a worker thread
 * and posts success or failure to handler, which builds the result Bundle and finishes.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.idcardscancaller.CardScanActivity;
import com.drabetec.activity.AuthActivity;
import com.alderel.javasafeengine;
import com.alderel.umplus.adapter.CertAdapter;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.AppInfoDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.LogDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.MainActivity;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.AppInfo;
import com.alderel.umplus.model.AppInfoEx;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.GeneralResponse;
import com.alderel.umplus.model.OperationLog;
import com.alderel.umplus.model.ShcaCciStd;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.JsonUtil;
import com.alderel.umplus.util.PKIUtil;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.json.JSONObject;

import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.x509.X509CertificateStructure;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

/**
 * Suppresses deprecation warnings for platform APIs the class relies on, such as ProgressDialog
 * and the no-argument Handler constructor.
 */
@SuppressWarnings("deprecation")
public class DaoActivity extends Activity {
    /**
     * Values the OperateState extra is compared against: 1 login-sign, 2 single sign, 3 batch
     * sign, 4 envelope decrypt. saveLog receives the same value but only tells 1 and 2 apart, so
     * batch and decrypt entries share its third log type.
     */
    private final int LOG_TYPE_LOGIN = 1;
    private final int LOG_TYPE_SIGN = 2;
    private final int LOG_TYPE_SIGNEX = 3;
    private final int LOG_TYPE_ENVELOP_DECRYPT = 4;

    /**
     * Message codes for handler. LOGIN_SIGN_FAILURE also serves as the Code returned on failure,
     * which is why resState starts at 1 and only becomes 0 in the success branch or 2 in
     * onResume's manual-check branch.
     */
    private static final int LOGIN_SIGN_FAILURE = 1;
    private static final int LOGIN_SIGN_SUCCESS = 2;
    private int resState = 1;

    /**
     * Every onCreate sets this to true, and onResume rebuilds the certificate dialog only when it
     * reads false, so the first onResume after onCreate never repeats the dialog setup.
     */
    public static boolean bCreated;
    /**
     * True only for one fixed app name, checked in onCreate; ShowInitDlg shows the second password
     * label row only when it is set.
     */
    public static boolean bCreditAPP;
    /**
     * Payload returned under the Sign key: a Base64 signature, a comma-joined list of signatures
     * in batch mode, or the decrypted plaintext in decrypt mode.
     */
    private String strSign = "";
    private String strCert = "";
    /**
     * Row ID of the selected certificate in certDao, -1 until showCert, showSignCert or the list
     * dialog assigns one. It is not reset when onResume rebuilds the dialog, so an earlier choice
     * can carry over.
     */
    private int mCertId = -1;
    private String strUniCodeID = "";

    /**
     * Becomes true only after a certificate has been looked up and its detail shown; selectCert,
     * viewCertDetail and doSign refuse to go on while it is false.
     */
    private boolean mIsViewCert = false;
    private javasafeengine jse = null;
    /**
     * Certificate rows built by getData. Positions match the list dialog's adapter, so the id key
     * of row i is the certDao ID of the i-th list item.
     */
    private List<Map<String, String>> mData = null;
    private AlertDialog certListDialog = null;
    private CertDao certDao = null;
    private LogDao mLogDao = null;
    private AccountDao mAccountDao = null;
    private AppInfoDao mAppInfoDao = null;
    /**
     * When true on resume, the activity returns success at once with Code 2 instead of showing a
     * dialog; onCreate clears it for each new request.
     */
    public static boolean bManualChecked;
    /**
     * Latches once checkCert has launched identity verification, so later checkCert calls on the
     * same instance launch nothing.
     */
    private boolean bChecked = false;

    /**
     * Set by the mere presence of the ScanDao, ScanSDKDao, IsJson and IsSignEx extras, so any
     * value, even an empty string, turns them on. Scan modes decode OriginInfo for display and
     * skip saveLog.
     */
    private boolean bScanDao = false;
    private boolean bScanSDKDao = false;
    private boolean isJSONDate = false;
    private boolean isSignEx = false;

    /**
     * Progress dialog in use; showProgDlg replaces it on each call and closeProgDlg clears it
     * after dismissing.
     */
    private ProgressDialog progDialog = null;

    /**
     * True only when the CertID and CertPwd extras are both non-empty. It switches failure
     * reporting from toasts to finishing with RESULT_CANCELED, hides the form and the progress
     * dialog, and fixes the displayed app name.
     */
    private boolean isLayoutInVisible = false;

    /**
     * Request and result values live in static fields, so they outlive this instance and any other
     * component can read them; onCreate clears strCertID, strPwd and strCertSN and refills the
     * rest from extras.
     */
    public static String strServiecNo = "";
    public static String strResult = "";
    public static int operateState;
    public static String strAppName = "";
    public static String strCertSN = "";
    public static String strCertType = "";
    public static String strContainerID = "";
    public static String strAccountName = "";
    public static String strAccountPwd = "";
    public static String strCertID = "";
    public static String strPwd = "";
    public static String strAPPID = "";
    public static String strMsgWrapper = "";
    public static boolean bUploadRecord;

    /**
     * Holds the app-ID whitelist under the all-app-info key; getAppInfo and getAppInfoName fall
     * back to a built-in list when that value is empty.
     */
    private SharedPreferences sharedPrefs;

    // 返回登录/签名结果给调用方
    private Handler handler = new Handler() {
        // Runs on the main thread, where the signing workers deliver their outcome. Both branches
        // drop the ShcaCciStd SDK singleton, so the next SM2 operation starts it again. On failure
        // in visible mode only a toast appears and the user can try again; invisible mode finishes
        // with RESULT_CANCELED and Code 1. On success it returns RESULT_OK with Code 0 plus the
        // signature, certificate, serial, type, container ID, app ID and the login account's
        // identity code.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SIGN_FAILURE: {
                    if (ShcaCciStd.gSdk != null) {
                        ShcaCciStd.gSdk = null;
                    }
                    resState = LOGIN_SIGN_FAILURE;
                    // Visible mode leaves the activity open after the toast so the password can be
                    // typed again; invisible mode has no input to retry with, so it returns the
                    // failure at once.
                    if (!isLayoutInVisible) {
                        Toast.makeText(DaoActivity.this, "数字签名错误或证书密码错误", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("Code", resState);
                        bundle.putString("errMsg", "证书密码错误或数字签名错误");
                        intent.putExtras(bundle);
                        setResult(RESULT_CANCELED, intent);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // finish followed by overridePendingTransition(0, 0) suppresses the
                        // closing animation, so the transparent mode leaves without a visible
                        // transition.
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;
                }
                case LOGIN_SIGN_SUCCESS: {
                    if (ShcaCciStd.gSdk != null) {
                        ShcaCciStd.gSdk = null;
                    }
                    // Code 0 marks success for the caller; only onResume's manual-check path
                    // reports success with a different code.
                    resState = 0;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ServiecNo", strServiecNo);
                    bundle.putString("OriginInfo", strResult);
                    // IsSignEx and IsDecrypt are added only when they apply, so callers test for
                    // the presence of these keys rather than their values.
                    if (isSignEx) {
                        bundle.putString("IsSignEx", "isSignEx");
                    }
                    bundle.putString("Sign", strSign);
                    bundle.putString("Cert", strCert);
                    bundle.putString("CertSN", strCertSN);
                    bundle.putString("CertType", strCertType);
                    bundle.putString("ContainerID", strContainerID);
                    bundle.putString("AppID", strAPPID);
                    // getLoginAccount() is dereferenced without a check, so a login account must
                    // exist when success is reported.
                    bundle.putString("UniqueID", mAccountDao.getLoginAccount().getIdentityCode());
                    if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                        bundle.putString("IsDecrypt", "isDecrypt");
                    }
                    bundle.putInt("Code", resState);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                }
                default:
                    break;
            }
        }
    };

    static {
        // Registers the Bouncy Castle provider at the highest priority when the class loads, so
        // JCA lookups such as KeyStore PKCS12 and KeyFactory prefer it over platform providers.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Reads the request, validates the caller and starts the dialog for the operation. The
     * launching intent must carry extras, since getExtras() is dereferenced many times, and
     * OperateState must parse as an integer, or onCreate throws before any dialog appears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch layout is set first and replaced by the operation layout further down; views
        // looked up later belong to whichever layout was set last.
        setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
        // Security.addProvider returns -1 and changes nothing when a provider with the same name
        // is already installed, which the static block has done.
        Security.addProvider(new BouncyCastleProvider());
        // Static fields keep values from earlier launches in the same process, so the per-request
        // certificate values and mode flags are reset before the extras are read.
        strCertID = "";
        strPwd = "";
        strCertSN = "";
        bCreated = true;
        bCreditAPP = false;
        bManualChecked = false;
        TextView titleTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "loading_txt"));
        titleTextView.setText("");

        Intent intent = getIntent();
        // No CertID selects the plain visible mode. CertID plus a non-empty CertPwd selects the
        // translucent theme and invisible mode. CertID without a password matches neither branch
        // and leaves the default theme and visible mode.
        if (intent.getExtras().getString("CertID") == null ||
                "".equals(intent.getExtras().getString("CertID"))) {
            setTheme(MResource.getIdByName(this, "style", "Theme.notAnimation"));
            isLayoutInVisible = false;
        } else if (intent.getExtras().getString("CertPwd") != null &&
                !"".equals(intent.getExtras().getString("CertPwd"))) {
            setTheme(MResource.getIdByName(this, "style", "um_translucent"));
            isLayoutInVisible = true;
        }

        // The DAOs and preferences must exist before the whitelist check below, because getAppInfo
        // reads sharedPrefs and the dialog code reads the DAOs.
        jse = new javasafeengine();

        mAccountDao = new AccountDao(this);
        certDao = new CertDao(this);
        mLogDao = new LogDao(this);
        mAppInfoDao = new AppInfoDao(this);
        sharedPrefs = getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);

        if (intent.getExtras().getString("ScanDao") != null) {
            bScanDao = true;
        }
        if (intent.getExtras().getString("ScanSDKDao") != null) {
            bScanSDKDao = true;
        }
        if (intent.getExtras().getString("IsJson") != null) {
            isJSONDate = true;
        }
        if (intent.getExtras().getString("IsSignEx") != null) {
            isSignEx = true;
        }
        // parseInt throws on a missing or non-numeric OperateState. Values other than 1 to 4 fall
        // through to ShowLoginInternetDlg at the end of onCreate.
        operateState = Integer.parseInt(intent.getExtras().getString("OperateState"));
        // OriginInfo is the payload: the challenge for login, text or Base64 data for signing,
        // comma-separated items for batch signing, or the ciphertext for decryption.
        strResult = intent.getExtras().getString("OriginInfo");
        strServiecNo = intent.getExtras().getString("ServiecNo");
        strAppName = intent.getExtras().getString("AppName");

        // Maps the caller's AppName to the app ID checked against the whitelist. Known names get
        // fixed IDs, the four scan and batch names share one ID, and any other name is taken to be
        // the app ID itself, so a caller can pass its dashed ID directly as AppName.
        if (strAppName.equals("上海市公共信用信息服务平台")) {
            bCreditAPP = true;
            strAPPID = "00000000-0000-0000-0000-000000000002";
        } else {
            bCreditAPP = false;

            if (strAppName.equals("UTest")) {
                strAPPID = "00000000-0000-0000-0000-000000000003";
            } else if (strAppName.equals("AlderelUM")) {
                strAPPID = "00000000-0000-0000-0000-000000000004";
            } else if (strAppName.equals("扫码登录")) {
                strAPPID = "00000000-0000-0000-0000-000000000001";
            } else if (strAppName.equals("扫码签名")) {
                strAPPID = "00000000-0000-0000-0000-000000000001";
            } else if (strAppName.equals("批量签名")) {
                strAPPID = "00000000-0000-0000-0000-000000000001";
            } else if (strAppName.equals("扫码解密")) {
                strAPPID = "00000000-0000-0000-0000-000000000001";
            } else {
                strAPPID = strAppName;
            }
        }

        // Rejection goes through onBackPressed, which finishes with RESULT_CANCELED and Code 1;
        // onCreate still returns normally afterwards.
        if (getAppInfo(strAPPID) == false) {
            Toast.makeText(this, "非法应用", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {

            // Replaces one fixed app name, or its ID, with the display name that the dialog code
            // stores locally without a service call. bUploadRecord ends false on both branches, so
            // the upload loops in the signing workers do not run for this launch.
            if (strAppName.equals("AlderelUM") || strAppName.equals("00000000-0000-0000-0000-000000000004")) {
                strAppName = "AlderelNetAssistant";
                bUploadRecord = false;
            } else {
                bUploadRecord = false;
            }

            // Single signing reads an optional CertSN and normalises MsgWrapper so that null or
            // empty becomes 0. In sign and signSM2, 1 means the payload is Base64-decoded before
            // signing and any other value signs its UTF-8 bytes.
            if (operateState == LOG_TYPE_SIGN) {
                if (intent.getExtras().getString("CertSN") != null) {
                    strCertSN = intent.getExtras().getString("CertSN");
                }

                strMsgWrapper = intent.getExtras().getString("MsgWrapper");
                if (strMsgWrapper == null) {
                    strMsgWrapper = "0";
                }

                if ("".equals(strMsgWrapper)) {
                    strMsgWrapper = "0";
                }
            } else if (operateState == LOG_TYPE_SIGNEX) {
                if (intent.getExtras().getString("IsSignEx") != null) {
                    isSignEx = true;
                }

                strMsgWrapper = intent.getExtras().getString("MsgWrapper");
                if (strMsgWrapper == null) {
                    strMsgWrapper = "0";
                }

                if ("".equals(strMsgWrapper)) {
                    strMsgWrapper = "0";
                }
            } else if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                // Decryption needs CertSN: showSignCert uses it to find or confirm the certificate
                // whose key opens the envelope.
                if (intent.getExtras().getString("CertSN") != null) {
                    strCertSN = intent.getExtras().getString("CertSN");
                }
            }

            // strAccountName and strAccountPwd are not cleared earlier in onCreate, so without
            // these extras they keep values from a previous launch in this process; ckeckLogin
            // reads strAccountName right after.
            if (intent.getExtras().getString("AccountName") != null) {
                strAccountName = intent.getExtras().getString("AccountName");
            }

            if (intent.getExtras().getString("AccountPwd") != null) {
                strAccountPwd = intent.getExtras().getString("AccountPwd");
            }

            // CertID and CertPwd override the cleared defaults. A non-empty strPwd later makes the
            // dialog sign at once and replaces whatever is typed in the password field.
            if (intent.getExtras().getString("CertID") != null) {
                strCertID = intent.getExtras().getString("CertID");
            }

            if (intent.getExtras().getString("CertPwd") != null) {
                strPwd = intent.getExtras().getString("CertPwd");
            }

            // With no stored account, or when the caller names a different account, ShowLogin is
            // called instead of a dialog; in the second case ckeckLogin has already logged the
            // stored account out.
            if (mAccountDao.count() == 0) {
                ShowLogin();
            } else {
                if (ckeckLogin()) {
                    ShowLogin();
                } else {
                    // Repeats the whitelist test inside a try so that an exception during the
                    // lookup also ends in rejection.
                    boolean valid = false;
                    try {
                        valid = getAppInfo(strAPPID);
                        if (valid == false) {
                            Toast.makeText(this, "非法应用", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "非法应用", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        return;
                    }

                    // Picks the layout and dialog by operation. setActivityInVisible must follow
                    // setContentView because it looks up views of the new layout. Unrecognised
                    // operations use the login layout and wait for its internet-login button.
                    if (operateState == LOG_TYPE_SIGN) {
                        setContentView(MResource.getIdByName(this, "layout", "activity_dao_sign"));
                        if (isLayoutInVisible) {
                            setActivityInVisible("正在签名中...");
                        }
                        ShowSignDlg();
                    } else if (operateState == LOG_TYPE_LOGIN) {
                        setContentView(MResource.getIdByName(this, "layout", "activity_dao_login"));
                        if (isLayoutInVisible) {
                            setActivityInVisible("正在登录中...");
                        }
                        ShowInitDlg();
                    } else if (operateState == LOG_TYPE_SIGNEX) {
                        setContentView(MResource.getIdByName(this, "layout", "activity_dao_sign"));
                        if (isLayoutInVisible) {
                            setActivityInVisible("正在批量签名中...");
                        }
                        ShowSignDlg();
                    } else if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                        setContentView(MResource.getIdByName(this, "layout", "activity_dao_decrypt"));
                        if (isLayoutInVisible) {
                            setActivityInVisible("正在扫码解密中...");
                        }
                        ShowSignDlg();
                    } else {
                        setContentView(MResource.getIdByName(this, "layout", "activity_dao_login"));
                        if (isLayoutInVisible) {
                            setActivityInVisible("正在登录中...");
                        }
                        ShowLoginInternetDlg();
                    }
                }
            }
        }
    }

    private void ShowLogin() {
    }

    /**
     * Runs after onCreate and on every return to the activity, for example when checkCert's
     * identity activity closes. The manual-check branch returns success directly with Code 2,
     * bypassing handler, so no AppID, IsSignEx or IsDecrypt key is added and the SDK singleton is
     * left as is. The rebuild branch repeats onCreate's dispatch without the account and whitelist
     * checks, and only for operations 1 to 4.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (bManualChecked) {
            resState = 2;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ServiecNo", strServiecNo);
            bundle.putString("OriginInfo", strResult);
            bundle.putString("Sign", strSign);
            bundle.putString("Cert", strCert);
            bundle.putString("CertSN", strCertSN);
            bundle.putString("CertType", strCertType);
            bundle.putString("ContainerID", strContainerID);
            bundle.putString("UniqueID", mAccountDao.getLoginAccount().getIdentityCode());
            bundle.putInt("Code", resState);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, 0);
        } else if (!bCreated) {
            if (mAccountDao.count() == 0) {
                ShowLogin();
            } else {
                // A getData failure is only logged here; the dialog methods below call getData
                // again and handle failure themselves.
                try {
                    mData = getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (operateState == LOG_TYPE_SIGN) {
                    setContentView(MResource.getIdByName(this, "layout", "activity_dao_sign"));
                    if (isLayoutInVisible) {
                        setActivityInVisible("正在签名中...");
                    }
                    ShowSignDlg();
                } else if (operateState == LOG_TYPE_LOGIN) {
                    setContentView(MResource.getIdByName(this, "layout", "activity_dao_login"));
                    if (isLayoutInVisible) {
                        setActivityInVisible("正在登录中...");
                    }
                    ShowInitDlg();
                } else if (operateState == LOG_TYPE_SIGNEX) {
                    setContentView(MResource.getIdByName(this, "layout", "activity_dao_sign"));
                    if (isLayoutInVisible) {
                        setActivityInVisible("正在批量签名中...");
                    }
                    ShowSignDlg();
                } else if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                    setContentView(MResource.getIdByName(this, "layout", "activity_dao_sign"));
                    if (isLayoutInVisible) {
                        setActivityInVisible("正在扫码解密中...");
                    }
                    ShowSignDlg();
                }
            }
        }
    }

    /**
     * Every back press ends the request as cancelled rather than only closing the screen, so the
     * caller always receives a result.
     */
    @Override
    public void onBackPressed() {
        showExitFrame();
    }

    /**
     * The cancelled result carries only Code 1, so callers cannot tell a back press from a
     * rejected app ID.
     */
    private void showExitFrame() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("Code", 1);
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Hides the activity for unattended use. alpha 0 keeps the window attached but fully
     * transparent, and assigning flags replaces all existing window flags with keep-screen-on
     * alone. The form is removed from the layout and the keyboard is dismissed for the password
     * field, which needs the field from the layout just set.
     */
    private void setActivityInVisible(String operation) {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.alpha = 0.0f;
        window.setAttributes(params);

        findViewById(MResource.getIdByName(this, "id", "dao_form")).setVisibility(View.GONE);
        final EditText editPwd = (EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"));
        editPwd.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editPwd.setTextIsSelectable(true);
        InputMethodManager et = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        et.hideSoftInputFromWindow(editPwd.getWindowToken(), 0);
    }

    /**
     * Sets up the login-sign dialog. The worker thread only posts one runnable to the main looper,
     * so all the work, including any getAppValid network request and its two-second sleep, runs on
     * the main thread after the current message. The try/catch around the post does not cover
     * exceptions thrown inside the runnable.
     */
    private void ShowInitDlg() {
        findViewById(MResource.getIdByName(this, "id", "textAppLabel")).setVisibility(View.VISIBLE);
        findViewById(MResource.getIdByName(this, "id", "textAppView")).setVisibility(View.VISIBLE);
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    handler.post(new Runnable() {
                        public void run() {
                            if (!isLayoutInVisible) {
                                // Resolves the display name in visible mode: getAppInfoName covers
                                // built-in and stored names; otherwise a stored AppInfoEx found by
                                // dashless ID is used, or getAppValid fetches and stores one. The
                                // special display name is stored locally without a request.
                                showProgDlg("获取数据中...");
                                if (getAppInfoName(strAPPID) == false) {
                                    if (!strAppName.equals("AlderelNetAssistant")) {
                                        if (mAppInfoDao.getAppInfoByAppID(strAPPID.replace("-", "")) == null) {
                                            getAppValid(strAPPID);
                                        } else {
                                            closeProgDlg();
                                            strAppName = mAppInfoDao.getAppInfoByAppID(strAPPID.replace("-", "")).getName();
                                        }
                                    } else {
                                        if (mAppInfoDao.getAppInfoByAppID(strAPPID.replace("-", "")) == null) {
                                            AppInfoEx mAppInfo = new AppInfoEx();
                                            mAppInfo.setAppidinfo(strAPPID.replace("-", ""));
                                            mAppInfo.setName("AlderelNetAssistant");
                                            mAppInfoDao.addAPPInfo(mAppInfo);
                                        }
                                        closeProgDlg();
                                    }
                                }
                                // Closes the dialog on every branch, which also covers
                                // getAppValid's early returns that leave it open.
                                closeProgDlg();
                            } else {
                                strAppName = "移证通";
                            }

                            // showCert must run before doSign because it sets mCertId and
                            // mIsViewCert; with a CertPwd extra signing starts at once without a
                            // button press.
                            showCert();

                            if (!"".equals(strPwd)) {
                                doSign();
                            }

                            ImageView btnOK = (ImageView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "btn_loign_ok"));
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    doSign();
                                }
                            });

                            ImageView btnback = (ImageView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "btn_loign_back"));
                            btnback.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    showExitFrame();
                                }
                            });

                            // The second password label row is shown only for the app flagged by
                            // bCreditAPP and hidden for every other caller.
                            if (bCreditAPP) {
                                findViewById(MResource.getIdByName(DaoActivity.this, "id", "relativelayoutPwdLabel2")).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(MResource.getIdByName(DaoActivity.this, "id", "relativelayoutPwdLabel2")).setVisibility(View.GONE);
                            }
                            TextView textAppView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textAppView"));
                            textAppView.setText(strAppName);
                            // checkCert relies on the mData that showCert just loaded; an empty
                            // list sends the user to identity verification.
                            checkCert();
                        }
                    });
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        }).start();
    }

    /**
     * Sets up the sign, batch sign and decrypt dialogs. As in ShowInitDlg, the posted runnable
     * does all the work on the main thread; it also previews the payload in textOrgView before the
     * certificate is chosen.
     */
    private void ShowSignDlg() {
        findViewById(MResource.getIdByName(this, "id", "textAppLabel")).setVisibility(View.VISIBLE);
        findViewById(MResource.getIdByName(this, "id", "textAppView")).setVisibility(View.VISIBLE);
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    handler.post(new Runnable() {
                        public void run() {
                            if (!isLayoutInVisible) {
                                showProgDlg("获取数据中...");
                                if (getAppInfoName(strAPPID) == false) {
                                    if (!strAppName.equals("AlderelNetAssistant")) {
                                        if (mAppInfoDao.getAppInfoByAppID(strAPPID.replace("-", "")) == null) {
                                            getAppValid(strAPPID);
                                        } else {
                                            closeProgDlg();
                                            strAppName = mAppInfoDao.getAppInfoByAppID(strAPPID.replace("-", "")).getName();
                                        }
                                    } else {
                                        if (mAppInfoDao.getAppInfoByAppID(strAPPID.replace("-", "")) == null) {
                                            AppInfoEx mAppInfo = new AppInfoEx();
                                            mAppInfo.setAppidinfo(strAPPID.replace("-", ""));
                                            mAppInfo.setName("AlderelNetAssistant");
                                            mAppInfoDao.addAPPInfo(mAppInfo);
                                        }
                                        closeProgDlg();
                                    }
                                }
                                closeProgDlg();
                            } else {
                                strAppName = "移证通";
                            }

                            TextView textOrgView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textOrgView"));
                            // Scan requests carry encoded payloads, so they are decoded for
                            // display only. In batch mode the trailing comma is removed from
                            // strResult itself, which the signing worker then also sees. Each item
                            // is shown raw when IsJson is set, otherwise URL-decoded then
                            // Base64-decoded, one per line; for example aGk=,eW8= shows hi and yo
                            // on two lines.
                            if (bScanDao || bScanSDKDao) {
                                try {
                                    if (isSignEx) {
                                        if (strResult.endsWith(",")) {
                                            strResult = strResult.substring(0, strResult.lastIndexOf(","));
                                        }
                                        String strMessage = "";
                                        for (int i = 0; i < strResult.split(",").length; i++) {
                                            if (isJSONDate) {
                                                strMessage += new String(strResult.split(",")[i]) + "\n";
                                            } else {
                                                strMessage += new String(Base64.decode(URLDecoder.decode(strResult.split(",")[i], "UTF-8"))) + "\n";
                                            }
                                        }
                                        // Drops the newline appended after the last item.
                                        strMessage = strMessage.substring(0, strMessage.lastIndexOf("\n"));
                                        textOrgView.setText(strMessage);
                                    } else {
                                        if (isJSONDate) {
                                            textOrgView.setText(new String(strResult));
                                        } else {
                                            textOrgView.setText(new String(Base64.decode(URLDecoder.decode(strResult, "UTF-8"))));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Non-scan callers pass readable text, which is shown unchanged.
                                textOrgView.setText(strResult);
                            }

                            // showSignCert is used rather than showCert because decryption must
                            // pick the certificate that matches CertSN.
                            showSignCert();

                            if (!"".equals(strPwd)) {
                                doSign();
                            }

                            ImageView btnOK = (ImageView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "btn_ok"));
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    doSign();
                                }
                            });

                            ImageView btnback = (ImageView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "btn_back"));
                            btnback.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    showExitFrame();
                                }
                            });

                            TextView textAppView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textAppView"));
                            textAppView.setText(strAppName);
                            checkCert();
                        }
                    });
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        }).start();
    }

    /**
     * Used for unrecognised operations: it only wires the button to showCert and never starts
     * signing.
     */
    private void ShowLoginInternetDlg() {
        Button btnOK = (Button) findViewById(MResource.getIdByName(this, "id", "btn_loign_internet_ok"));
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCert();
            }
        });
    }

    /**
     * Loads usable certificates into mData and picks one for login: the CertID extra if given,
     * otherwise the first listed row. A CertID is looked up in certDao directly, not checked
     * against mData. Any exception, including a non-numeric CertID or a getData failure, lands in
     * the catch, which shows a toast and marks that no certificate is available.
     */
    private void showCert() {
        try {
            // The picker button is wired before the list is loaded; with an empty list its
            // visibility is left as the layout sets it, and selectCert would only report that no
            // certificate exists.
            ImageView btnCertView = (ImageView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "btnCertView"));
            btnCertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectCert();
                }
            });

            mData = getData();
            if (mData.size() == 0) {
                TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                textCertView.setText("无证书");
                mIsViewCert = false;
                return;
            }

            btnCertView.setVisibility(View.VISIBLE);
            if (!"".equals(strCertID)) {
                mCertId = Integer.parseInt(strCertID);
            } else {
                mCertId = Integer.valueOf(mData.get(0).get("id"));
            }

            Cert cert = certDao.getCertByID(mCertId);
            if (cert != null) {
                mIsViewCert = true;
                byte[] certBuffer = Base64.decode(cert.getCertificate());
                TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                // Shows the same detail field that getData stores under commonname for the list.
                textCertView.setText(jse.getCertDetail(17, certBuffer));
            } else {
                TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                textCertView.setText("无证书");
                mIsViewCert = false;
            }

            TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
            textCertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewCertDetail();
                }
            });

            // Focuses the password field in visible mode; in invisible mode the field is hidden
            // and the password comes from CertPwd.
            if (!isLayoutInVisible) {
                ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).requestFocus();
                ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).setFocusable(true);
                ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).setFocusableInTouchMode(true);
            }
        } catch (Exception e) {
            Toast.makeText(this, "获取证书错误！", Toast.LENGTH_SHORT).show();
            TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
            textCertView.setText("无证书");
            mIsViewCert = false;
        }
    }

    /**
     * Same selection as showCert for signing, with added rules for decryption: CertSN must be
     * present; with CertID the stored serial must equal CertSN ignoring case, so 0A1B matches
     * 0a1b; without CertID the certificate is found by lowercase serial among the login account's
     * certificates. Failures in the catch mark no certificate without a toast.
     */
    private void showSignCert() {
        try {
            ImageView btnCertView = (ImageView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "btnCertView"));
            btnCertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectCert();
                }
            });

            mData = getData();
            if (mData.size() == 0) {
                TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                textCertView.setText("无证书");
                mIsViewCert = false;
                return;
            }

            btnCertView.setVisibility(View.VISIBLE);
            if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                if ("".equals(strCertSN)) {
                    TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                    textCertView.setText("无证书");
                    mIsViewCert = false;
                    return;
                }

                if (!"".equals(strCertID)) {
                    mCertId = Integer.parseInt(strCertID);
                    String strCertSN_1 = certDao.getCertByID(mCertId).getCertsn();
                    strCertSN_1 = strCertSN_1.toLowerCase();
                    if (!strCertSN.toLowerCase().equals(strCertSN_1)) {
                        TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                        textCertView.setText("无证书");
                        mIsViewCert = false;
                        return;
                    }
                } else {
                    String strCertsn = strCertSN.toLowerCase();
                    // If no certificate has that serial, mCertId keeps its earlier value, -1 on a
                    // fresh instance, which the check below turns into no certificate.
                    Cert certItem = certDao.getCertByCertsn(strCertsn, mAccountDao.getLoginAccount().getName());
                    if (certItem != null) {
                        mCertId = certItem.getId();
                    }
                }
            } else {
                if (!"".equals(strCertID)) {
                    mCertId = Integer.parseInt(strCertID);
                } else {
                    mCertId = Integer.valueOf(mData.get(0).get("id"));
                }
            }

            // Catches the decrypt lookup that found nothing; the other branches always assign an
            // ID from CertID or from the list.
            if (mCertId < 0) {
                TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                textCertView.setText("无证书");
                mIsViewCert = false;
                return;
            }

            Cert cert = certDao.getCertByID(mCertId);
            if (cert != null) {
                mIsViewCert = true;
                byte[] certBuffer = Base64.decode(cert.getCertificate());
                TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                textCertView.setText(jse.getCertDetail(17, certBuffer));
            } else {
                TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                textCertView.setText("无证书");
                mIsViewCert = false;
            }

            TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
            textCertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewCertDetail();
                }
            });

            if (!isLayoutInVisible) {
                ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).requestFocus();
                ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).setFocusable(true);
                ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).setFocusableInTouchMode(true);
            }
        } catch (Exception e) {
            TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
            textCertView.setText("无证书");
            mIsViewCert = false;
        }
    }

    /**
     * Opens the picker only while a certificate is shown; otherwise a toast reports that none
     * exists.
     */
    private void selectCert() {
        if (!mIsViewCert) {
            Toast.makeText(this, "不存在证书", Toast.LENGTH_SHORT).show();
        } else {
            changeCert();
        }
    }

    /**
     * Shows mData in a list dialog; a tap stores that row's ID in mCertId and updates the shown
     * detail. mIsViewCert stays true, since the picker is reachable only when it already was, so
     * doSign uses the new choice. The click listener is attached after show; taps can only arrive
     * after this method returns.
     */
    private void changeCert() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View certlistView = inflater.inflate(MResource.getIdByName(this, "layout", "certlist"), (ViewGroup) null);
        ListView listCertView = (ListView) certlistView.findViewById(MResource.getIdByName(this, "id", "certlist"));
        try {
            CertAdapter listAdapter = new CertAdapter(this, mData);
            listCertView.setAdapter(listAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(MResource.getIdByName(this, "drawable", "view"));
            builder.setTitle("请选择证书");
            builder.setView(certlistView);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            certListDialog = builder.create();
            certListDialog.show();
        } catch (Exception e) {
            Toast.makeText(this, "获取证书错误！", Toast.LENGTH_SHORT).show();
        }

        listCertView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped position indexes mData directly, matching the adapter that was built
                // from the same list.
                mCertId = Integer.valueOf(mData.get(position).get("id"));
                Cert cert = certDao.getCertByID(mCertId);
                try {
                    byte[] certBuffer = Base64.decode(cert.getCertificate());
                    TextView textCertView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textCertView"));
                    textCertView.setText(jse.getCertDetail(17, certBuffer));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                certListDialog.dismiss();
            }
        });
    }

    /**
     * Picks the detail viewer by the stored certificate type; a type other than the two known
     * strings shows nothing.
     */
    private void viewCertDetail() {
        if (!mIsViewCert) {
            Toast.makeText(this, "不存在证书", Toast.LENGTH_SHORT).show();
        } else {
            final Cert cert = certDao.getCertByID(mCertId);
            if ("个人移动证书_ALDEREL".equals(cert.getCerttype())) {
                viewCert(mCertId);
            } else if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
                viewSM2Cert(mCertId);
            }
        }
    }

    /**
     * Entry point for the OK button and the automatic CertPwd path. It repeats the whitelist
     * check, requires a shown certificate, records strCertType for the result and routes by
     * operation: for login and signing only the SM2 type uses the SDK, while for decryption only
     * the RSA type uses the keystore path. An unknown type thus goes to the keystore when signing
     * and to the SDK when decrypting; any other operation does nothing.
     */
    private void doSign() {
        boolean valid = false;
        try {
            valid = getAppInfo(strAPPID);
            if (valid == false) {
                Toast.makeText(this, "非法应用", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, "非法应用", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        if (!mIsViewCert) {
            Toast.makeText(this, "不存在证书", Toast.LENGTH_SHORT).show();
        } else {
            // The certificate is read again by mCertId so the latest picker choice is used.
            final Cert cert = certDao.getCertByID(mCertId);
            if (operateState == LOG_TYPE_SIGN) {
                if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
                    strCertType = "个人移动证书_ALDEREL_SM2";
                    signSM2(cert);
                } else {
                    strCertType = "个人移动证书_ALDEREL";
                    sign(cert);
                }
            } else if (operateState == LOG_TYPE_LOGIN) {
                if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
                    strCertType = "个人移动证书_ALDEREL_SM2";
                    loginSignSM2(cert);
                } else {
                    strCertType = "个人移动证书_ALDEREL";
                    loginSign(cert);
                }
            } else if (operateState == LOG_TYPE_SIGNEX) {
                if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
                    strCertType = "个人移动证书_ALDEREL_SM2";
                    signSM2(cert);
                } else {
                    strCertType = "个人移动证书_ALDEREL";
                    sign(cert);
                }
            } else if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                if ("个人移动证书_ALDEREL".equals(cert.getCerttype())) {
                    strCertType = "个人移动证书_ALDEREL";
                    sign(cert);
                } else {
                    strCertType = "个人移动证书_ALDEREL_SM2";
                    signSM2(cert);
                }
            }
        }
    }

    /**
     * Builds the picker rows from the login account's certificates, keeping those that pass
     * verifyCert without toasts, pass verifyDevice and have the downloaded status. Each row holds
     * id, organization, commonname, validtime and certtype, SM2 or RSA. Validity bounds arrive as
     * 14-digit yyyyMMddHHmmss text and are reformatted with dashes and colons, joined by a tilde.
     * A parse failure on any certificate throws out of getData, and callers then treat the whole
     * list as unavailable.
     */
    private List<Map<String, String>> getData() throws Exception {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;
        List<Cert> certs = new ArrayList<Cert>();
        byte[] certBuffer;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC+8"));

        certs = certDao.getAllCerts(mAccountDao.getLoginAccount().getName());

        for (Cert cert : certs) {
            boolean bCheck = verifyCert(cert, false);
            boolean bIsExits = verifyDevice(cert, false);
            if (bCheck && bIsExits
                    && cert.getStatus() == Cert.STATUS_DOWNLOAD_CERT) {
                map = new HashMap<String, String>();
                map.put("id", String.valueOf(cert.getId()));

                certBuffer = Base64.decode(cert.getCertificate());
                String commonname = jse.getCertDetail(17, certBuffer);
                String organization = jse.getCertDetail(14, certBuffer);
                String beforetime = jse.getCertDetail(11, certBuffer);
                String aftertime = jse.getCertDetail(12, certBuffer);
                Date beforeDate = sdf.parse(beforetime);
                Date afterDate = sdf.parse(aftertime);
                beforetime = format0.format(beforeDate);
                aftertime = format0.format(afterDate);
                map.put("organization", organization);
                map.put("commonname", commonname);
                String validtime = beforetime + " ~ " + aftertime;
                map.put("validtime", validtime);
                if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
                    map.put("certtype", "SM2");
                } else {
                    map.put("certtype", "RSA");
                }

                list.add(map);
            }
        }

        return list;
    }

    /**
     * Fills the certdetail layout for an RSA certificate and shows it in a dialog. Subject and
     * issuer come from the ASN.1 structure; signature algorithm, serial and type from the parsed
     * X509Certificate; the rest from jse detail and extension lookups. Any exception while filling
     * shows its message as a toast and no dialog.
     */
    private void viewCert(final int id) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View certdetailView = inflater.inflate(MResource.getIdByName(this, "layout", "certdetail"), (ViewGroup) null);
        Cert cert = certDao.getCertByID(id);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC+8"));

        if (cert != null) {
            byte[] certBuffer = Base64.decode(cert.getCertificate());
            X509Certificate certX509 = (X509Certificate) jse.getCertFromBuffer(certBuffer);
            try {
                // The certificate bytes are parsed a second time as an ASN.1 structure, whose
                // subject and issuer print as distinguished-name strings.
                X509CertificateStructure certX509Stru
                        = X509CertificateStructure.getInstance(new ASN1InputStream(new ByteArrayInputStream(certBuffer)).readObject());

                TextView tvversion = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvversion"));
                tvversion.setText(jse.getCertDetail(1, certBuffer));

                TextView tvsignalg = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvsignalg"));
                tvsignalg.setText(certX509.getSigAlgName());

                TextView tvcertsn = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertsn"));
                // Hex of BigInteger.toByteArray keeps the two's-complement sign byte, so a serial
                // of 0x80 is shown as 0080.
                tvcertsn.setText(new String(Hex.encode((certX509.getSerialNumber()).toByteArray())));

                TextView tvsubject = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvsubject"));
                tvsubject.setText(certX509Stru.getSubject().toString());

                TextView tvissue = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvissue"));
                tvissue.setText(certX509Stru.getIssuer().toString());

                // Validity text is parsed as yyyyMMddHHmmss and shown as yyyy-MM-dd HH:mm:ss, as
                // in getData; an unparsable value ends in the catch.
                String beforetime = jse.getCertDetail(11, certBuffer);
                String aftertime = jse.getCertDetail(12, certBuffer);
                Date beforeDate = sdf.parse(beforetime);
                Date afterDate = sdf.parse(aftertime);

                TextView tvaftertime = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvaftertime"));
                tvaftertime.setText(format0.format(afterDate));

                TextView tvbeforetime = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvbeforetime"));
                tvbeforetime.setText(format0.format(beforeDate));

                RelativeLayout rl_certchainURL = (RelativeLayout) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "rl_certchainURL"));
                // Each extension row follows one pattern: fetch the value by OID, show the row
                // with the value when it is non-empty, otherwise hide the row so the dialog has no
                // blank fields.
                String certChainPath = jse.getCertExtInfo("1.2.156.1.8888.144", certX509);
                if (!"".equals(certChainPath) && certChainPath != null) {
                    rl_certchainURL.setVisibility(View.VISIBLE);
                    TextView tvcertchainpath = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertchainpath"));
                    tvcertchainpath.setText(certChainPath);
                } else {
                    rl_certchainURL.setVisibility(View.GONE);
                }

                RelativeLayout rl_subjectUID = (RelativeLayout) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "rl_subjectUID"));

                TextView tvcertsubusage = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcerttype"));
                tvcertsubusage.setText(certX509.getType());

                // Key size is the bit length of the RSA modulus or of the DSA prime p;
                // toString(2).length() equals bitLength for positive values, so a 2048-bit modulus
                // shows 2048 bits. Other algorithms leave module null and hide the row, while
                // KeyFactory.getInstance throws for algorithms no provider supports, which ends in
                // the catch.
                BigInteger module = null;
                String algorithm = certX509.getPublicKey().getAlgorithm();
                KeyFactory factory = KeyFactory.getInstance(algorithm);

                if ("RSA".equals(algorithm)) {
                    RSAPublicKeySpec spec = factory.getKeySpec(certX509.getPublicKey(),
                            RSAPublicKeySpec.class);
                    module = spec.getModulus();
                } else if ("DSA".equals(algorithm)) {
                    DSAPublicKeySpec spec = factory.getKeySpec(certX509.getPublicKey(),
                            DSAPublicKeySpec.class);
                    module = spec.getP();
                }

                int keySize = 0;
                if (module != null) {
                    keySize = module.toString(2).length();
                }
                if (keySize == 0) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayoutKeySize")).setVisibility(View.GONE);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayoutKeySize")).setVisibility(View.VISIBLE);
                    TextView tvcertKeySize = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertKeySize"));
                    tvcertKeySize.setText(keySize + " bits");
                }

                String oid_SF = "1.2.156.10260.4.1.1";
                // The subject ID row tries one OID and falls back to a second when the first
                // yields null or an empty string.
                String certPersonID = jse.getCertExtInfo(oid_SF, certX509);
                if ("".equals(certPersonID) || certPersonID == null) {
                    certPersonID = jse.getCertExtInfo("1.2.156.1.8888.148", certX509);
                }
                if (!"".equals(certPersonID) && certPersonID != null) {
                    rl_subjectUID.setVisibility(View.VISIBLE);
                    TextView tvcertpersonid = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertunicode"));
                    tvcertpersonid.setText(certPersonID);
                } else {
                    rl_subjectUID.setVisibility(View.GONE);
                }


                String oid_shenfenzhenghaoma = "1.2.156.10260.4.1.3";
                String certCardNumber = jse.getCertExtInfo(oid_shenfenzhenghaoma, certX509);
                if (!"".equals(certCardNumber) && certCardNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout12")).setVisibility(View.VISIBLE);
                    TextView tvcerticnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcerticnumber"));
                    tvcerticnumber.setText(certCardNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout12")).setVisibility(View.GONE);
                }

                String oid_shuiwudengjihao = "1.2.156.10260.4.1.5";
                String certTaxNumber = jse.getCertExtInfo(oid_shuiwudengjihao, certX509);
                if (!"".equals(certTaxNumber) && certTaxNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout13")).setVisibility(View.VISIBLE);
                    TextView tvcerttaxnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcerttaxnumber"));
                    tvcerttaxnumber.setText(certTaxNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout13")).setVisibility(View.GONE);
                }

                String oid_zuzhijigoudaima = "1.2.156.10260.4.1.4";
                String certCreditNumber = jse.getCertExtInfo(oid_zuzhijigoudaima, certX509);
                if (!"".equals(certCreditNumber) && certCreditNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout14")).setVisibility(View.VISIBLE);
                    TextView tvcertorgcode = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertorgcode"));
                    tvcertorgcode.setText(certCreditNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout14")).setVisibility(View.GONE);
                }

                String oid_yingyezhizhao = "1.2.156.10260.4.1.2";
                String certLicenceNumber = jse.getCertExtInfo(oid_yingyezhizhao, certX509);
                if (!"".equals(certLicenceNumber) && certLicenceNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout15")).setVisibility(View.VISIBLE);
                    TextView tvcertinsnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertinsnumber"));
                    tvcertinsnumber.setText(certLicenceNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout15")).setVisibility(View.GONE);
                }

                String oid_zjh = "1.2.156.112570.11.201";
                String certAccumulationFund = jse.getCertExtInfo(oid_zjh, certX509);
                if (!"".equals(certAccumulationFund) && certAccumulationFund != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout16")).setVisibility(View.VISIBLE);
                    TextView tvcertaccfundnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertaccfundnumber"));
                    tvcertaccfundnumber.setText(certAccumulationFund);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout16")).setVisibility(View.GONE);
                }

                String oid_sysyzz = "1.2.156.112570.11.202";
                String certInstitutionCertificate = jse.getCertExtInfo(oid_sysyzz, certX509);
                if (!"".equals(certInstitutionCertificate) && certInstitutionCertificate != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout17")).setVisibility(View.VISIBLE);
                    TextView tvcertinstinumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertinstinumber"));
                    tvcertinstinumber.setText(certInstitutionCertificate);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout17")).setVisibility(View.GONE);
                }

                String oid_shfybzzs = "1.2.156.112570.11.203";
                String certAssociationNumber = jse.getCertExtInfo(oid_shfybzzs, certX509);
                if (!"".equals(certAssociationNumber) && certAssociationNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout18")).setVisibility(View.VISIBLE);
                    TextView tvcertassnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertassnumber"));
                    tvcertassnumber.setText(certAssociationNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout18")).setVisibility(View.GONE);
                }

                String oid_tyshdmzh = "1.2.156.112570.11.204";
                String certGOVNumber = jse.getCertExtInfo(oid_tyshdmzh, certX509);
                if (!"".equals(certGOVNumber) && certGOVNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout19")).setVisibility(View.VISIBLE);
                    TextView tvcertgovnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertgovnumber"));
                    tvcertgovnumber.setText(certGOVNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout19")).setVisibility(View.GONE);
                }

                String oid_lxczzh = "1.2.156.112570.11.207";
                String certLawLicence = jse.getCertExtInfo(oid_lxczzh, certX509);
                if (!"".equals(certLawLicence) && certLawLicence != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout20")).setVisibility(View.VISIBLE);
                    TextView tvcertlawlicence = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertlawlicence"));
                    tvcertlawlicence.setText(certLawLicence);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout20")).setVisibility(View.GONE);
                }

                String oid_grmyjszz = "1.2.156.112570.11.208";
                String certPersonalEnterpriseTechLicence = jse.getCertExtInfo(oid_grmyjszz, certX509);
                if (!"".equals(certPersonalEnterpriseTechLicence) && certPersonalEnterpriseTechLicence != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout21")).setVisibility(View.VISIBLE);
                    TextView tvcertindilicence = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertindilicence"));
                    tvcertindilicence.setText(certPersonalEnterpriseTechLicence);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout21")).setVisibility(View.GONE);
                }

                String oid_wszsdmz = "1.2.156.112570.11.209";
                String certWWZSNumber = jse.getCertExtInfo(oid_wszsdmz, certX509);
                if (!"".equals(certWWZSNumber) && certWWZSNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout22")).setVisibility(View.VISIBLE);
                    TextView tvcertforeigncode = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertforeigncode"));
                    tvcertforeigncode.setText(certWWZSNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout22")).setVisibility(View.GONE);
                }

                String oid_qyshdmzh = "1.2.156.112570.11.210";
                String certQYSHNumber = jse.getCertExtInfo(oid_qyshdmzh, certX509);
                if (!"".equals(certQYSHNumber) && certQYSHNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout23")).setVisibility(View.VISIBLE);
                    TextView tvcertcrednumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertcrednumber"));
                    tvcertcrednumber.setText(certQYSHNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout23")).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure skips the dialog entirely, so a partly filled detail view is never
                // shown.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(MResource.getIdByName(this, "drawable", "view"));
            builder.setTitle("证书明细");
            builder.setView(certdetailView);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            Toast.makeText(this, "证书不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * SM2 variant of viewCert. It shows a fixed signature algorithm label, takes the serial from a
     * jse detail field instead of the certificate object, and always hides the key size row. The
     * subject row receives the C, ST, L, E and CN string from getSM2CertIssueInfo and the issuer
     * row the C, O and CN string from getSM2CertSubjectInfo.
     */
    private void viewSM2Cert(final int id) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View certdetailView = inflater.inflate(MResource.getIdByName(this, "layout", "certdetail"), (ViewGroup) null);
        Cert cert = certDao.getCertByID(id);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC+8"));

        if (cert != null) {
            byte[] certBuffer = Base64.decode(cert.getCertificate());
            X509Certificate certX509 = (X509Certificate) jse.getCertFromBuffer(certBuffer);
            try {
                TextView tvversion = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvversion"));
                tvversion.setText(jse.getCertDetail(1, certBuffer));

                TextView tvsignalg = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvsignalg"));
                tvsignalg.setText("SM3WithSM2");

                TextView tvcertsn = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertsn"));
                tvcertsn.setText(jse.getCertDetail(2, certBuffer));

                TextView tvsubject = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvsubject"));
                tvsubject.setText(getSM2CertIssueInfo(cert));

                TextView tvissue = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvissue"));
                tvissue.setText(getSM2CertSubjectInfo(cert));

                String beforetime = jse.getCertDetail(11, certBuffer);
                String aftertime = jse.getCertDetail(12, certBuffer);
                Date beforeDate = sdf.parse(beforetime);
                Date afterDate = sdf.parse(aftertime);

                TextView tvaftertime = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvaftertime"));
                tvaftertime.setText(format0.format(afterDate));

                TextView tvbeforetime = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvbeforetime"));
                tvbeforetime.setText(format0.format(beforeDate));

                RelativeLayout rl_certchainURL = (RelativeLayout) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "rl_certchainURL"));
                String certChainPath = jse.getCertExtInfo("1.2.156.1.8888.144", certX509);
                if (!"".equals(certChainPath) && certChainPath != null) {
                    rl_certchainURL.setVisibility(View.VISIBLE);
                    TextView tvcertchainpath = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertchainpath"));
                    tvcertchainpath.setText(certChainPath);
                } else {
                    rl_certchainURL.setVisibility(View.GONE);
                }

                RelativeLayout rl_subjectUID = (RelativeLayout) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "rl_subjectUID"));

                TextView tvcertsubusage = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcerttype"));
                tvcertsubusage.setText(certX509.getType());

                certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayoutKeySize")).setVisibility(View.GONE);

                String certPersonID = jse.getCertExtInfo("1.2.156.10260.4.1.1", certX509);
                if ("".equals(certPersonID) || certPersonID == null) {
                    certPersonID = jse.getCertExtInfo("1.2.156.1.8888.148", certX509);
                }
                if (!"".equals(certPersonID) && certPersonID != null) {
                    rl_subjectUID.setVisibility(View.VISIBLE);
                    TextView tvcertpersonid = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertunicode"));
                    tvcertpersonid.setText(certPersonID);
                } else {
                    rl_subjectUID.setVisibility(View.GONE);
                }


                String certCardNumber = jse.getCertExtInfo("1.2.156.10260.4.1.3", certX509);
                if (!"".equals(certCardNumber) && certCardNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout12")).setVisibility(View.VISIBLE);
                    TextView tvcerticnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcerticnumber"));
                    tvcerticnumber.setText(certCardNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout12")).setVisibility(View.GONE);
                }

                String certTaxNumber = jse.getCertExtInfo("1.2.156.10260.4.1.5", certX509);
                if (!"".equals(certTaxNumber) && certTaxNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout13")).setVisibility(View.VISIBLE);
                    TextView tvcerttaxnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcerttaxnumber"));
                    tvcerttaxnumber.setText(certTaxNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout13")).setVisibility(View.GONE);
                }

                String certCreditNumber = jse.getCertExtInfo("1.2.156.10260.4.1.4", certX509);
                if (!"".equals(certCreditNumber) && certCreditNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout14")).setVisibility(View.VISIBLE);
                    TextView tvcertorgcode = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertorgcode"));
                    tvcertorgcode.setText(certCreditNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout14")).setVisibility(View.GONE);
                }

                String certLicenceNumber = jse.getCertExtInfo("1.2.156.10260.4.1.2", certX509);
                if (!"".equals(certLicenceNumber) && certLicenceNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout15")).setVisibility(View.VISIBLE);
                    TextView tvcertinsnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertinsnumber"));
                    tvcertinsnumber.setText(certLicenceNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout15")).setVisibility(View.GONE);
                }

                String certAccumulationFund = jse.getCertExtInfo("1.2.156.112570.11.201", certX509);
                if (!"".equals(certAccumulationFund) && certAccumulationFund != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout16")).setVisibility(View.VISIBLE);
                    TextView tvcertaccfundnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertaccfundnumber"));
                    tvcertaccfundnumber.setText(certAccumulationFund);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout16")).setVisibility(View.GONE);
                }

                String certInstitutionCertificate = jse.getCertExtInfo("1.2.156.112570.11.202", certX509);
                if (!"".equals(certInstitutionCertificate) && certInstitutionCertificate != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout17")).setVisibility(View.VISIBLE);
                    TextView tvcertinstinumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertinstinumber"));
                    tvcertinstinumber.setText(certInstitutionCertificate);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout17")).setVisibility(View.GONE);
                }

                String certAssociationNumber = jse.getCertExtInfo("1.2.156.112570.11.203", certX509);
                if (!"".equals(certAssociationNumber) && certAssociationNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout18")).setVisibility(View.VISIBLE);
                    TextView tvcertassnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertassnumber"));
                    tvcertassnumber.setText(certAssociationNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout18")).setVisibility(View.GONE);
                }

                String certGOVNumber = jse.getCertExtInfo("1.2.156.112570.11.204", certX509);
                if (!"".equals(certGOVNumber) && certGOVNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout19")).setVisibility(View.VISIBLE);
                    TextView tvcertgovnumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertgovnumber"));
                    tvcertgovnumber.setText(certGOVNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout19")).setVisibility(View.GONE);
                }

                String certLawLicence = jse.getCertExtInfo("1.2.156.112570.11.207", certX509);
                if (!"".equals(certLawLicence) && certLawLicence != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout20")).setVisibility(View.VISIBLE);
                    TextView tvcertlawlicence = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertlawlicence"));
                    tvcertlawlicence.setText(certLawLicence);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout20")).setVisibility(View.GONE);
                }

                String certPersonalEnterpriseTechLicence = jse.getCertExtInfo("1.2.156.112570.11.208", certX509);
                if (!"".equals(certPersonalEnterpriseTechLicence) && certPersonalEnterpriseTechLicence != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout21")).setVisibility(View.VISIBLE);
                    TextView tvcertindilicence = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertindilicence"));
                    tvcertindilicence.setText(certPersonalEnterpriseTechLicence);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout21")).setVisibility(View.GONE);
                }

                String certWWZSNumber = jse.getCertExtInfo("1.2.156.112570.11.209", certX509);
                if (!"".equals(certWWZSNumber) && certWWZSNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout22")).setVisibility(View.VISIBLE);
                    TextView tvcertforeigncode = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertforeigncode"));
                    tvcertforeigncode.setText(certWWZSNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout22")).setVisibility(View.GONE);
                }

                String certQYSHNumber = jse.getCertExtInfo("1.2.156.112570.11.210", certX509);
                if (!"".equals(certQYSHNumber) && certQYSHNumber != null) {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout23")).setVisibility(View.VISIBLE);
                    TextView tvcertcrednumber = (TextView) certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "tvcertcrednumber"));
                    tvcertcrednumber.setText(certQYSHNumber);
                } else {
                    certdetailView.findViewById(MResource.getIdByName(certdetailView.getContext(), "id", "relativeLayout23")).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(MResource.getIdByName(this, "drawable", "view"));
            builder.setTitle("证书明细");
            builder.setView(certdetailView);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            Toast.makeText(this, "证书不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decides whether a certificate may be listed. Decryption accepts every certificate. RSA
     * certificates pass when PKIUtil.verifyCertificate returns 1 and SM2 ones when
     * verifySM2Certificate returns 0, so the codes are inverted between the two: 0 means expired
     * for RSA but valid for SM2. Other types fail. isTip adds toasts for expiry and other
     * failures; getData passes false.
     */
    private boolean verifyCert(Cert cert, boolean isTip) {
        if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
            return true;
        }
        if ("个人移动证书_ALDEREL".equals(cert.getCerttype())) {
            int result = PKIUtil.verifyCertificate(cert.getCertificate(), cert.getCertchain());

            if (result == 1) {
                return true;
            } else if (result == 0) {
                if (isTip) {
                    Toast.makeText(this, "证书过期", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (isTip) {
                    Toast.makeText(this, "验证证书失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
            // SM2 certificates whose envsn contains -e are left out when not decrypting;
            // decryption has already returned true above.
            int index = cert.getEnvsn().indexOf("-e");
            if (index != -1) {
                if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                    return true;
                } else {
                    return false;
                }
            }

            // An exception from SM2 verification leaves -1, which counts as a verification
            // failure.
            int result = -1;
            try {
                result = PKIUtil.verifySM2Certificate(cert.getCertificate(), cert.getCertchain());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == 0) {
                return true;
            } else if (result == 1) {
                if (isTip) {
                    Toast.makeText(this, "证书过期", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (isTip) {
                    Toast.makeText(this, "验证证书失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return false;
    }

    private boolean verifyDevice(Cert cert, boolean isTip) {
        return true;
    }

    /**
     * RSA login-sign. The password comes from the field, trimmed, or from CertPwd when given.
     * Loading the PKCS12 keystore on the main thread acts as the password check, so a wrong
     * password fails before any thread starts. The worker signs
     * bizSN=<ServiecNo>&randomNumber=<OriginInfo> as UTF-8; for ServiecNo S1 and OriginInfo R9
     * that is bizSN=S1&randomNumber=R9.
     */
    private void loginSign(final Cert cert) {
        final Handler handlerLogin = new Handler(getMainLooper());

        strAccountPwd = ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).getText().toString().trim();

        if (!"".equals(strPwd)) {
            strAccountPwd = strPwd;
        }

        // Failure reporting depends on mode: a toast keeps the dialog open for another try, while
        // invisible mode must finish through handler because nobody can type.
        if (strAccountPwd == null || "".equals(strAccountPwd)) {
            resState = LOGIN_SIGN_FAILURE;
            if (!isLayoutInVisible) {
                Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
            }
            return;
        }

        // The keystore is loaded here only to test the password; the worker passes the same Base64
        // string and password to PKIUtil.sign.
        final String sKeyStore = cert.getKeystore();

        byte[] keyStoreBuffer = Base64.decode(sKeyStore);
        ByteArrayInputStream keyStoreStream = new ByteArrayInputStream(keyStoreBuffer);
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("PKCS12");
            ks.load(keyStoreStream, strAccountPwd.toCharArray());
        } catch (Exception e) {
            resState = LOGIN_SIGN_FAILURE;
            if (!isLayoutInVisible) {
                Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
            }
            return;
        }

        // Signing, logging and uploads run off the main thread; UI work such as the progress
        // dialog is posted back through handlerLogin.
        new Thread() {
            public void run() {
                handlerLogin.post(new Runnable() {
                    public void run() {
                        showProgDlg("正在登录中...");
                    }
                });

                String srcData = String.format("%s=%s&%s=%s", "bizSN", strServiecNo, "randomNumber", strResult);
                try {
                    strSign = PKIUtil.sign(srcData.getBytes("UTF-8"), sKeyStore, strAccountPwd);
                } catch (Exception e) {
                    Log.e("alderel", e.getMessage(), e);
                    handlerLogin.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    resState = LOGIN_SIGN_FAILURE;
                    handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                    return;
                }

                // The result fields are written before LOGIN_SIGN_SUCCESS is sent, so handler
                // reads them after the message hands them over to the main thread.
                if (strSign != null) {
                    strCert = cert.getCertificate();
                    strCertSN = cert.getCertsn();

                    // Scan requests are not logged locally; other requests are saved with
                    // signature algorithm code 1.
                    if (bScanDao || bScanSDKDao) {

                    } else {
                        saveLog(operateState, strCertSN, srcData, strAppName, strSign, 1);
                    }

                    // Uploads each log not yet uploaded whose type is a login or sign type. An
                    // empty invoker ID is replaced by a fixed ID chosen by invoker name, and a
                    // null one skips the upload. Only a result of 0 marks the log uploaded. An
                    // exception stops the loop, but success is still reported for the signature.
                    if (bUploadRecord) {
                        List<OperationLog> listLog = mLogDao.getAllLogs(mAccountDao.getLoginAccount().getName());
                        for (OperationLog log : listLog) {
                            String reqAppID = "";
                            String result = "";
                            String errMsg = "";
                            String bizType;
                            String bizSN = log.getCertsn();
                            String bizTime = log.getCreatetime();
                            String message = log.getMessage();
                            String msgSignature = log.getSign();
                            String msgSignatureAlgorithm = String.valueOf(log.getSignalg());

                            try {
                                if (log.getIsupload() == 0) {
                                    GeneralResponse response;
                                    if (log.getType() == OperationLog.LOG_TYPE_DAO_LOGIN) {
                                        bizType = "1";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_DAO_SIGN) {
                                        bizType = "2";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_LOGIN) {
                                        bizType = "1";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_SIGN) {
                                        bizType = "2";
                                    } else {
                                        continue;
                                    }

                                    reqAppID = log.getInvokerid();

                                    if (reqAppID != null) {
                                        if ("".equals(reqAppID)) {
                                            if ("上海市公共信用信息服务平台".equals(log.getInvoker())) {
                                                reqAppID = "00000000-0000-0000-0000-000000000002";
                                            } else if ("UTest".equals(log.getInvoker())) {
                                                reqAppID = "00000000-0000-0000-0000-000000000003";
                                            } else if ("AlderelUM".equals(log.getInvoker())) {
                                                reqAppID = "00000000-0000-0000-0000-000000000004";
                                            } else {
                                                reqAppID = "00000000-0000-0000-0000-000000000001";
                                            }
                                        }

                                        String resultJson = uploadCertRecord(reqAppID, bizSN, bizType, bizTime, message, msgSignature, msgSignatureAlgorithm);
                                        response = JsonUtil.parseJson(resultJson, GeneralResponse.class);
                                        result = response.getResult();
                                        errMsg = response.getReturn();

                                        if ("0".equals(result)) {
                                            log.setIsupload(1);
                                            mLogDao.updateLog(log, mAccountDao.getLoginAccount().getName());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handlerLogin.post(new Runnable() {
                                    public void run() {
                                        closeProgDlg();
                                    }
                                });
                                break;
                            }
                        }
                    }

                    handlerLogin.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
                }
            }
        }.start();
    }

    /**
     * SM2 login-sign through the ShcaCciStd SDK. The SDK is started when missing or after a
     * non-zero error code; if that fails gSdk is null and the next call throws, which the catch
     * reports as a wrong password. verifyUserPin must return 0 before the worker starts. The
     * worker signs the same bizSN and randomNumber string as loginSign and Base64-encodes the
     * result.
     */
    private void loginSignSM2(final Cert cert) {
        strAccountPwd = ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).getText().toString().trim();

        if (!"".equals(strPwd)) {
            strAccountPwd = strPwd;
        }

        final Handler handlerLogin = new Handler(getMainLooper());
        if (strAccountPwd == null || "".equals(strAccountPwd)) {
            resState = LOGIN_SIGN_FAILURE;
            if (!isLayoutInVisible) {
                Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
            }
            return;
        }

        try {
            if (ShcaCciStd.gSdk == null ||
                    ShcaCciStd.errorCode != 0 ||
                    ShcaCciStd.errorCode < 0) {
                initShcaCciStdService();
            }
            // Reads the container's signature certificate before the PIN check; an exception here
            // is reported as a password error, like a rejected PIN.
            ShcaCciStd.gSdk.readSM2SignatureCert(cert.getContainerid());
            int result = ShcaCciStd.gSdk.verifyUserPin(cert.getContainerid(), strAccountPwd);
            if (result != 0) {
                resState = LOGIN_SIGN_FAILURE;
                if (!isLayoutInVisible) {
                    Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                }
                return;
            }
        } catch (Exception e) {
            resState = LOGIN_SIGN_FAILURE;
            if (!isLayoutInVisible) {
                Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
            }
            return;
        }

        new Thread() {
            public void run() {
                handlerLogin.post(new Runnable() {
                    public void run() {
                        showProgDlg("正在登录中...");
                    }
                });

                String srcData = String.format("%s=%s&%s=%s", "bizSN", strServiecNo, "randomNumber", strResult);
                byte[] signBuffer = null;
                try {
                    // The password and container ID are passed again with the signing call itself.
                    signBuffer = ShcaCciStd.gSdk.doSM2Signature(srcData.getBytes("UTF-8"), strAccountPwd, cert.getContainerid());

                    // A null signature in visible mode only closes the progress dialog and toasts;
                    // no message reaches handler, so the dialog stays open for another attempt.
                    if (signBuffer != null) {
                        strSign = new String(Base64.encode(signBuffer));
                    } else {
                        resState = LOGIN_SIGN_FAILURE;
                        if (!isLayoutInVisible) {
                            handlerLogin.post(new Runnable() {
                                public void run() {
                                    closeProgDlg();
                                    Toast.makeText(DaoActivity.this, "证书密码错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                        }
                        return;
                    }
                } catch (Exception e) {
                    resState = LOGIN_SIGN_FAILURE;
                    handlerLogin.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                    return;
                }

                if (strSign != null) {
                    strCert = cert.getCertificate();
                    strCertSN = cert.getCertsn();
                    // SM2 results also return the container ID that holds the key.
                    strContainerID = cert.getContainerid();

                    if (bScanDao || bScanSDKDao) {

                    } else {
                        // Logged with signature algorithm code 2, which separates SM2 entries from
                        // RSA ones.
                        saveLog(operateState, strCertSN, srcData, strAppName, strSign, 2);
                    }

                    if (bUploadRecord) {
                        List<OperationLog> listLog = mLogDao.getAllLogs(mAccountDao.getLoginAccount().getName());
                        for (OperationLog log : listLog) {
                            String reqAppID = "";
                            String result = "";
                            String errMsg = "";
                            String bizType;
                            String bizSN = log.getCertsn();
                            String bizTime = log.getCreatetime();
                            String message = log.getMessage();
                            String msgSignature = log.getSign();
                            String msgSignatureAlgorithm = String.valueOf(log.getSignalg());

                            try {
                                if (log.getIsupload() == 0) {
                                    GeneralResponse response;
                                    if (log.getType() == OperationLog.LOG_TYPE_DAO_LOGIN) {
                                        bizType = "1";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_DAO_SIGN) {
                                        bizType = "2";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_LOGIN) {
                                        bizType = "1";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_SIGN) {
                                        bizType = "2";
                                    } else {
                                        continue;
                                    }

                                    reqAppID = log.getInvokerid();

                                    if (reqAppID != null) {
                                        if ("".equals(reqAppID)) {
                                            if ("上海市公共信用信息服务平台".equals(log.getInvoker())) {
                                                reqAppID = "00000000-0000-0000-0000-000000000002";
                                            } else if ("UTest".equals(log.getInvoker())) {
                                                reqAppID = "00000000-0000-0000-0000-000000000003";
                                            } else if ("AlderelUM".equals(log.getInvoker())) {
                                                reqAppID = "00000000-0000-0000-0000-000000000004";
                                            } else {
                                                reqAppID = "00000000-0000-0000-0000-000000000001";
                                            }
                                        }

                                        String resultJson = uploadCertRecord(reqAppID, bizSN, bizType, bizTime, message, msgSignature, msgSignatureAlgorithm);
                                        response = JsonUtil.parseJson(resultJson, GeneralResponse.class);
                                        result = response.getResult();
                                        errMsg = response.getReturn();

                                        if ("0".equals(result)) {
                                            log.setIsupload(1);
                                            mLogDao.updateLog(log, mAccountDao.getLoginAccount().getName());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handlerLogin.post(new Runnable() {
                                    public void run() {
                                        closeProgDlg();
                                    }
                                });
                                break;
                            }
                        }
                    }

                    handlerLogin.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
                }
            }
        }.start();
    }

    /**
     * RSA signing, batch signing and envelope decryption with the PKCS12 keystore. The password is
     * chosen and checked as in loginSign. The worker reads the payload from strResult; for
     * decryption the plaintext from PKIUtil.envelopeDecrypt is returned in strSign. A failure
     * anywhere in the try fails the whole request.
     */
    private void sign(final Cert cert) {
        final Handler handlerSign = new Handler(getMainLooper());

        strAccountPwd = ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).getText().toString().trim();

        if (!"".equals(strPwd)) {
            strAccountPwd = strPwd;
        }

        if (strAccountPwd == null || "".equals(strAccountPwd)) {
            resState = LOGIN_SIGN_FAILURE;
            if (!isLayoutInVisible) {
                Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
            }
            return;
        }

        final String sKeyStore = cert.getKeystore();

        byte[] keyStoreBuffer = Base64.decode(sKeyStore);
        ByteArrayInputStream keyStoreStream = new ByteArrayInputStream(keyStoreBuffer);
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("PKCS12");
            ks.load(keyStoreStream, strAccountPwd.toCharArray());
        } catch (Exception e) {
            resState = LOGIN_SIGN_FAILURE;
            if (!isLayoutInVisible) {
                Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
            }
            return;
        }

        new Thread() {
            public void run() {
                handlerSign.post(new Runnable() {
                    public void run() {
                        // The progress text differs for decryption; in invisible mode the dialog
                        // is built but not shown.
                        if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                            showProgDlg("正在解密中...");
                        } else {
                            showProgDlg("正在签名中...");
                        }
                    }
                });

                // srcData starts as strResult; batch mode trims only this local copy, so the
                // returned OriginInfo keeps a trailing comma unless ShowSignDlg already trimmed
                // strResult for a scan preview.
                String srcData = strResult;
                try {
                    if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                        try {
                            strSign = PKIUtil.envelopeDecrypt(srcData, cert.getKeystore(), strAccountPwd);
                        } catch (Exception e) {
                            // Clears strSign before rethrowing, so the field holds no earlier
                            // value after a failed decryption.
                            strSign = "";
                            throw e;
                        }
                    } else if (isSignEx) {
                        // Batch mode signs each comma-separated item and joins the signatures with
                        // commas in the same order, so input a,b, gives sigA,sigB. One failing
                        // item fails the whole batch. An input of a single comma becomes one empty
                        // item whose empty byte array is signed.
                        if (srcData.endsWith(",")) {
                            srcData = srcData.substring(0, srcData.lastIndexOf(","));
                        }
                        String strSignSrc = "";
                        for (int i = 0; i < srcData.split(",").length; i++) {
                            if ("1".equals(strMsgWrapper)) {   // 二进制数据
                                strSignSrc += PKIUtil.sign(Base64.decode(srcData.split(",")[i]), sKeyStore, strAccountPwd);
                            } else if ("0".equals(strMsgWrapper)) { // text数据
                                strSignSrc += PKIUtil.sign(srcData.split(",")[i].getBytes("UTF-8"), sKeyStore, strAccountPwd);
                            } else {  // 默认text数据
                                strSignSrc += PKIUtil.sign(srcData.split(",")[i].getBytes("UTF-8"), sKeyStore, strAccountPwd);
                            }
                            strSignSrc += ",";
                        }
                        // Removes the comma appended after the last signature.
                        strSignSrc = strSignSrc.substring(0, strSignSrc.lastIndexOf(","));
                        strSign = strSignSrc;
                    } else {
                        // MsgWrapper 1 decodes Base64 first, so a payload aGk= signs the two bytes
                        // of hi; any other value signs the UTF-8 bytes of the text as given.
                        if ("1".equals(strMsgWrapper)) {    // 二进制数据
                            strSign = PKIUtil.sign(Base64.decode(srcData), sKeyStore, strAccountPwd);
                        } else if ("0".equals(strMsgWrapper)) {  // text数据
                            strSign = PKIUtil.sign(srcData.getBytes("UTF-8"), sKeyStore, strAccountPwd);
                        } else {  // 默认text数据
                            strSign = PKIUtil.sign(srcData.getBytes("UTF-8"), sKeyStore, strAccountPwd);
                        }
                    }
                } catch (Exception e) {
                    resState = LOGIN_SIGN_FAILURE;
                    handlerSign.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    Log.e("alderel", e.getMessage(), e);
                    handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                    return;
                }

                if (strSign != null) {
                    strCert = cert.getCertificate();
                    strCertSN = cert.getCertsn();

                    if (bScanDao || bScanSDKDao) {

                    } else {
                        // The log keeps srcData after the trailing-comma strip; for decryption it
                        // stores the ciphertext with the plaintext as the sign value.
                        saveLog(operateState, strCertSN, srcData, strAppName, strSign, 1);
                    }

                    if (bUploadRecord) {
                        List<OperationLog> listLog = mLogDao.getAllLogs(mAccountDao.getLoginAccount().getName());
                        for (OperationLog log : listLog) {
                            String reqAppID = "";
                            String result = "";
                            String errMsg = "";
                            String bizType;
                            String bizSN = log.getCertsn();
                            String bizTime = log.getCreatetime();
                            String message = log.getMessage();
                            String msgSignature = log.getSign();
                            String msgSignatureAlgorithm = String.valueOf(log.getSignalg());

                            try {
                                if (log.getIsupload() == 0) {
                                    GeneralResponse response;
                                    if (log.getType() == OperationLog.LOG_TYPE_DAO_LOGIN) {
                                        bizType = "1";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_DAO_SIGN) {
                                        bizType = "2";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_LOGIN) {
                                        bizType = "1";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_SIGN) {
                                        bizType = "2";
                                    } else {
                                        continue;
                                    }

                                    reqAppID = log.getInvokerid();
                                    if ("".equals(reqAppID)) {
                                        if ("上海市公共信用信息服务平台".equals(log.getInvoker())) {
                                            reqAppID = "00000000-0000-0000-0000-000000000002";
                                        } else if ("UTest".equals(log.getInvoker())) {
                                            reqAppID = "00000000-0000-0000-0000-000000000003";
                                        } else if ("AlderelUM".equals(log.getInvoker())) {
                                            reqAppID = "00000000-0000-0000-0000-000000000004";
                                        } else {
                                            reqAppID = "00000000-0000-0000-0000-000000000001";
                                        }
                                    }

                                    String resultJson = uploadCertRecord(reqAppID, bizSN, bizType, bizTime, message, msgSignature, msgSignatureAlgorithm);
                                    response = JsonUtil.parseJson(resultJson, GeneralResponse.class);
                                    result = response.getResult();
                                    errMsg = response.getReturn();

                                    if ("0".equals(result)) {
                                        log.setIsupload(1);
                                        mLogDao.updateLog(log, mAccountDao.getLoginAccount().getName());
                                    }
                                }
                            } catch (Exception e) {
                                handlerSign.post(new Runnable() {
                                    public void run() {
                                        closeProgDlg();
                                    }
                                });
                                e.printStackTrace();
                                break;
                            }
                        }
                    }

                    handlerSign.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
                }
            }
        }.start();
    }

    /**
     * SM2 counterpart of sign, using the SDK singleton with the same PIN check as loginSignSM2.
     * Decryption Base64-decodes the payload, opens it with doDecSM2Enveloper and returns the UTF-8
     * plaintext. Signatures are Base64-encoded and, in batch mode, joined with commas.
     */
    private void signSM2(final Cert cert) {
        strAccountPwd = ((EditText) findViewById(MResource.getIdByName(this, "id", "textPwd"))).getText().toString().trim();

        if (!"".equals(strPwd)) {
            strAccountPwd = strPwd;
        }

        final Handler handlerSign = new Handler(getMainLooper());
        if (strAccountPwd == null || "".equals(strAccountPwd)) {
            resState = LOGIN_SIGN_FAILURE;
            if (!isLayoutInVisible) {
                Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
            }
            return;
        }

        try {
            if (ShcaCciStd.gSdk == null ||
                    ShcaCciStd.errorCode != 0 ||
                    ShcaCciStd.errorCode < 0) {
                initShcaCciStdService();
            }
            ShcaCciStd.gSdk.readSM2SignatureCert(cert.getContainerid());
            int result = ShcaCciStd.gSdk.verifyUserPin(cert.getContainerid(), strAccountPwd);
            if (result != 0) {
                resState = LOGIN_SIGN_FAILURE;
                if (!isLayoutInVisible) {
                    Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                }
                return;
            }
        } catch (Exception e) {
            resState = LOGIN_SIGN_FAILURE;
            if (!isLayoutInVisible) {
                Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
            }
            return;
        }

        new Thread() {
            public void run() {
                handlerSign.post(new Runnable() {
                    public void run() {
                        if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                            showProgDlg("正在解密中...");
                        } else {
                            showProgDlg("正在签名中...");
                        }
                    }
                });

                String srcData = strResult;
                byte[] signBuffer = null;
                try {
                    // The ciphertext is Base64 text, decoded before it reaches the SDK; strSign is
                    // cleared before rethrowing so a failed decryption leaves no earlier value.
                    if (operateState == LOG_TYPE_ENVELOP_DECRYPT) {
                        try {
                            signBuffer = ShcaCciStd.gSdk.doDecSM2Enveloper(cert.getContainerid(), strAccountPwd, Base64.decode(srcData));
                            strSign = new String(signBuffer, "UTF-8");
                        } catch (Exception e) {
                            strSign = "";
                            throw e;
                        }
                    } else if (isSignEx) {
                        if (srcData.endsWith(",")) {
                            srcData = srcData.substring(0, srcData.lastIndexOf(","));
                        }
                        String strSignSrc = "";
                        for (int i = 0; i < srcData.split(",").length; i++) {
                            if ("1".equals(strMsgWrapper)) {   // 二进制数据
                                signBuffer = ShcaCciStd.gSdk.doSM2Signature(Base64.decode(srcData.split(",")[i]), strAccountPwd, cert.getContainerid());
                            } else if ("0".equals(strMsgWrapper)) { // text 数据
                                signBuffer = ShcaCciStd.gSdk.doSM2Signature(srcData.split(",")[i].getBytes("UTF-8"), strAccountPwd, cert.getContainerid());
                            } else {  // 默认text数据
                                signBuffer = ShcaCciStd.gSdk.doSM2Signature(srcData.split(",")[i].getBytes("UTF-8"), strAccountPwd, cert.getContainerid());
                            }

                            // A null signature for any item stops the batch, and the signatures
                            // already made for earlier items are discarded.
                            if (signBuffer != null) {
                                strSignSrc += new String(Base64.encode(signBuffer));
                                strSignSrc += ",";
                            } else {
                                resState = LOGIN_SIGN_FAILURE;
                                if (!isLayoutInVisible) {
                                    handlerSign.post(new Runnable() {
                                        public void run() {
                                            closeProgDlg();
                                            Toast.makeText(DaoActivity.this, "证书密码错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                                }
                                return;
                            }
                        }
                        strSignSrc = strSignSrc.substring(0, strSignSrc.lastIndexOf(","));
                        strSign = strSignSrc;
                    } else {
                        if ("1".equals(strMsgWrapper)) {    // 二进制数据
                            signBuffer = ShcaCciStd.gSdk.doSM2Signature(Base64.decode(srcData), strAccountPwd, cert.getContainerid());
                        } else if ("0".equals(strMsgWrapper)) {  // text 数据
                            signBuffer = ShcaCciStd.gSdk.doSM2Signature(srcData.getBytes("UTF-8"), strAccountPwd, cert.getContainerid());
                        } else {  // 默认text数据
                            signBuffer = ShcaCciStd.gSdk.doSM2Signature(srcData.getBytes("UTF-8"), strAccountPwd, cert.getContainerid());
                        }

                        if (signBuffer != null) {
                            strSign = new String(Base64.encode(signBuffer));
                        } else {
                            resState = LOGIN_SIGN_FAILURE;
                            if (!isLayoutInVisible) {
                                handlerSign.post(new Runnable() {
                                    public void run() {
                                        closeProgDlg();
                                        Toast.makeText(DaoActivity.this, "证书密码错误", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    resState = LOGIN_SIGN_FAILURE;
                    handlerSign.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    Log.e("alderel", e.getMessage(), e);
                    handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                    return;
                }

                if (strSign != null) {
                    strCert = cert.getCertificate();
                    strCertSN = cert.getCertsn();
                    strContainerID = cert.getContainerid();

                    if (bScanDao || bScanSDKDao) {

                    } else {
                        saveLog(operateState, strCertSN, srcData, strAppName, strSign, 2);
                    }

                    if (bUploadRecord) {
                        List<OperationLog> listLog = mLogDao.getAllLogs(mAccountDao.getLoginAccount().getName());
                        for (OperationLog log : listLog) {
                            String reqAppID = "";
                            String result = "";
                            String errMsg = "";
                            String bizType;
                            String bizSN = log.getCertsn();
                            String bizTime = log.getCreatetime();
                            String message = log.getMessage();
                            String msgSignature = log.getSign();
                            String msgSignatureAlgorithm = String.valueOf(log.getSignalg());

                            try {
                                if (log.getIsupload() == 0) {
                                    GeneralResponse response;
                                    if (log.getType() == OperationLog.LOG_TYPE_DAO_LOGIN) {
                                        bizType = "1";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_DAO_SIGN) {
                                        bizType = "2";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_LOGIN) {
                                        bizType = "1";
                                    } else if (log.getType() == OperationLog.LOG_TYPE_SIGN) {
                                        bizType = "2";
                                    } else {
                                        continue;
                                    }

                                    reqAppID = log.getInvokerid();
                                    if ("".equals(reqAppID)) {
                                        if ("上海市公共信用信息服务平台".equals(log.getInvoker())) {
                                            reqAppID = "00000000-0000-0000-0000-000000000002";
                                        } else if ("UTest".equals(log.getInvoker())) {
                                            reqAppID = "00000000-0000-0000-0000-000000000003";
                                        } else if ("AlderelUM".equals(log.getInvoker())) {
                                            reqAppID = "00000000-0000-0000-0000-000000000004";
                                        } else {
                                            reqAppID = "00000000-0000-0000-0000-000000000001";
                                        }
                                    }

                                    String resultJson = uploadCertRecord(reqAppID, bizSN, bizType, bizTime, message, msgSignature, msgSignatureAlgorithm);
                                    response = JsonUtil.parseJson(resultJson, GeneralResponse.class);
                                    result = response.getResult();
                                    errMsg = response.getReturn();

                                    if ("0".equals(result)) {
                                        log.setIsupload(1);
                                        mLogDao.updateLog(log, mAccountDao.getLoginAccount().getName());
                                    }
                                }
                            } catch (Exception e) {
                                handlerSign.post(new Runnable() {
                                    public void run() {
                                        closeProgDlg();
                                    }
                                });
                                e.printStackTrace();
                                break;
                            }
                        }
                    }

                    handlerSign.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
                }
            }
        }.start();
    }

    /**
     * Stores one OperationLog for the login account. type 1 and 2 map to the login and sign log
     * types; any other operation, including batch and decrypt, gets the internet-login type. The
     * local time is stamped as yyyy-MM-dd HH:mm:ss, isupload starts at 0 so the upload loops pick
     * the entry up, and invokerid is strAPPID as set in onCreate, dashes included.
     */
    private void saveLog(int type, String certSN, String srcData, String invoker, String sign, int signalg) {
        OperationLog log = new OperationLog();

        if (type == 1) {
            log.setType(OperationLog.LOG_TYPE_DAO_LOGIN);
        } else if (type == 2) {
            log.setType(OperationLog.LOG_TYPE_DAO_SIGN);
        } else {
            log.setType(OperationLog.LOG_TYPE_DAO_LOGIN_INTERNET);
        }
        log.setCertsn(certSN);
        log.setMessage(srcData);
        log.setSign(sign);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        log.setCreatetime(formatter.format(curDate));
        log.setInvoker(invoker);
        log.setSignalg(signalg);
        log.setIsupload(0);
        log.setInvokerid(strAPPID);
        mLogDao.addLog(log, mAccountDao.getLoginAccount().getName());
    }

    /**
     * Starts identity verification once when the certificate list is known to be empty. Accounts
     * with status 2 or 3 and a stored ID photo go to AuthActivity with their identity name and
     * code; every other case goes to CardScanActivity. A null mData, left when getData threw on a
     * fresh instance, launches nothing.
     */
    private void checkCert() {
        if (!bChecked && mData != null && mData.size() == 0) {
            bChecked = true;

            Intent intent;
            if ((mAccountDao.getLoginAccount().getStatus() == 2) || (mAccountDao.getLoginAccount().getStatus() == 3)) {
                if (("".equals(mAccountDao.getLoginAccount().getCopyIDPhoto())) ||
                        (mAccountDao.getLoginAccount().getCopyIDPhoto() == null)) {
                    intent = new Intent(this, CardScanActivity.class);
                } else {
                    intent = new Intent(this, AuthActivity.class);
                    intent.putExtra("loginAccount", mAccountDao.getLoginAccount().getIdentityName());
                    intent.putExtra("loginId", mAccountDao.getLoginAccount().getIdentityCode());
                }
            } else {
                intent = new Intent(this, CardScanActivity.class);
            }

            intent.putExtra("message", "dao");
            startActivity(intent);
        }
    }

    /**
     * Extracts an ID from the certificate extensions, first OID then the fallback. A value
     * containing SF has its first two characters dropped, so SF123 becomes 123; a value without
     * SF, or no value, gives an empty string. It uses its own javasafeengine rather than the
     * field.
     */
    private String getPersonID(String strCert) {
        javasafeengine jse = new javasafeengine();
        byte[] certBuffer = Base64.decode(strCert);
        String configInfo = "";

        X509Certificate certX509 = (X509Certificate) jse.getCertFromBuffer(certBuffer);

        String oid_SF = "1.2.156.10260.4.1.1";
        configInfo = jse.getCertExtInfo(oid_SF, certX509);

        if ("".equals(configInfo) || configInfo == null) {
            configInfo = jse.getCertExtInfo("1.2.156.1.8888.148", certX509);
        }

        if (!"".equals(configInfo) && configInfo != null) {
            if (configInfo.indexOf("SF") != -1) {
                configInfo = configInfo.substring(2);
            } else {
                configInfo = "";
            }
        } else {
            configInfo = "";
        }

        return configInfo;
    }

    /**
     * Returns true, after logging the stored account out, only when AccountName was supplied and
     * differs from the login account's name, for example a request for userB while userA is
     * stored. An empty AccountName always returns false.
     */
    private boolean ckeckLogin() {
        if (!"".equals(strAccountName)) {
            if (!strAccountName.equals(mAccountDao.getLoginAccount().getName())) {
                logoutAccount();
                return true;
            }
        }

        return false;
    }

    /**
     * Posts an empty body to the logout service URL from resources, then marks the stored login
     * account with status -1 on every outcome: result 0, result 1016, any other result, or an
     * exception such as no network. The local logout therefore never depends on the server.
     */
    private void logoutAccount() {
        String timeout = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
        String URL = getString(MResource.getIdByName(this, "string", "UMSP_Service_LogoutEx"));
        Map<String, String> parameter1 = new HashMap<String, String>();
        GeneralResponse response = null;

        try {
            // The timeout string resource must parse as an integer; a failure there is handled by
            // the catch like any other error.
            String resultJson = WebClientUtil.getHttpClientPost(URL, "", Integer.parseInt(timeout));
            response = JsonUtil.parseJson(resultJson, GeneralResponse.class);
            String result = response.getResult();
            String errMsg = response.getReturn();
            if (result.equals("0")) {
                Account account = mAccountDao.getLoginAccount();
                account.setStatus(-1);
                mAccountDao.update(account);
            } else if (result.equals("1016")) {
                Account account = mAccountDao.getLoginAccount();
                account.setStatus(-1);
                mAccountDao.update(account);
            } else {
                Account account = mAccountDao.getLoginAccount();
                account.setStatus(-1);
                mAccountDao.update(account);
            }
        } catch (Exception e) {
            Account account = mAccountDao.getLoginAccount();
            account.setStatus(-1);
            mAccountDao.update(account);
        }
    }

    /**
     * Posts one log record as a form body with every value URL-encoded as UTF-8. The body is built
     * from the arguments directly, not from the parameter map. A null argument makes
     * URLEncoder.encode throw, which the calling loop catches. Returns the raw response text for
     * the caller to parse.
     */
    private String uploadCertRecord(String reqAppID, String bizSN, String bizType, String bizTime,
                                    String message, String msgSignature, String msgSignatureAlgorithm) throws Exception {
        String timeout = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
        String URL = getString(MResource.getIdByName(this, "string", "UMSP_Service_UploadCertRecord"));
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("reqAppID", reqAppID);
        parameter.put("certSN", bizSN);
        parameter.put("bizType", bizType);
        parameter.put("bizTime", bizTime);
        parameter.put("message", message);
        parameter.put("msgSignature", msgSignature);
        parameter.put("msgSignatureAlgorithm", msgSignatureAlgorithm);

        return WebClientUtil.getHttpClientPost(URL, "reqAppID=" + URLEncoder.encode(reqAppID, "UTF-8") +
                "&certSN=" + URLEncoder.encode(bizSN, "UTF-8") +
                "&bizType=" + URLEncoder.encode(bizType, "UTF-8") +
                "&bizTime=" + URLEncoder.encode(bizTime, "UTF-8") +
                "&message=" + URLEncoder.encode(message, "UTF-8") +
                "&msgSignature=" + URLEncoder.encode(msgSignature, "UTF-8") +
                "&msgSignatureAlgorithm=" + URLEncoder.encode(msgSignatureAlgorithm, "UTF-8"), Integer.parseInt(timeout));
    }

    /**
     * Posts the account name with a hash of the stored password to the login service. A network
     * error is rethrown with a user-facing message and then caught by the outer catch, so the
     * method returns false. It returns true as soon as the JSON response parses.
     */
    private Boolean loginUMSPService(String accountName) throws Exception {
        GeneralResponse response = null;
        try {
            String timeout = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
            String URL = getString(MResource.getIdByName(this, "string", "UMSP_Service_LoginEx"));
            Map<String, String> parameter1 = new HashMap<String, String>();
            String resultJson = "";
            // Hashes the password saved on the login account, not anything typed into this screen.
            String pwdHash = getPWDHash(mAccountDao.getLoginAccount().getPassword());

            parameter1.put("AccountName", accountName);
            parameter1.put("PwdHash", pwdHash);

            try {
                resultJson = WebClientUtil.getHttpClientPost(URL, "AccountName=" + URLEncoder.encode(accountName, "UTF-8") +
                        "&PwdHash=" + URLEncoder.encode(pwdHash, "UTF-8"), Integer.parseInt(timeout));
            } catch (Exception e) {
                if (e.getMessage() == null) {
                    throw new Exception("用户登录失败：连接服务异常,请重新点击登录");
                } else {
                    throw new Exception("用户登录失败：" + e.getMessage() + " 请重新点击登录");
                }
            }

            response = JsonUtil.parseJson(resultJson, GeneralResponse.class);
            String result = response.getResult();
            String errMsg = response.getReturn();
        } catch (Exception e) {
            closeProgDlg();
            return false;
        }

        closeProgDlg();
        return true;
    }

    /**
     * Base64 of the SHA-1 digest from the SUN provider; a 20-byte digest always encodes to 28
     * characters. getBytes() uses the platform default charset, so non-ASCII passwords hash
     * according to that charset.
     */
    private String getPWDHash(String sPassword) {
        javasafeengine jse = new javasafeengine();
        String alg = "SHA-1";
        String algProvider = "SUN";
        byte[] source = sPassword.getBytes();
        byte[] HashedSource = jse.digest(source, alg, algProvider);
        String strTmp = new String(Base64.encode(HashedSource));

        return strTmp;
    }

    /**
     * Fetches app details from the service and caches them. A network error or a returnCode other
     * than 0 returns false without closing the progress dialog, which the callers close
     * afterwards. On success the name becomes strAppName, the on-screen label is updated, and an
     * AppInfoEx keyed by the dashless strAPPID is stored with blank contact fields, so later
     * launches find it in mAppInfoDao.
     */
    private Boolean getAppValid(String appID) {
        GeneralResponse response = null;
        try {
            String timeout = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
            String URL = getString(MResource.getIdByName(this, "string", "UMSP_Service_GetAppInfo"));
            Map<String, String> parameter1 = new HashMap<String, String>();
            String resultJson = "";

            parameter1.put("appID", appID);

            try {
                resultJson = WebClientUtil.getHttpClientPost(URL, "appID=" + URLEncoder.encode(appID, "UTF-8"), Integer.parseInt(timeout));
            } catch (Exception e) {
                return false;
            }

            // A response missing returnCode, returnMsg or result makes json-lib's getString throw,
            // which ends in the outer catch and returns false.
            JSONObject jsonObject = JSONObject.fromObject(resultJson);
            String returnCode = jsonObject.getString("returnCode");
            String returnMsg  = jsonObject.getString("returnMsg");
            if (!"0".equals(returnCode)) {
                return false;
            }
            String obj = jsonObject.getString("result");
            JSONObject jsonObject2 = JSONObject.fromObject(obj);

            AppInfo mAppInfo = new AppInfo();
            mAppInfo.setResult(returnCode);
            mAppInfo.setReturn(returnMsg);
            mAppInfo.setAppID(jsonObject2.getString("appID"));
            mAppInfo.setName(jsonObject2.getString("name"));
            // visibility must be numeric text; a parse failure goes to the outer catch and returns
            // false.
            mAppInfo.setVisibility(Integer.parseInt(jsonObject2.getString("visibility")));
            if (jsonObject2.getString("description") != null) {
                mAppInfo.setDescription(jsonObject2.getString("description"));
            } else {
                mAppInfo.setDescription("");
            }

            if (jsonObject2.getString("contactPerson") != null) {
                mAppInfo.setContactPerson(jsonObject2.getString("contactPerson"));
            } else {
                mAppInfo.setContactPerson("");
            }

            if (jsonObject2.getString("contactPhone") != null) {
                mAppInfo.setContactPhone(jsonObject2.getString("contactPhone"));
            } else {
                mAppInfo.setContactPhone("");
            }

            if (jsonObject2.getString("contactEmail") != null) {
                mAppInfo.setContactEmail(jsonObject2.getString("contactEmail"));
            } else {
                mAppInfo.setContactEmail("");
            }

            if (jsonObject2.getString("assignTime") != null) {
                mAppInfo.setAssignTime(jsonObject2.getString("assignTime"));
            } else {
                mAppInfo.setAssignTime("");
            }

            String result = mAppInfo.getResult();
            String errMsg = mAppInfo.getReturn();
            if (result.equals("0")) {
                strAppName = mAppInfo.getName();
                TextView textAppView = (TextView) findViewById(MResource.getIdByName(DaoActivity.this, "id", "textAppView"));
                textAppView.setText(strAppName);

                AppInfoEx mAppInfo_New = new AppInfoEx();
                // Keyed by the field strAPPID rather than the appID argument; the callers pass
                // strAPPID, so both hold the same value.
                mAppInfo_New.setAppidinfo(strAPPID.replace("-", ""));
                mAppInfo_New.setName(strAppName);

                mAppInfo_New.setAssigntime("");
                mAppInfo_New.setContactemail("");
                mAppInfo_New.setContactperson("");
                mAppInfo_New.setContactphone("");
                mAppInfo_New.setDescription("");
                mAppInfoDao.addAPPInfo(mAppInfo_New);

                try {
                    // The two-second pause runs on whichever thread called this method, which for
                    // the dialog setup is the main thread.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    closeProgDlg();
                    e.printStackTrace();
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            closeProgDlg();
            e.getLocalizedMessage();
            return false;
        }

        closeProgDlg();
        return true;
    }

    /**
     * Whitelist check. Dashes are stripped and the result must equal one of the dash-separated IDs
     * in the stored setting, or in the built-in list when nothing is stored; an ID such as 12-34
     * is checked as 1234. Because entries are separated by dashes, stored IDs must be in dashless
     * form.
     */
    private Boolean getAppInfo(String appID) {
        appID = appID.replace("-", "");
        String appids;

        // 未保存应用列表时使用内置的应用ID列表
        if ("".equals(sharedPrefs.getString("ALDEREL_SETTINGS_ALL_APP_INFO", ""))) {
            // Duplicates in the built-in list do not change the result, because the loop returns
            // on the first match.
            appids = "00000000000000000000000000000001-00000000000000000000000000000002-00000000000000000000000000000003-00000000000000000000000000000004-00000000000000000000000000000005-00000000000000000000000000000006-00000000000000000000000000000007-00000000000000000000000000000008-00000000000000000000000000000009-00000000000000000000000000000010-00000000000000000000000000000011-00000000000000000000000000000012-00000000000000000000000000000002-00000000000000000000000000000012";
        } else {
            appids = sharedPrefs.getString("ALDEREL_SETTINGS_ALL_APP_INFO", "");
        }

        String[] appIds = appids.split("-");
        for (int i = 0; i < appIds.length; i++) {
            if (appID.equals(appIds[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets strAppName for display and reports whether a name was found. The two scan names map to
     * one fixed display name. Without a stored setting the dashless ID is compared with the first
     * five built-in IDs, each with its own display name; with a stored setting the name comes from
     * mAppInfoDao. False sends the dialog code to its own lookup or to getAppValid.
     */
    private Boolean getAppInfoName(String appID) {
        if (appID.equals("扫码签名") || appID.equals("扫码登录")) {
            strAppName = "移证通";
            return true;
        } else {
            appID = appID.replace("-", "");
            if ("".equals(sharedPrefs.getString("ALDEREL_SETTINGS_ALL_APP_INFO", ""))) {
                String appids = "00000000000000000000000000000001-00000000000000000000000000000002-00000000000000000000000000000003-00000000000000000000000000000004-00000000000000000000000000000005-00000000000000000000000000000006-00000000000000000000000000000007-00000000000000000000000000000008-00000000000000000000000000000009-00000000000000000000000000000010-00000000000000000000000000000011-00000000000000000000000000000012-00000000000000000000000000000002-00000000000000000000000000000012";
                String[] appIds = appids.split("-");
                for (int i = 0; i < appIds.length; i++) {

                    if (appID.equals(appIds[0])) {
                        strAppName = "移证通";
                        return true;
                    } else if (appID.equals(appIds[1])) {
                        strAppName = "上海诚信网";
                        return true;
                    } else if (appID.equals(appIds[2])) {
                        strAppName = "UTest";
                        return true;
                    } else if (appID.equals(appIds[3])) {
                        strAppName = "AlderelNetAssistant";
                        return true;
                    } else if (appID.equals(appIds[4])) {
                        strAppName = "扫一扫";
                        return true;
                    }
                }
            } else {
                // With a stored setting only names cached in mAppInfoDao count, such as those
                // saved by getAppValid or by the dialog code.
                if (mAppInfoDao.getAppInfoByAppID(appID) != null) {
                    strAppName = mAppInfoDao.getAppInfoByAppID(appID).getName();
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * 显示“Loading...”的进度窗口
     */
    private void showProgDlg(String strLoading) {
        // Creates a fresh non-cancelable dialog on each call and keeps only the newest reference.
        // In invisible mode it is created but not shown, so closeProgDlg's isShowing test leaves
        // it in place.
        progDialog = new ProgressDialog(this);
        progDialog.setMessage(strLoading);
        progDialog.setCancelable(false);
        if (!isLayoutInVisible) {
            progDialog.show();
        }
    }

    /**
     * 关闭“Loading...”的进度窗口
     */
    final void closeProgDlg() {
        // Dismisses only a showing dialog and then clears the reference, so the repeated calls
        // from the various failure paths do nothing after the first.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
            progDialog = null;
        }
    }

    /**
     * Joins the non-empty jse detail fields 4, 5 and 8 as C=,O=,CN= pairs separated by commas;
     * with C value CN, an empty O value and CN value X it returns C=CN,CN=X. An exception keeps
     * the pairs gathered so far.
     */
    private String getSM2CertSubjectInfo(Cert cert) {
        byte[] certBuffer = Base64.decode(cert.getCertificate());
        String country;
        String org;
        String cn;
        String configInfo = "";

        try {
            country = jse.getCertDetail(4, certBuffer);
            if (!"".equals(country)) {
                configInfo = "C=" + country + ",";
            }

            org = jse.getCertDetail(5, certBuffer);
            if (!"".equals(org)) {
                configInfo += "O=" + org + ",";
            }

            cn = jse.getCertDetail(8, certBuffer);
            if (!"".equals(cn)) {
                configInfo += "CN=" + cn + ",";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops the trailing comma; an empty result stays empty.
        if (configInfo.length() > 0) {
            configInfo = configInfo.substring(0, configInfo.length() - 1);
        }

        return configInfo;
    }

    /**
     * Joins the non-empty jse detail fields 13, 18, 16, 19 and 17 as C, ST, L, E and CN pairs, in
     * that order, separated by commas and without a trailing comma. An exception keeps the pairs
     * gathered so far.
     */
    private String getSM2CertIssueInfo(Cert cert) {
        byte[] certBuffer = Base64.decode(cert.getCertificate());
        String country;
        String province;
        String city;
        String email;
        String elements;
        String configInfo = "";

        try {
            country = jse.getCertDetail(13, certBuffer);
            if (!"".equals(country)) {
                configInfo = "C=" + country + ",";
            }

            province = jse.getCertDetail(18, certBuffer);
            if (!"".equals(province)) {
                configInfo += "ST=" + province + ",";
            }

            city = jse.getCertDetail(16, certBuffer);
            if (!"".equals(city)) {
                configInfo += "L=" + city + ",";
            }

            email = jse.getCertDetail(19, certBuffer);
            if (!"".equals(email)) {
                configInfo += "E=" + email + ",";
            }

            elements = jse.getCertDetail(17, certBuffer);
            if (!"".equals(elements)) {
                configInfo += "CN=" + elements + ",";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (configInfo.length() > 0) {
            configInfo = configInfo.substring(0, configInfo.length() - 1);
        }

        return configInfo;
    }

    /**
     * True only when an active network exists and reports itself available; a missing service, no
     * active network or any exception gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates and starts the shared SDK instance when it is missing or the last start failed;
     * otherwise it returns -100 without doing anything, and callers ignore the value. The result
     * is stored in ShcaCciStd.errorCode, and any non-zero code drops gSdk again so the next SM2
     * call retries.
     */
    private int initShcaCciStdService() {
        int result = -100;
        if (ShcaCciStd.gSdk == null ||
                ShcaCciStd.errorCode != 0 ||
                ShcaCciStd.errorCode < 0) {
            // getInstance receives this activity as its context.
            ShcaCciStd.gSdk = ShcaCciStd.getInstance(this);

            if (!MainActivity.m_bIsInited) {//程序刚起来，一次性调用
                // The StrictMode policies only log violations; on API 9 and below the flag stays
                // false, so this block is reached again on later starts.
                if (Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
                    StrictMode.setThreadPolicy(policy);
                    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build();
                    StrictMode.setVmPolicy(vmPolicy);
                    MainActivity.m_bIsInited = true;
                }
            }

            // Uses the configured SM2 app ID unless it is empty or equals one fixed ID, in which
            // case the literal key written in the code is passed instead.
            if (!"".equals(CommonConst.JSHECACCISTD_SM2_APPID) &&
                    !"00000000-0000-0000-0000-000000000003".equals(CommonConst.JSHECACCISTD_SM2_APPID)) {
                result = ShcaCciStd.gSdk.initService(CommonConst.JSHECACCISTD_SM2_APPID, false, "https://service.example:8443/mshield-ca-inf/client/securityInfo", 6000, true);
            } else {
                result = ShcaCciStd.gSdk.initService("YOUR_SM2_APP_KEY", false, "https://service.example:8443/mshield-ca-inf/client/securityInfo", 6000, true);
            }

            // Recording the code lets the SM2 paths see a failed start and call this method again.
            ShcaCciStd.errorCode = result;
            if (result != 0) {
                ShcaCciStd.gSdk = null;
            }
        }

        return result;
    }
}
