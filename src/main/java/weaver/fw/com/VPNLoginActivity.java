/*
 * Runs the VPN login screen. It reads a server address, user name and password, turns the address
 * into an https URL, and starts a password login through the auth manager singleton. Results come
 * back through callbacks on this activity: success, failure, or an extra challenge (picture code,
 * SMS code, forced password change). Challenges are handled with dialogs or with
 * ModifyPasswordActivity. A status listener and the result handlers write login state to the
 * shared preferences in WeaverApplication.mPref, and initView reads that state to choose between
 * the login panel and the logout panel. The static helpers let other code clear VPN state and read
 * or set the clear-password-on-logout choice.
 */
package weaver.fw.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.ChangePswMessage;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.LoginResultListener;
import com.garsadex.ssl.OnStatusChangedListener;
import com.garsadex.ssl.RandCodeListener;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.SmsMessage;
import com.garsadex.ssl.StatusChangedReason;
import com.garsadex.ssl.common.ErrorCode;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.GarsadexAuthDialog;
import com.talrilia.imkit.widget.LeftArrowView;

import java.net.URL;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 类名：VPNLoginActivity VPN登录界面
 *
 * @see weaver.fw.com.BaseActivity
 */

public class VPNLoginActivity extends BaseActivity implements View.OnClickListener,
        LoginResultListener, IConstants, RandCodeListener {

    /**
     * Fallback resend countdown in seconds, used when a resend returns no result or the server
     * gives a negative countdown.
     */
    private static final int DEFAULT_SMS_COUNTDOWN = 30;
    private TextView back_text;
    private EditText vpn_ip;
    private EditText vpn_name;
    private EditText vpn_password;

    private TextView sanfor_tel;
    private TextView sanfor_url;
    private TextView sanfor_version;

    private Button vpn_login;
    private Button vpn_logout;

    private TextView logined_vpnname;

    /**
     * These three fields hold the trimmed input from the last login click; afterVPNSuccess saves
     * them, so they must be filled before the login is started.
     */
    public String vpnIP;
    public String vpnusername;
    public String vpnpassword;

    private LinearLayout layout_vpn_login;
    private LinearLayout layout_vpn_logout;

    /**
     * Loading dialog shown while a login request is pending; the success, failure and challenge
     * callbacks, and a failed start, dismiss it and set it to null.
     */
    private Dialog dialog;
    private RelativeLayout ll_title;
    private TextView vpnVersion;


    /**
     * Built by getValueFromView from vpnIP and passed to startPasswordAuthLogin.
     */
    private URL VpnIpUrl;
    private ImageView img_clear_psw;

    /**
     * The challenge dialog (picture code or SMS) currently on screen; closeDialog dismisses it and
     * resets it to null.
     */
    private AlertDialog mDialog = null;
    public int VPN_PORT = 443;//（SSL VPN端口：默认443，不要更改）
    public String TAG = "VPNTAG";
    private ImageView mRandCodeView;//验证码图片
    /**
     * Overwritten by every smsCountDownTimer call, so it only reflects the latest countdown
     * started.
     */
    private int mSmsRefreshTime = 30;//短信重发倒计时（秒）
    /**
     * Auth manager singleton, taken in initLoginParms before any view can start a login.
     */
    private GarsadexAuthManager mSFManager = null;
    /**
     * Non-null means the status listener is registered; this both blocks a second registration and
     * tells onDestroy what to remove.
     */
    private OnStatusChangedListener mStatusChangedListener = null;
    private TextView modifyVpnPassWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //键盘全局
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_vpn_login);
        // The manager and result listener are set up before initView wires the clicks, so a login
        // click always finds mSFManager ready.
        initLoginParms();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener from the singleton manager so later status changes no longer touch
        // this destroyed activity's views; it is only non-null if a login was attempted.
        if (mStatusChangedListener != null) {
            try {
                mSFManager.removeStatusChangedListener(mStatusChangedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mStatusChangedListener = null;
        }
        super.onDestroy();
    }

    private void initLoginParms() {
        //获取认证对象
        mSFManager = GarsadexAuthManager.getInstance();
        try {
            // Registers this activity to receive onLoginSuccess, onLoginFailed and onLoginProcess;
            // a failure here is ignored silently.
            mSFManager.setLoginResultListener(this);
        } catch (Exception e) {
        }
        //设置连接超时时间单位为秒
        mSFManager.setAuthConnectTimeOut(10);
    }

    private void initView() {
        ((LeftArrowView) findViewById(R.id.back_image))
                .setColor("#ffffff");
        findViewById(R.id.back_layout).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_vpn_ip)).setText(LanguageUtil
                .getText(this, "vpn_ip"));
        ((TextView) findViewById(R.id.tv_vpn_name)).setText(LanguageUtil
                .getText(this, "vpn_name"));
        ((TextView) findViewById(R.id.tv_vpn_password)).setText(LanguageUtil
                .getText(this, "vpn_password"));
        ((TextView) findViewById(R.id.tv_after_sale_phone))
                .setText(LanguageUtil.getText(this, "after_sales_phone"));
        ((TextView) findViewById(R.id.tv_website)).setText(LanguageUtil
                .getText(this, "website"));

        modifyVpnPassWord = (TextView) findViewById(R.id.modify_vpn_password);

        back_text = (TextView) findViewById(R.id.back_text);
        back_text.setText(LanguageUtil.getText(this, "return_back"));

        sanfor_tel = (TextView) findViewById(R.id.sanfor_tel);
        sanfor_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial screen is opened only when some installed app can handle the intent, so
                // a device without a dialer does nothing on tap.
                Uri uri = Uri.parse("tel:" + sanfor_tel.getText().toString().trim());
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                if (ActivityUtil.isExistIntentCanResponse(it, VPNLoginActivity.this)) {
                    startActivity(it);
                }
            }
        });
        sanfor_url = (TextView) findViewById(R.id.sanfor_url);
        sanfor_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure opening the link, such as no app for the URI, is only printed, so a
                // bad link text cannot crash the screen.
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri urls = Uri.parse(sanfor_url.getText().toString().trim());
                    intent.setData(urls);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sanfor_version = (TextView) findViewById(R.id.sanfor_version);
        sanfor_version.setText(LanguageUtil.getText(this, "garsadex") + LanguageUtil.getText(this, "version_") + " 7.6.3.96386");
        layout_vpn_login = (LinearLayout) findViewById(R.id.layout_vpn_login);
        layout_vpn_logout = (LinearLayout) findViewById(R.id.layout_vpn_logout);

        vpn_ip = (EditText) findViewById(R.id.vpn_ip);
        // Each field is prefilled from preferences only when a non-empty value was saved by an
        // earlier successful login.
        if (StringUtil.isNotEmpty(WeaverApplication.mPref.getString("vpnIP", ""))) {
            vpn_ip.setText(WeaverApplication.mPref.getString("vpnIP", ""));
        }
        vpn_name = (EditText) findViewById(R.id.vpn_name);
        if (StringUtil.isNotEmpty(WeaverApplication.mPref.getString("vpnusername", ""))) {
            vpn_name.setText(WeaverApplication.mPref.getString("vpnusername", ""));
        }
        vpn_password = (EditText) findViewById(R.id.vpn_password);
        if (StringUtil.isNotEmpty(WeaverApplication.mPref.getString("vpnpassword", ""))) {
            // When isvpnpassenc is true, the stored password was written by getEncString in
            // afterVPNSuccess, so it is passed back through getDesString. If decoding throws, the
            // field stays empty; without the flag the stored text is shown as is.
            if (WeaverApplication.mPref.getBoolean("isvpnpassenc", false)) {
                try {
                    vpn_password.setText(ActivityUtil.getDesString(WeaverApplication.mPref.getString(
                            "vpnpassword", "")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                vpn_password.setText(WeaverApplication.mPref.getString("vpnpassword",
                        ""));
            }
        }
        vpn_login = (Button) findViewById(R.id.vpn_login);
        vpn_login.setText(LanguageUtil.getText(this, "sure"));
        logined_vpnname = (TextView) findViewById(R.id.logined_vpnname);
        vpn_logout = (Button) findViewById(R.id.vpn_logout);

        ll_title = (RelativeLayout) findViewById(R.id.divider_vpn);

        int colorInt = Color.parseColor("#017afd");
        ll_title.setBackgroundColor(colorInt);

        // The saved vpnstatus flag picks the panel: logged in shows the logout panel with the
        // saved user name, otherwise the login form.
        if (WeaverApplication.mPref.getBoolean("vpnstatus", false)) {
            layout_vpn_login.setVisibility(View.GONE);
            layout_vpn_logout.setVisibility(View.VISIBLE);
            logined_vpnname.setText(WeaverApplication.mPref.getString("vpnusername", ""));
        } else {
            layout_vpn_login.setVisibility(View.VISIBLE);
            layout_vpn_logout.setVisibility(View.GONE);
        }
        setStatusBarColorBg(colorInt);
        // Wires the remaining clicks; back_layout is set again there, which just replaces the same
        // listener.
        initViewAction();

        //清除sxf-vpn密码
        img_clear_psw = (ImageView) findViewById(R.id.img_clear_psw);
        // Draws the checkbox icon from the saved clear-password choice before the user can toggle
        // it.
        updateClearPswView();
        img_clear_psw.setOnClickListener(this);
        ((TextView) findViewById(R.id.tev_clear_psw)).setText(LanguageUtil
                .getText(this, "clear_vpn_psw"));
    }

    private void initViewAction() {
        vpn_logout.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        vpn_login.setOnClickListener(this);
        modifyVpnPassWord.setOnClickListener(this);
    }

    /**
     * 控件点击事件处理
     *
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            finish();
        } else if (v.getId() == R.id.modify_vpn_password) {
            Intent intent = new Intent();
            intent.putExtra("isModifyVpnPass", true);
            intent.setClass(this, ModifyPasswordActivity.class);
            // Request 2345 is matched in onActivityResult, where result 23456 logs out and resets
            // the form.
            startActivityForResult(intent, 2345);
        } else if (v.getId() == R.id.vpn_login) {
            {

                // The checks run in order (address, user name, password) and stop at the first
                // empty field with its own toast.
                vpnIP = vpn_ip.getText().toString().trim();
                vpnusername = vpn_name.getText().toString().trim();
                vpnpassword = vpn_password.getText().toString().trim();

                if (StringUtil.isEmpty(vpnIP)) {
                    DisplayToast(getString(R.string.please_input_vpn_serverAdd));
                    return;
                }
                if (StringUtil.isEmpty(vpnusername)) {
                    DisplayToast(getString(R.string.please_input_vpn_username));
                    return;
                }
                if (StringUtil.isEmpty(vpnpassword)) {
                    DisplayToast(getString(R.string.please_input_vpn_password));
                    return;
                }
                dialog = ActivityUtil.createLoadingDialog(VPNLoginActivity.this,
                        getString(R.string.vpn_login_loading));

                // The loading dialog is shown and the login started only after the address has
                // become a valid https URL.
                if (!getValueFromView()) {
                    return;
                }

                dialog.show();
                startVPNInitAndLogin();
            }
        } else if (v.getId() == R.id.vpn_logout) {
            try {
                // A manager error on logout is only printed; the panels, preferences and password
                // field are reset regardless.
                mSFManager.vpnLogout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            layout_vpn_login.setVisibility(View.VISIBLE);
            layout_vpn_logout.setVisibility(View.GONE);
            // clearSxfVpn empties the saved password when the clear flag is on, and the next lines
            // empty the visible field under the same flag so both stay in step.
            clearSxfVpn();
            if (getClearSxfVpvPsw()) {
                vpn_password.setText("");
            }
            DisplayToast(getString(R.string.logout_success));
        } else if (v.getId() == R.id.img_clear_psw) {
            // Flips the saved clear-password choice and redraws the icon to match.
            setClearSxfVpnPsw(!getClearSxfVpvPsw());
            updateClearPswView();
        }
    }

    /*深信服 图形验证码*/
    @Override
    public void onShowRandCode(final Drawable randCode) {
        // Called after reacquireRandCode; mRandCodeView is the image inflated in the picture-code
        // branch of onLoginProcess.
        mRandCodeView.setImageDrawable(randCode);
    }

    /**
     * Checked icon when passwords are to be cleared on logout, unchecked otherwise.
     */
    private void updateClearPswView() {
        if (getClearSxfVpvPsw()) {
            img_clear_psw.setImageResource(R.drawable.chat_item_select_on);
        } else {
            img_clear_psw.setImageResource(R.drawable.chat_item_select_off);
        }
    }

    /**
     * 初始化VPN并登录 同步执行此方法，通过getApplication()调用VPN
     */
    private void startVPNInitAndLogin() {
        //若Activity已经销毁，则不继续往下执行
        if (isFinishing()) return;
        // The status listener is registered before the login starts, so status changes raised
        // during the login reach the panels. Any exception closes the loading dialog without a
        // message.
        try {
            //注册
            addStatusChangedListener();
            //启动VPN
            mSFManager.startPasswordAuthLogin(getApplication(), this, IConstants.VPNMode.L3VPN, VpnIpUrl, vpnusername, vpnpassword);
        } catch (Exception e) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 校验VPN地址并生成连接URL，地址无效时提示并返回false
     */

    private boolean getValueFromView() {

        try {
            if (!vpnIP.startsWith("https://")) {

                if (vpnIP.indexOf("//") != -1) {

                    Toast.makeText(this,
                            getResources().getString(R.string.the_address_is_wrong),
                            Toast.LENGTH_SHORT).show();
                    return false;

                }

                vpnIP = "https://" + vpnIP;

            }

            // A malformed URL throws here and is reported with the same wrong-address toast and a
            // false result.
            VpnIpUrl = new URL(vpnIP);

        } catch (Exception e) {

            Toast.makeText(this,
                    getResources().getString(R.string.the_address_is_wrong),
                    Toast.LENGTH_SHORT).show();

            return false;

        }

        return true;
    }

    /*注册状态更新回调接口，注册之后，状态的跟新将会回调callback方法*/
    private void addStatusChangedListener() throws SFException {
        // Makes registration idempotent across repeated login clicks, so one listener serves the
        // whole life of the activity.
        if (mStatusChangedListener != null) {
            return;
        }
        OnStatusChangedListener listener = new OnStatusChangedListener() {
            @Override
            public void onStatusCallback(VPNStatus vpnStatus, StatusChangedReason reason) {
                // Only VPNONLINE counts as logged in; every other status marks vpnstatus false and
                // brings back the login form.
                if (vpnStatus == VPNStatus.VPNONLINE) {
                    WeaverApplication.mPref.edit().putBoolean("vpnstatus", true).commit();
                    VPNLoginActivity.this.layout_vpn_login.setVisibility(View.GONE);
                    VPNLoginActivity.this.layout_vpn_logout.setVisibility(View.VISIBLE);
                    VPNLoginActivity.this.logined_vpnname.setText(
                            WeaverApplication.mPref.getString(
                                    "vpnusername", ""));
                } else {
                    WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
                    VPNLoginActivity.this.layout_vpn_login.setVisibility(View.VISIBLE);
                    VPNLoginActivity.this.layout_vpn_logout.setVisibility(View.GONE);

                }
            }
        };
        mSFManager.addStatusChangedListener(listener);
        mStatusChangedListener = listener;
    }

    /*登录失败*/
    @Override
    public void onLoginFailed(ErrorCode errorCode, String s) {
        // Passes the server's message text to afterVPNFailed for display.
        afterVPNFailed(s);
    }

    /**
     * 登录过程需要验证回调
     *
     * @param authMethod（2-短信认证  22-图形认证  18-临时改密认证  20-首次登录改密认证）
     *                                        当前支持：短信认证，图形认证，首次登录和临时改密认证
     * @param message                         对应验证方式的认证信息内容，
     */
    @Override
    public void onLoginProcess(int authMethod, BaseMessage message) {
        // The loading dialog is closed first so the challenge UI is not hidden behind it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        // Picture-code challenge: the RandCodeListener is registered before the fetch so that
        // onShowRandCode can place the image, and tapping the image fetches a new one.
        if (authMethod == 22) {
            View ll = View.inflate(this, R.layout.dialog_graph_check, null);
            mRandCodeView = (ImageView) ll.findViewById(R.id.iv_graphCode);
            try {
                //设置获取验证码成功回调
                mSFManager.setRandCodeListener(this);
            } catch (SFException e) {
                Log.info(TAG, "SFException:%s", e);
            }
            //开始获取验证码
            mSFManager.reacquireRandCode();
            //验证码拉取失败后，主动重新拉取
            mRandCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSFManager.reacquireRandCode();
                }
            });
            GarsadexAuthDialog builder = new GarsadexAuthDialog(this);
            builder.createDialog(getResources().getString(R.string.please_enter_the_graphics_verification_code), ll);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    EditText et_graphCode = (EditText) ll.findViewById(R.id.et_graphCode);
                    String graphCodeStr = et_graphCode.getText().toString();
                    try {
                        // On an auth error, a toast is shown and the dialog closed without a
                        // spinner; on success a new loading dialog waits for the next login
                        // callback.
                        mSFManager.doRandCodeAuth(graphCodeStr);
                    } catch (SFException e) {
                        e.printStackTrace();
                        Toast.makeText(VPNLoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        closeDialog();
                        return;
                    }
                    closeDialog();

                    dialog = ActivityUtil.createLoadingDialog(VPNLoginActivity.this,
                            getString(R.string.vpn_login_loading));
                    dialog.show();

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeDialog();
                }
            });

            mDialog = builder.create();
            mDialog.show();
        } else if (authMethod == 18) {
            Intent intent = new Intent();
            intent.putExtra("isModifyVpnPassReNewPass", true);
            intent.putExtra("vpnErrorMsg", message instanceof ChangePswMessage ? ((ChangePswMessage) message).getPolicyMsg() : "");
            intent.setClass(VPNLoginActivity.this, ModifyPasswordActivity.class);
            startActivityForResult(intent, 2345);
        } else if (authMethod == 20) {
            Intent intent = new Intent();
            String vpnErrorMsg = message instanceof ChangePswMessage ? ((ChangePswMessage) message).getPolicyMsg() : "";
            intent.putExtra("isModifyVpnPassReNewPassWithOld", true);
            intent.putExtra("vpnErrorMsg", vpnErrorMsg);
            intent.setClass(VPNLoginActivity.this, ModifyPasswordActivity.class);
            startActivityForResult(intent, 2345);
        } else if (authMethod == 2) {
            String msg = LanguageUtil.getText(this, "sms_authentication");
            View ll = getLayoutInflater().inflate(R.layout.dialog_sms, null);
            TextView tv_tel = (TextView) ll.findViewById(R.id.tv_tel);
            final Button bt_getVerficationCode = (Button) ll.findViewById(R.id.bt_getVerficationCode);
            final EditText et_verficationCode = (EditText) ll.findViewById(R.id.et_verficationCode);
            et_verficationCode.setHint(LanguageUtil.getText(this, "verify_code"));
            String cellphone = ((SmsMessage) message).getPhoneNum();

            if (StringUtil.isEmpty(cellphone)) {
                tv_tel.setText("没有获取到手机号");
            } else {
                tv_tel.setText(LanguageUtil.getText(this, "cellphone_number") + cellphone);
            }
            SmsMessage smsMessage = ((SmsMessage) message);
            // The resend button starts locked for the server's countdown, so the user cannot
            // request a new code at once.
            smsCountDownTimer(bt_getVerficationCode, smsMessage.getCountDown());
            bt_getVerficationCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The resend call runs in the background; a failure yields null, and
                    // onPostExecute then locks the button for the 30-second default instead of the
                    // server value.
                    new AsyncTask<Void, Void, SmsMessage>() {
                        @Override
                        protected SmsMessage doInBackground(Void... voids) {
                            SmsMessage message = null;
                            try {
                                message = mSFManager.reacquireSmsCode();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return message;
                        }

                        @Override
                        protected void onPostExecute(SmsMessage reAcquireResult) {
                            if (reAcquireResult != null) {
                                smsCountDownTimer(bt_getVerficationCode, reAcquireResult.getCountDown());
                            } else {
                                smsCountDownTimer(bt_getVerficationCode, DEFAULT_SMS_COUNTDOWN);
                            }
                        }
                    }.execute();

                }
            });


            // This local dialog only builds the UI; the shown instance is kept in mDialog, and the
            // loading-dialog field is left untouched.
            GarsadexAuthDialog dialog = new GarsadexAuthDialog(this);
            dialog.createDialog(msg, ll);
            dialog.setPositiveButton(LanguageUtil.getText(this, "rc_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closes the SMS dialog before submitting, so an auth error appears only as a
                    // toast, and no loading dialog is shown while waiting.
                    closeDialog();
                    try {
                        mSFManager.doSMSAuth(et_verficationCode.getText().toString());
                    } catch (SFException e) {
                        e.printStackTrace();
                        Toast.makeText(VPNLoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.setNegativeButton(LanguageUtil.getText(this, "rc_cs_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    closeDialog();
                }
            });
            mDialog = dialog.create();
            mDialog.show();
        } else {
            // Any other method code is not handled and only gets a long toast.
            Toast.makeText(this, getResources().getString(R.string.does_not_support_this_authentication_method), Toast.LENGTH_LONG).show();
        }
    }

    /*登录成功*/
    @Override
    public void onLoginSuccess() {
        afterVPNSuccess();
    }

    /**
     * VPN登录成功后保存登录信息并关闭界面
     */
    public void afterVPNSuccess() {
        // Saves the session: top-VPN flag off, VPN in use, and the https-prefixed address and user
        // name for the next prefill.
        WeaverApplication.mPref.edit().putBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false).commit();
        WeaverApplication.mPref.edit().putBoolean("isusevpn", true).commit();

        WeaverApplication.mPref.edit().putString("vpnIP", vpnIP)
                .commit();
        WeaverApplication.mPref.edit().putString(
                "vpnusername", vpnusername).commit();
        // When the password was changed automatically, the flag is reset and the stored password
        // is left as it is. Otherwise the typed password is saved through getEncString, and
        // isvpnpassenc tells initView to decode it.
        if (WeaverApplication.mPref.getBoolean("isAutoModifyVpnPass", false)) {//是自动更新vpn密码的，需要清除表示
            WeaverApplication.mPref.edit().putBoolean("isAutoModifyVpnPass", false).commit();
        } else {
            WeaverApplication.mPref.edit().putString("vpnpassword", ActivityUtil
                    .getEncString(vpnpassword)).commit();
            WeaverApplication.mPref.edit().putBoolean("isvpnpassenc", true).commit();
        }

        WeaverApplication.mPref.edit().putBoolean("vpnstatus", true).commit();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The screen closes only after every preference is committed and the loading dialog is
        // gone.
        finish();
    }

    public void afterVPNFailed(String errorMsg) {
        // The login form stays open for a retry; only the status flag, the toast and the loading
        // dialog change.
        WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();//实际提示
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request 1 is forwarded to the manager; request 2345 with result 23456 repeats the
        // logout-button reset.
        if (requestCode == 1) {
            mSFManager.onActivityResult(requestCode, resultCode);
        } else if (requestCode == 2345) {
            if (resultCode == 23456) {
                mSFManager.vpnLogout();
                layout_vpn_login.setVisibility(View.VISIBLE);
                layout_vpn_logout.setVisibility(View.GONE);
                if (getClearSxfVpvPsw()) {
                    vpn_password.setText("");
                }
                clearSxfVpn();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 清楚sxf-vpn状态
     *
     * @Title: clearSxfVpn
     */
    public static void clearSxfVpn() {
        // Uses apply, so the writes finish in the background; the saved password is only blanked
        // when the clear-on-logout choice is on.
        WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).apply();
        WeaverApplication.mPref.edit().putBoolean("isusevpn", false).apply();
        if (getClearSxfVpvPsw()) {
            WeaverApplication.mPref.edit().putString("vpnpassword", "").apply();
        }
    }

    /**
     * 设置退出sxf-vpn是否清楚密码
     *
     * @param clearVpnPsw 是否清除密码
     * @Title: setClearSxfVpnPsw
     */
    public static void setClearSxfVpnPsw(boolean clearVpnPsw) {
        // Stored under logoutClearSxfPsw and read back by getClearSxfVpvPsw.
        WeaverApplication.mPref.edit().putBoolean("logoutClearSxfPsw", clearVpnPsw).apply();
    }

    /**
     * 退出sxf-vpn是否清楚密码
     *
     * @return boolean 返回类型
     * @Title: getClearSxfVpvPsw
     */
    public static boolean getClearSxfVpvPsw() {
        // Defaults to false, so passwords are kept on logout until the user turns the option on.
        return WeaverApplication.mPref.getBoolean("logoutClearSxfPsw",
                false);
    }

    private void closeDialog() {
        // The null and showing check makes repeated calls from different buttons harmless.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 短信验证码重发按钮倒计时，countDown小于0时使用默认值
     */
    private void smsCountDownTimer(final Button button, int countDown) {
        //倒计时
        mSmsRefreshTime = countDown;
        // A negative countdown falls back to 30 seconds; zero gives a timer that finishes at once
        // and leaves the button clickable.
        if (mSmsRefreshTime < 0) {
            mSmsRefreshTime = DEFAULT_SMS_COUNTDOWN;
        }
        // For example, countDown 60 gives a 60000 ms timer that ticks every 1000 ms. The label
        // shows roughly 60 down to 1 seconds by whole-second division, with the button grey and
        // not clickable.
        CountDownTimer smsCountDownTimer = new CountDownTimer(mSmsRefreshTime * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                button.setText(millisUntilFinished / 1000 + " " + LanguageUtil.getText(VPNLoginActivity.this, "second") + " " + LanguageUtil.getText(
                        VPNLoginActivity.this, "resend"));
                button.setTextColor(Color.parseColor("#708090"));
                button.setClickable(false);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is reset to the plain resend label in black
                // and made clickable again.
                button.setText(LanguageUtil.getText(VPNLoginActivity.this, "resend"));
                button.setTextColor(Color.parseColor("#000000"));
                button.setClickable(true);
            }
        };
        smsCountDownTimer.start();
    }
}
