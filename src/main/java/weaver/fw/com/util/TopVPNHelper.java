/*
 * Drives a VPN login for one Activity through an SSL VPN service object that is shared across the
 * app. Call getInstance first, because it binds the Activity, builds the loading dialogs and
 * obtains the service. Then call doConfigurationVPN to parse and apply the gateway, and
 * initVPNAndLogin to send credentials. Asynchronous results go to dealAcceptExecResult, which
 * chains the steps: login success requests resources, resource success starts the service, and
 * start success calls afterVPNSuccess. Static fields and WeaverApplication preferences hold state
 * that other classes read, while the listener and two layouts report each outcome to the UI.
 */
package weaver.fw.com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.topsec.sslvpn.IVPNHelper;
import com.topsec.sslvpn.datadef.BaseAccountInfo;
import com.topsec.sslvpn.datadef.BaseCaptchaInfo;
import com.topsec.sslvpn.datadef.BaseConfigInfo;
import com.topsec.sslvpn.datadef.BaseResourceInfo;
import com.topsec.sslvpn.datadef.ServiceAuthCfg;
import com.topsec.sslvpn.datadef.VPNStaus;
import com.topsec.sslvpn.datadef.eExtraCodeType;
import com.topsec.sslvpn.datadef.eLoginType;
import com.topsec.sslvpn.datadef.eOperateType;
import com.topsec.sslvpn.datadef.pf.ResourceInfoForConnect;
import com.topsec.sslvpn.lib.TrafficStatistic;
import com.topsec.sslvpn.lib.VPNService;
import com.topsec.sslvpn.util.FeatureCodeHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;

import weaver.fw.com.SettingActivity;
import weaver.fw.com.TopVPNLoginActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WelcomeActivity;
import weaver.fw.com.weaverlibrary.R;

public class TopVPNHelper {
    /**
     * Mirrors WeaverApplication.topVPNService and is refreshed in getInstance; every caller checks
     * for null, so a failed creation turns VPN calls into no-ops.
     */
    public static IVPNHelper topVPNService;

    /**
     * Replaced on each successful OPERATION_GET_RESOURCE result with whatever the library passed
     * in, which may be null.
     */
    public static BaseResourceInfo[] m_briArrayResInfo = null;
    public static ResourceInfoForConnect[] m_rifcpArrayConnectResInfo = null;
    private static final String TAG = "TopVPNHelper";
    private Activity context;
    private OnFinishListener listener;
    /**
     * Gates all four show and dismiss helpers; when false, no loading dialog is shown or
     * dismissed.
     */
    private boolean isShowDialog = true;
    private boolean isFromWelcome = false;
    private LinearLayout relLogin, relLogout;
    /**
     * When true, doConfigurationVPN shows the loading dialog, and a successful server-config
     * result skips the captcha request and reports getConfigInfoSuccess. That branch then resets
     * the flag to false.
     */
    private boolean clickLogined = false;
    // 是否有验证码
    private boolean hasCaptcha = false;
    /**
     * Set from the server-config result. The logout branch uses it to decide whether a new captcha
     * is needed.
     */
    public static ServiceAuthCfg m_sacAuthCfgInfo = null;
    /**
     * Recomputed by doConfigurationVPN: port 443 unless the address carries an explicit ":port".
     */
    public static int iRemotePort = 443;
    public static String strAddr = null;
    /**
     * Selects the module. Value 2 starts the service with the Activity and counts "na" resources.
     * Value 1 starts without arguments, counts "pf" resources plus connect resources, and logs
     * exchange data.
     */
    public static int m_iWorkModule = 2;
    /**
     * Both dialogs are created in getInstance and are null until it runs.
     */
    private Dialog loginDialog, logoutDialog;
    /**
     * The raw gateway text and credentials kept here are written to preferences by setPref after a
     * successful start.
     */
    private String tevIPValue;
    private String tevNameValue;
    private String tevPasswordValue;

    /**
     * Must run before the other instance methods, since it sets the context and dialogs they use.
     * It reuses the application-wide service and creates one only when none exists. A creation
     * exception is printed and swallowed, so the method then returns null.
     */
    public IVPNHelper getInstance(Activity context) {
        loginDialog = ActivityUtil.createLoadingDialog(context,
                LanguageUtil.getText(context, "vpn_login_loading"));
        logoutDialog = ActivityUtil.createLoadingDialog(context,
                LanguageUtil.getText(context, "vpn_login_exiting"));

        this.context = context;
        topVPNService = WeaverApplication.topVPNService;
        if (topVPNService == null) {
            try {
                WeaverApplication.topVPNService = VPNService
                        .getVPNInstance(context.getApplicationContext());
                topVPNService = WeaverApplication.topVPNService;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return topVPNService;
    }

    public void setShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }

    private void showLoginDialog() {
        // Skipped once the Activity is destroyed, so no dialog is shown for a window that no
        // longer exists.
        if (isShowDialog && loginDialog != null
                && !ActivityUtil.isActivityDestory(context)) {
            loginDialog.show();
        }
    }

    public void dismissLoginDialog() {
        // Dismisses only a dialog that is still showing on a live Activity, so repeated calls from
        // several result branches are harmless.
        if (isShowDialog && loginDialog != null && loginDialog.isShowing()
                && !ActivityUtil.isActivityDestory(context)) {
            loginDialog.dismiss();
        }

    }

    private void showLogoutDialog() {
        if (isShowDialog && logoutDialog != null
                && !ActivityUtil.isActivityDestory(context)) {
            logoutDialog.show();
        }
    }

    public void dismissLogoutDialog() {
        if (isShowDialog && logoutDialog != null && logoutDialog.isShowing()
                && !ActivityUtil.isActivityDestory(context)) {
            logoutDialog.dismiss();
        }
    }

    private void loginIn(BaseAccountInfo baseAccountInfoValue) {

        // Quits before showing any dialog if the Activity is gone. A failure while showing the
        // dialog is swallowed so the login request is still sent.
        if (ActivityUtil.isActivityDestory(context))
            return;
        try {
            showLoginDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (topVPNService == null)
            return;
        // The outcome arrives later through dealAcceptExecResult as an OPERATION_LOGIN_SYSTEM
        // result.
        topVPNService.loginVOne(baseAccountInfoValue);
    }

    public void getResource() {
        if (topVPNService == null)
            return;
        // The answer comes back as OPERATION_GET_RESOURCE, which in turn calls startService.
        topVPNService.requestVPNResInfo();
    }

    public void startService() {
        if (topVPNService == null)
            return;
        // Work module 2 passes the Activity to the library; other modules use the no-argument
        // start. The result arrives as OPERATION_START_SERVICE.
        if (2 == m_iWorkModule) {
            topVPNService.startService(context, null);
        } else {
            topVPNService.startService();
        }
    }

    public void closeService() {
        // The logout dialog is shown first. On the close path it is dismissed only after the
        // chained logout result reaches toastAndDismissDialog.
        showLogoutDialog();
        if (topVPNService == null)
            return;
        topVPNService.closeService();
    }

    public void vpnLoginOut() {
        if (topVPNService == null)
            return;
        // The result is handled as OPERATION_LOGOUT_SYSTEM.
        topVPNService.logoutVOne();
    }

    public boolean getVPNStatus() {
        if (topVPNService == null) {
            setVPNStatus(false);
            return false;
        }
        // Queries the state synchronously. The result is true only when the value is not -35 and
        // it reports both a logged-in user and a running service. The stored VPN_STATUS flag is
        // overwritten either way; for example, i = -35 stores false.
        int i = topVPNService.getVPNRunningStateInSyncMode();
        boolean isVPNRunning = false;
        if (-35 != i) {
            if (VPNStaus.IsUserLoggedin(i)) {
                if (VPNStaus.IsVPNServiceRunning(i)) {
                    isVPNRunning = true;
                }
            }
        }
        setVPNStatus(isVPNRunning);
        return isVPNRunning;
    }

    public void setClickedStatus(boolean flag) {
        // Marks that the user pressed login. The server-config result then goes straight to
        // getConfigInfoSuccess instead of first fetching a captcha.
        this.clickLogined = flag;
    }

    /**
     * 初始化vpn配置
     *
     * @param strIP
     * @param account
     * @param psw
     * @param fromWelcome
     * @throws Exception
     */
    public boolean doConfigurationVPN(String strIP, String account, String psw,
                                      boolean fromWelcome) throws Exception {
        // Stores the gateway text before any stripping. setPref later persists this raw form.
        this.isFromWelcome = fromWelcome;
        this.tevIPValue = strIP;
        if (clickLogined) {
            showLoginDialog();
        }
        BaseConfigInfo baseConfigInfoValue = null;
        /* 添加必要的参数 */
        strAddr = strIP;
        // Each validation failure shows a toast and returns false without sending config to the
        // library.
        if ("".equals(strAddr)) {
            Toast.makeText(context, "VPN网关地址不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }

        int iHTTPPos = strAddr.indexOf("http://");
        if (-1 < iHTTPPos) {
            Toast.makeText(context, "VPN网关地址不支持HTTP，请输入HTTPS协议地址！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        int iHTTPSPos = strAddr.indexOf("https://");
        if (-1 < iHTTPSPos) {
            strAddr = strAddr.substring(iHTTPSPos + "https://".length());
        }

        // Reset on every call so that a port from an earlier address does not carry over.
        iRemotePort = 443;
        // Only exactly one colon is parsed. "host:8443" yields host "host" and port 8443, while
        // "host" alone keeps 443. Text with two colons gives three parts, so it is kept whole with
        // port 443.
        String[] arr = strAddr.split(":");
        if (2 == arr.length) // 添加端口的解析
        {
            // An empty host or port, as in ":8443" or "host:", is rejected.
            if ((1 > arr[0].length()) || (1 > arr[1].length())) {
                Toast.makeText(context, "非法的VPN网关地址！", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }

            strAddr = arr[0];
            try {
                // A non-numeric port becomes -1, so the negative check below rejects it. Only
                // negative values are rejected here.
                iRemotePort = Integer.parseInt(arr[1], 10);
            } catch (NumberFormatException e) {
                iRemotePort = -1;
            }

            if (0 > iRemotePort) {
                Toast.makeText(context, "非法的VPN网关地址！", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }

        /* 初始化服务参数配置信息 */
        baseConfigInfoValue = new BaseConfigInfo();
        // The numeric settings below are passed to the library as they are. The enabled module
        // comes from m_iWorkModule.
        baseConfigInfoValue.m_iLogLevel = 0xFF; // log级别
        baseConfigInfoValue.m_blAutoReConnect = true; // 是否自动重连
        baseConfigInfoValue.m_iRetryCount = 0; // 重连次数
        /* 通讯超时 */
        baseConfigInfoValue.m_iTimeOut = 5;
        /* 使用的服务模块设置 */
        baseConfigInfoValue.m_iEnableModule = m_iWorkModule; // 启用的模块
        baseConfigInfoValue.m_strVPNIP = strAddr; // SSL VPN IP
        baseConfigInfoValue.m_iServerPort = iRemotePort; // SSL VPN PORT 默认是443
        /* 工作模式设置 */
        baseConfigInfoValue.m_iWorkMode = 0;
        // Account and password go into the config here and again into BaseAccountInfo when
        // initVPNAndLogin builds the login request.
        baseConfigInfoValue.m_chpAccount = account;
        baseConfigInfoValue.m_chpLoginPasswd = psw;// vpn登录密码

        baseConfigInfoValue.m_chpSPAKeyFilePath = "/mnt/sdcard/sslvpn";// SPA密钥文件夹的路径
        /* 手机硬件特征码设置 */
        baseConfigInfoValue.m_strPhoneFeatureCode = FeatureCodeHelper
                .getPhoneFeatureCode(context.getApplicationContext());
        // Config is applied only when a service exists, yet the method still returns true once the
        // address passes validation.
        if (topVPNService != null) {
            topVPNService.setConfigInfo(baseConfigInfoValue);
        }
        return true;
    }

    /**
     * 用户名密码登录，可附带验证码
     */
    public void initVPNAndLogin(String tevName, String tevPassword,
                                String captchaContent) {
        // Kept so that setPref can persist them after the service starts successfully.
        this.tevNameValue = tevName;
        this.tevPasswordValue = tevPassword;
        // A fresh account object is built for every attempt, so nothing from an earlier captcha or
        // feature code carries over.
        BaseAccountInfo baseAccountInfoValue = new BaseAccountInfo();
        /** 登录类型：用户名密码登录 */
        baseAccountInfoValue.m_iLoginType = eLoginType.LOGIN_TYPE_CODEWORD
                .value();
        /* 设置用户帐号 */
        baseAccountInfoValue.m_strAccount = tevName;

        /* 设置用户密码 */
        baseAccountInfoValue.m_strLoginPasswd = tevPassword;

        /* 验证码 */
        if (!TextUtils.isEmpty(captchaContent)) {
            // The captcha text and its extra-code type are set together, and only for non-empty
            // input.
            baseAccountInfoValue.m_strExtraCode = captchaContent;
            baseAccountInfoValue.m_iExtraCodeType = eExtraCodeType.EXTRA_CODE_CAPTCHA
                    .value();
        }
        // The device feature code is filled in only if the new object left it null.
        if (null == baseAccountInfoValue.m_strPhoneFeatureCode) {
            baseAccountInfoValue.m_strPhoneFeatureCode = FeatureCodeHelper
                    .getPhoneFeatureCode(context);
        }
        loginIn(baseAccountInfoValue);
    }

    public boolean isHasCaptcha() {
        // Reflects the last server-config result; GID_TYPE_AUTO counts as no captcha.
        return hasCaptcha;
    }

    public void requestCaptcha() {
        if (topVPNService == null)
            return;
        // Does nothing unless the server config reported a required captcha. The image arrives as
        // OPERATION_GET_CAPTCHA.
        if (hasCaptcha)
            topVPNService.requestCaptcha();

    }

    /**
     * 处理VPN操作的执行结果
     */
    public void dealAcceptExecResult(int iOperationID, int iRetvalue,
                                     Object objExecNotifyParam, Object objExtraInfo) {
        // Fallback message used whenever the library returns empty error text for a failure code.
        String str = "用户不存在或密码错误";
        LogUtils.showErrorLog("ryt", "iOperationID = " + eOperateType.valueOf(iOperationID) + " iRetValue = " + iRetvalue);
        // Counts usable resources in the OPERATION_GET_RESOURCE branch.
        int iValue = 0;
        String info = null;
        switch (eOperateType.valueOf(iOperationID)) {
            case OPERATION_LOGIN_SYSTEM: // 登陆
                // Login success immediately requests resources, which continues the chain toward
                // starting the service.
                if (0 == iRetvalue) {
                    String strValue =
                            topVPNService.getCertificateContentInSyncMode();
                    getResource();
                    info = "成功登入VPN系统! ";
                    Log.i(TAG, "证书内容：" + strValue);
                } else if (-40077 == iRetvalue) {
                    // For this one fixed gateway the user is always asked through the dialog.
                    if (tevIPValue.contains("203.0.113.70")) {
                        showKickUserDialog();
                        return;
                    }
                    // On the welcome screen with no captcha, the current session is kicked without
                    // asking; otherwise the user chooses.
                    if (!hasCaptcha && context instanceof WelcomeActivity) {
                        kickTheCurrentUserOffImmediately();
                    } else {
                        showKickUserDialog();
                    }
                    return;
                } else if (-40039 == iRetvalue) {
                    // -40077 and -40039 both return before the trailing log block. -40039 also
                    // leaves the login dialog untouched.
                    return;
                } else {
                    info = "登入VPN系统失败，返回：" + topVPNService.getErrorInfoByCode(iRetvalue);
                    String errorInfo = topVPNService.getErrorInfoByCode(iRetvalue);
                    dismissLoginDialog();
                    // -18 is treated as already logged in: it hides the login layout and reports
                    // LoginSuccess, but does not write success preferences. Nothing happens if no
                    // listener is set.
                    if (iRetvalue == -18) {
                        if (null != listener) {
                            hideLogin();
                            listener.LoginSuccess();
                        }
                        break;
                    } else {
                        afterVPNFailed(!TextUtils.isEmpty(errorInfo) ? errorInfo : str);
                    }
                }
                break;
            case OPERATION_START_SERVICE: // 启动服务
                if (0 == iRetvalue) {
                    // In work module 1, exchange data is fetched and logged.
                    if (1 == m_iWorkModule) {
                        String data = topVPNService.getExchangeDataFromMode(0);
                        Log.i(TAG, "data:" + data);
                    }
                    TrafficStatistic ts = topVPNService
                            .getTrafficStatisticInstance();
                    int syncRet = ts.syncTrafficStatisticData();
                    Log.i(TAG, "syncTrafficStatisticData ret:" + syncRet);
                    // iRetvalue is reused to hold the sent-packet count. The trailing extra-info
                    // check therefore tests this count instead of the start result.
                    iRetvalue = ts.getSendPacketCount();
                    Log.i(TAG, "getSendPacketCount ret:" + iRetvalue);
                    Log.i(TAG, "getRecvBytes ret:" + ts.getRecvBytes());
                    // This is the only place that reports a full login success. It persists
                    // credentials and marks VPN status in preferences.
                    afterVPNSuccess();
                    info = "启动VPN服务成功! ";
                } else {
                    info = "启动VPN服务失败，返回：" + topVPNService.getErrorInfoByCode(iRetvalue);
                    String errorInfo = topVPNService.getErrorInfoByCode(iRetvalue);
                    afterVPNFailed(!TextUtils.isEmpty(errorInfo) ? errorInfo : str);
                }
                break;
            case OPERATION_LOGOUT_SYSTEM: // 登出
                if (0 == iRetvalue) {
                    // With a known server config, a captcha is requested only when the captcha
                    // type is not OFF, and preferences are cleared. Without a config, a captcha is
                    // always requested, and preferences are left alone here.
                    if (m_sacAuthCfgInfo != null) {
                        if (ServiceAuthCfg.eCaptchaType.GID_TYPE_OFF != m_sacAuthCfgInfo.m_ectCaptchaType) {
                            topVPNService.requestCaptcha();
                        }
                        clearPref();
                        showLogin();
                    } else {
                        topVPNService.requestCaptcha();
                        showLogin();
                    }

                    // Dismisses the logout dialog opened by closeService. The listener learns that
                    // the exit has finished.
                    toastAndDismissDialog(LanguageUtil.getText(context,
                            "logout_success"));
                    if (listener != null) {
                        listener.vpnExitfinish();
                    }
                    info = "成功登出VPN系统! ";
                } else {
                    info = "登出VPN系统失败，" + topVPNService.getErrorInfoByCode(iRetvalue);
                    // -19 is handled like a successful logout. In SettingActivity, this branch and
                    // the general failure branch skip the toast and dialog dismissal.
                    if (iRetvalue == -19) {
                        clearPref();
                        showLogin();
                        if (!(context instanceof SettingActivity)) {
                            toastAndDismissDialog(LanguageUtil.getText(context,
                                    "logout_success"));
                        }
                        break;
                    } else {
                        if (!(context instanceof SettingActivity)) {
                            toastAndDismissDialog("VPN注销失败，请重试");
                        }
                    }
                }
                break;
            case OPERATION_GET_SERVERCFG: // 获取配置
                if (0 == iRetvalue) {
                    // Called for its side effect only; the returned content is discarded.
                    topVPNService.getCertificateContentInSyncMode();
                    // If the library passes no config object, hasCaptcha keeps its previous value.
                    if (null != objExecNotifyParam) {
                        m_sacAuthCfgInfo =
                                (ServiceAuthCfg) objExecNotifyParam;
                        switch (m_sacAuthCfgInfo.m_ectCaptchaType) {
                            case GID_TYPE_ON:
                                hasCaptcha = true;
                                info = "获取服务器配置成功，有验证码";
                                break;
                            case GID_TYPE_OFF:
                                hasCaptcha = false;
                                info = "获取服务器配置成功，无验证码";
                                break;
                            case GID_TYPE_AUTO:
                                hasCaptcha = false;
                                info = "获取服务器配置成功，验证码自动启用";
                                break;
                        }
                    } else {
                        info = "获取服务器配置成功!";
                    }
                    // With a captcha pending and no login click, the captcha is fetched first.
                    // Otherwise the click flag is cleared and the caller proceeds. All of this,
                    // including the flag reset, requires a listener.
                    if (listener != null) {
                        listener.isHasCaptcha(hasCaptcha);
                        if (hasCaptcha) {
                            if (!clickLogined) {
                                requestCaptcha();
                            } else {
                                clickLogined = false;
                                listener.getConfigInfoSuccess();
                            }
                        } else {
                            clickLogined = false;
                            listener.getConfigInfoSuccess();
                        }
                    }
                } else {
                    dismissLoginDialog();
                    info = "获取服务端配置失败，返回：" + topVPNService.getErrorInfoByCode(iRetvalue);
                    // -18 again means already logged in: the login layout is hidden and success is
                    // reported.
                    if (iRetvalue == -18) {
                        if (null != listener) {
                            hideLogin();
                            listener.LoginSuccess();
                        }
                        break;
                    } else {
                        String errorInfo =
                                topVPNService.getErrorInfoByCode(iRetvalue);
                        // A -35 failure keeps the stored VPN flags. Any other config failure
                        // clears them before reporting, using a default message when the library
                        // has none.
                        if (iRetvalue != -35) {
                            clearPref();
                        }
                        if (listener != null) {
                            if (TextUtils.isEmpty(errorInfo)) {
                                errorInfo = "vpn地址错误，请检查";
                            }
                            listener.getConfigInfoFail(errorInfo);
                        }
                    }
                }
                break;
            case OPERATION_AUTH_LOGININFO:
                if (0 == iRetvalue) {
                    // A non-empty string in objExtraInfo is shown to the user as a token.
                    if ((null != objExtraInfo)
                            && (0 < ((String) objExtraInfo).length())) {
                        Toast.makeText(
                                context,
                                "Token:" + ((String) objExtraInfo).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    info = "验证用户账户信息成功! ";
                } else {
                    info = "非法的验证信息，返回：" + topVPNService.getErrorInfoByCode(iRetvalue);
                    String errorInfo =
                            topVPNService.getErrorInfoByCode(iRetvalue);
                    // str starts as the default message and is replaced by the library text when
                    // there is any. A captcha mismatch message triggers a fresh captcha.
                    if (!TextUtils.isEmpty(errorInfo)) {
                        str = errorInfo;
                    }
                    if (!TextUtils.isEmpty(str) && str.contains("验证码输入错误")) {
                        requestCaptcha();
                    }
                    // -40077 does not reach afterVPNFailed here, which matches the login case
                    // where that code leads to the kick flow.
                    if (iRetvalue != -40077) {
                        afterVPNFailed(str);
                    }
                }
                break;
            case OPERATION_GET_RESOURCE: // 获取资源
                if (0 == iRetvalue) {
                    m_briArrayResInfo = (BaseResourceInfo[]) objExecNotifyParam;
                    m_rifcpArrayConnectResInfo = (ResourceInfoForConnect[]) objExtraInfo;
                    // Module names are matched case-insensitively. With module 2 and entries "NA",
                    // "na" and "pf", iValue becomes 2.
                    if (null != m_briArrayResInfo) {
                        String strModuel = "na";
                        if (1 == m_iWorkModule) {
                            strModuel = "pf";
                        }
                        for (int i = 0; i < m_briArrayResInfo.length; i++) {
                            if (strModuel
                                    .equalsIgnoreCase(m_briArrayResInfo[i].
                                            m_strModule)) {
                                iValue++;
                            }
                        }
                    }

                    // Module 1 also adds every connect resource. For example, 1 "pf" entry plus 3
                    // connect entries gives 4.
                    if (1 == m_iWorkModule) {
                        if (null != m_rifcpArrayConnectResInfo) {
                            iValue += m_rifcpArrayConnectResInfo.length;
                        }
                    }

                    if (iValue > 0) {
                        info = "获取资源数据成功，总共" + iValue + "个";
                    } else {
                        info = "暂无可用资源数据";
                    }
                    // The service is started even when no resources were counted.
                    startService();
                } else {
                    info = "获取资源数据失败，返回" + topVPNService.getErrorInfoByCode(iRetvalue);
                    String errorInfo = topVPNService.getErrorInfoByCode(iRetvalue);
                    afterVPNFailed(!TextUtils.isEmpty(errorInfo) ? errorInfo : str);
                }
                break;
            case OPERATION_MODIFY_PASSWORD: // 修改密码
                if (0 == iRetvalue) {
                    info = "修改密码成功，请使用新密码重新登陆";

                } else {
                    info = "修改密码失败，返回：" + topVPNService.getErrorInfoByCode(iRetvalue);
                }
                break;
            case OPERATION_MODIFY_TELPHONE: // 修改电话
                // For these update and recovery operations, only failures get a message. Success
                // leaves info null, so nothing is logged.
                if (iRetvalue < 0) {
                    info = "修改手机号码失败：" + topVPNService.getErrorInfoByCode(iRetvalue);
                }
                break;
            case OPERATION_MODIFY_EMAIL: // 修改邮箱
                if (iRetvalue < 0) {
                    info = "修复邮箱地址失败：" + topVPNService.getErrorInfoByCode(iRetvalue);
                }
                break;
            case OPERATION_FORGET_PASSWD: // 找回密码
                if (iRetvalue < 0) {
                    info = "找回密码失败：" + topVPNService.getErrorInfoByCode(iRetvalue);
                } else {
                    info = "密码已成功发送到：" + objExecNotifyParam;
                }
                break;
            case OPERATION_UPLOAD_FEATURECODE: // 上传硬件码
                if (0 == iRetvalue) {
                    info = "校验硬件特征码成功! ";
                } else {
                    info = "校验硬件特征码失败 ";
                }
                break;
            case OPERATION_GET_CAPTCHA: // 获取验证码
                // A missing captcha object is reported as a failure with the library's error text.
                if (null != objExecNotifyParam) {
                    BaseCaptchaInfo bciInfo
                            = (BaseCaptchaInfo) objExecNotifyParam;
                    // The byte array is decoded up to m_iLength. A null bitmap means undecodable
                    // data and is reported as a format error.
                    Bitmap bmp = BitmapFactory.decodeByteArray(
                            bciInfo.m_btData, 0, bciInfo.m_iLength);
                    if (null == bmp) {
                        info = "验证码格式错误!";
                        if (listener != null) {
                            listener.requestCaptchaFail("验证码格式错误!");

                        }
                    } else {
                        // 验证码控件显示并赋值
                        if (listener != null && hasCaptcha) {
                            listener.requestCaptchaSuccess(bmp);

                        }
                        info = "获取验证码成功!";
                    }
                } else {
                    info = "获取验证码失败，返回：" + topVPNService.getErrorInfoByCode(iRetvalue);
                    if (listener != null) {
                        listener.requestCaptchaFail(info);
                    }
                }
                break;
            case OPERATION_GET_KEEPSTATUS: // 状态
                info = "当前VPN状态：";
                // iRetvalue here is the status value itself, tested with the same VPNStaus checks
                // that getVPNStatus uses.
                info += (VPNStaus.IsUserLoggedin(iRetvalue)) ? "用户已成功登入VPN系统" : "用户尚未登入VPN系统";
                info += "，";
                info += (VPNStaus.IsVPNServiceRunning(iRetvalue)) ? "VPN服务正在运行" : "VPN服务尚未启动";
                info += "(当前系统返回：" + iRetvalue + ")";
                break;
            case OPERATION_CLOSE_SERVICE: // 关闭VPN
                // Both 0 and -22 count as a closed service. On failure, the library text is shown,
                // or the logout_failed string when that text is empty.
                if ((0 != iRetvalue) && (-22 != iRetvalue)) {
                    String errorInfo =
                            topVPNService.getErrorInfoByCode(iRetvalue);
                    info = "关闭VPN失败，原因：" + errorInfo;
                    if (!TextUtils.isEmpty(
                            topVPNService.getErrorInfoByCode(iRetvalue))) {
                        toastAndDismissDialog(errorInfo);
                    } else {
                        toastAndDismissDialog(context
                                .getString(R.string.logout_failed));
                    }
                } else {
                    // After closing, the logout request runs; its OPERATION_LOGOUT_SYSTEM result
                    // dismisses the logout dialog.
                    vpnLoginOut();
                    clearPref();
                    info = "VPN服务已成功关闭! ";
                }
                break;
            case OPERATION_CHECK_NETSTATUS: // 检测网络状态
                info = "网络状态检测：" + topVPNService.getErrorInfoByCode(iRetvalue);
                break;
            case OPERATION_NETCONFIG_NETACCESS: // 网络环境配置
                // Returns without building or logging any message.
                return;
            case OPERATION_TRYFIX_VPNTUNNEL: // 修复隧道
                info = "修复隧道失败：" + topVPNService.getErrorInfoByCode(iRetvalue);
                break;
            default:
                // Unknown operations are logged as successes for non-negative results and as
                // failures otherwise.
                if (0 <= iRetvalue) {
                    info = "执行操作" + iOperationID + "成功完成! ";
                } else {
                    info = "执行操作" + iOperationID + "失败，返回："
                            + topVPNService.getErrorInfoByCode(iRetvalue);
                }
                break;
        }

        // 附加字符串类型的结果
        if ((0 > iRetvalue) &&
                ((null != objExtraInfo)
                        && !"".equals(objExtraInfo))) {
            // Runs only for negative results with non-empty extra info. Text that parses as an
            // integer adds that code's library message after "&"; other text is appended raw. A
            // non-String object fails both casts and adds only "&".
            info += "&";
            try {
                int EnumError = Integer.parseInt((String) objExtraInfo);
                info += topVPNService.getErrorInfoByCode(EnumError);
            } catch (Exception e) {
                try {
                    info += (String) objExtraInfo;
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }
        // Messages are only logged; user-facing feedback comes from the branches above.
        if (!TextUtils.isEmpty(info)) {
            LogUtils.showErrorLog("ryt", info);
        }
    }

    private void showKickUserDialog() {
        AlertDialog.Builder tips = new AlertDialog.Builder(
                context);
        tips.setTitle(LanguageUtil.getText(context, "warm_tips"));
        tips.setMessage(LanguageUtil.getText(context, "kick_out_tips"));
        // The positive button is labelled cancel and ends the attempt as a failure. The negative
        // button is labelled kick and retries with the loading dialog shown.
        tips.setPositiveButton(
                LanguageUtil.getText(context, "cancle"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        afterVPNFailed("VPN登录失败");

                    }
                });
        tips.setNegativeButton(
                LanguageUtil.getText(context, "kick_out"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoginDialog();
                        kickTheCurrentUserOffImmediately();
                    }
                });
        tips.show();
    }

    private void kickTheCurrentUserOffImmediately() {
        String captchaContent = null;
        // Only TopVPNLoginActivity supplies a captcha. Empty text is sent as null.
        if (context instanceof TopVPNLoginActivity) {
            TopVPNLoginActivity loginActivity = (TopVPNLoginActivity) context;
            captchaContent = loginActivity.getCaptcha();
        }
        topVPNService.kickTheCurrentUserOffImmediately(
                TextUtils.isEmpty(captchaContent) ? null : captchaContent);
    }

    /**
     * 显示Toast并关闭登出对话框
     *
     * @param str
     */
    public void toastAndDismissDialog(String str) {
        // Used for logout and close feedback, so it dismisses the logout dialog, not the login
        // one.
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        dismissLogoutDialog();

    }

    /**
     * Writes each key with a separate edit and apply. It marks the app as using this VPN, not the
     * other VPN flag, and stores the raw gateway and credentials from the last configure and login
     * calls. Values from calls that never ran stay null.
     */
    public void setPref() {
        WeaverApplication.mPref.edit()
                .putBoolean("isusevpn", false).apply();
        WeaverApplication.mPref.edit()
                .putBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), true)
                .apply();
        WeaverApplication.mPref.edit()
                .putBoolean(TopVPNLoginActivity.TopVPNInfo.VPN_STATUS.getValue(), true)
                .apply();
        WeaverApplication.mPref.edit()
                .putString(TopVPNLoginActivity.TopVPNInfo.VPN_IP.getValue(), tevIPValue)
                .apply();
        WeaverApplication.mPref.edit()
                .putString(TopVPNLoginActivity.TopVPNInfo.VPN_USER_NAME.getValue(), tevNameValue)
                .apply();
        WeaverApplication.mPref.edit()
                .putString(TopVPNLoginActivity.TopVPNInfo.VPN_PSW.getValue(), tevPasswordValue)
                .apply();
    }

    /**
     * Clears only the two flags; stored gateway and credentials remain for prefilling.
     */
    public static void clearPref() {
        WeaverApplication.mPref.edit()
                .putBoolean(TopVPNLoginActivity.TopVPNInfo.VPN_STATUS.getValue(), false)
                .apply();
        WeaverApplication.mPref.edit()
                .putBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false)
                .apply();
    }

    public static boolean isTopVPN() {
        // Reads the stored flag only; no library call is made.
        return WeaverApplication.mPref
                .getBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false);
    }

    public static void setVPNStatus(boolean isRunning) {
        WeaverApplication.mPref.edit()
                .putBoolean(TopVPNLoginActivity.TopVPNInfo.VPN_STATUS.getValue(), isRunning)
                .apply();
    }

    public static boolean topVpnIsRunningAndLogined() {
        // Returns the last stored status, not live state. getVPNStatus refreshes it from the
        // library.
        return WeaverApplication.mPref
                .getBoolean(TopVPNLoginActivity.TopVPNInfo.VPN_STATUS.getValue(), false);
    }

    public void showLogin() {
        // Layouts that were never set are skipped. showLogin and hideLogin always leave the two
        // layouts in opposite states.
        if (relLogin != null && relLogin.getVisibility() != View.VISIBLE) {
            relLogin.setVisibility(View.VISIBLE);
        }
        if (relLogout != null && relLogout.getVisibility() != View.GONE) {
            relLogout.setVisibility(View.GONE);
        }
    }

    public void hideLogin() {
        if (relLogin != null && relLogin.getVisibility() != View.GONE) {
            relLogin.setVisibility(View.GONE);
        }
        if (relLogout != null && relLogout.getVisibility() != View.VISIBLE) {
            relLogout.setVisibility(View.VISIBLE);
        }
    }

    public void afterVPNSuccess() {

        // Dismisses loading, switches to the logout layout, persists success and then notifies the
        // listener, so the listener sees preferences already written.
        dismissLoginDialog();

        hideLogin();
        setPref();
        Toast.makeText(context,
                context.getString(R.string.vpn_login_success), Toast.LENGTH_SHORT)
                .show();
        if (null != listener) {
            listener.LoginSuccess();
        }
    }

    public void afterVPNFailed(String errInfo) {
        // The listener is told first, then the flags are cleared, the message is shown and loading
        // is dismissed.
        if (null != listener) {
            listener.LoginFail();
        }
        clearPref();
        Toast.makeText(context, errInfo, Toast.LENGTH_SHORT).show();
        dismissLoginDialog();

    }

    /**
     * 设置登录布局
     *
     * @param relLogin
     */
    public TopVPNHelper setLoginlayout(LinearLayout relLogin) {
        // Returns this so that layouts and the listener can be set in one chain after
        // construction.
        this.relLogin = relLogin;
        return this;
    }

    /**
     * 设置登出布局
     *
     * @param relLogout
     */
    public TopVPNHelper setLogoutlayout(LinearLayout relLogout) {
        this.relLogout = relLogout;
        return this;
    }

    public TopVPNHelper setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Result callbacks fired from dealAcceptExecResult and the success and failure helpers.
     * Captcha and config callbacks belong to the pre-login step.
     */
    public interface OnFinishListener {

        void isHasCaptcha(boolean hasCaptcha);

        void LoginSuccess();

        void LoginFail();

        void noNetWork();

        void vpnExitfinish();

        void requestCaptchaSuccess(Bitmap bmp);

        void requestCaptchaFail(String str);

        void getConfigInfoSuccess();

        void getConfigInfoFail(String str);
    }

    /**
     * No-op implementation, so callers override only the callbacks they need.
     */
    public static class SimpleOnFinishListener implements OnFinishListener {


        @Override
        public void isHasCaptcha(boolean hasCaptcha) {

        }

        @Override
        public void LoginSuccess() {

        }

        @Override
        public void LoginFail() {

        }

        @Override
        public void noNetWork() {

        }

        @Override
        public void vpnExitfinish() {

        }

        @Override
        public void requestCaptchaSuccess(Bitmap bmp) {

        }

        @Override
        public void requestCaptchaFail(String str) {

        }

        @Override
        public void getConfigInfoSuccess() {

        }

        @Override
        public void getConfigInfoFail(String str) {

        }
    }
}
