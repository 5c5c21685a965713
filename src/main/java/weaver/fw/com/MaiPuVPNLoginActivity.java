/*
 * Collects a VPN server address, user name and password, logs in through SPVPNClient, and records
 * the outcome in WeaverApplication.mPref so the next visit opens on the right panel. A login click
 * validates the input and shows a loading dialog; connectVpn then calls the SDK, whose callback
 * moves to startTunnel. When the system asks for VPN consent, the result comes back in
 * onActivityResult. Every path ends in afterVPNSuccess or afterVPNFailed, which close the shared
 * dialog and update the "maipuvpnstatus" flag.
 */
package weaver.fw.com;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.secure.sportal.sdk.SPVPNClient;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.widget.LeftArrowView;

import java.util.Properties;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MaiPuVPNLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tags the system VPN consent request so onActivityResult can tell its result apart from
     * others, such as the 2345 request.
     */
    private static final int REQUEST_NC_CODE = 1234;
    public String vpnIP;
    /**
     * Used when the address has no port; splitIP overwrites it only when a port is present, so a
     * value parsed on an earlier attempt in the same activity stays in use.
     */
    public String vpnPort = "443";
    public String vpnusername;
    public String vpnpassword;
    public String TAG = "VPNTAG";
    private EditText vpn_ip;
    private EditText vpn_name;
    private EditText vpn_password;
    private RelativeLayout ll_title;
    private Button vpn_logout;
    private Button vpn_login;
    /**
     * Shared by login and logout; closeWaitDialog dismisses it and sets it to null.
     */
    private Dialog dialog;
    private TextView logined_vpnname;
    private LinearLayout layout_vpn_login;
    private LinearLayout layout_vpn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_maipu_vpn_login);
        initView();
        if (getWindow() != null) {
            // Blocks screenshots only when the application config asks for it; otherwise the flag
            // is cleared explicitly.
            if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                //禁止截屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    private void initView() {
        //标题栏设置
        ((TextView) findViewById(R.id.vpn_title)).setText(LanguageUtil.getText(this, "vpn_login"));
        LeftArrowView leftArrowView = findViewById(R.id.back_image);
        leftArrowView.setColor("#ffffff");
        findViewById(R.id.back_layout).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_vpn_ip)).setText(LanguageUtil.getText(this, "vpn_ip"));
        ((TextView) findViewById(R.id.tv_vpn_name)).setText(LanguageUtil.getText(this, "vpn_name"));
        ((TextView) findViewById(R.id.tv_vpn_password)).setText(LanguageUtil.getText(this, "vpn_password"));

        ((TextView) findViewById(R.id.back_text)).setText(LanguageUtil.getText(this, "return_back"));
        layout_vpn_login = findViewById(R.id.layout_vpn_login);
        layout_vpn_logout = findViewById(R.id.layout_vpn_logout);

        vpn_ip = findViewById(R.id.vpn_ip);
        // Pre-fills the address from the last successful login, which afterVPNSuccess saved as
        // "host:port".
        if (StringUtil.isNotEmpty(WeaverApplication.mPref.getString("maipuvpnIP", ""))) {
            vpn_ip.setText(WeaverApplication.mPref.getString("maipuvpnIP", ""));
        }
        vpn_name = findViewById(R.id.vpn_name);
        if (StringUtil.isNotEmpty(WeaverApplication.mPref.getString("maipuvpnusername", ""))) {
            vpn_name.setText(WeaverApplication.mPref.getString("maipuvpnusername", ""));
        }
        vpn_password = findViewById(R.id.vpn_password);
        if (StringUtil.isNotEmpty(WeaverApplication.mPref.getString("maipuvpnpassword", ""))) {
            // The stored value is passed through ActivityUtil.getDesString before display,
            // matching the getEncString call used when saving; if that call throws, the field is
            // left empty.
            try {
                vpn_password.setText(ActivityUtil.getDesString(WeaverApplication.mPref.getString("maipuvpnpassword", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        vpn_login = findViewById(R.id.vpn_login);
        vpn_login.setText(LanguageUtil.getText(this, "sure"));
        logined_vpnname = findViewById(R.id.logined_vpnname);
        vpn_logout = findViewById(R.id.vpn_logout);
        ll_title = findViewById(R.id.divider_vpn);
        String titleColor = "#017afd";
        int color = Color.parseColor(titleColor);
        ll_title.setBackgroundColor(color);
        // The saved login status decides which panel is shown, the input form or the logged-in
        // name with a logout button.
        if (WeaverApplication.mPref.getBoolean("maipuvpnstatus", false)) {
            layout_vpn_login.setVisibility(View.GONE);
            layout_vpn_logout.setVisibility(View.VISIBLE);
            logined_vpnname.setText(WeaverApplication.mPref.getString("maipuvpnusername", ""));
        } else {
            layout_vpn_login.setVisibility(View.VISIBLE);
            layout_vpn_logout.setVisibility(View.GONE);
        }
        setStatusBarColorBg(color);
        initViewAction();
    }

    private void initViewAction() {

        vpn_logout.setOnClickListener(this);
        vpn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            finish();
        } else if (v.getId() == R.id.modify_vpn_password) {
            Intent intent = new Intent();
            intent.putExtra("isModifyVpnPassTcp", true);
            intent.setClass(this, ModifyPasswordActivity.class);
            startActivityForResult(intent, 2345);
        } else if (v.getId() == R.id.vpn_login) {
            // splitIP runs before the empty checks, so the empty-address check sees the host with
            // scheme and port already removed.
            vpnIP = vpn_ip.getText().toString().trim();
            splitIP();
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
            // The dialog stays open across the asynchronous SDK login and is closed by
            // afterVPNSuccess or afterVPNFailed.
            dialog = ActivityUtil.createLoadingDialog(this, getString(R.string.vpn_login_loading));
            dialog.show();
            connectVpn();
        } else if (v.getId() == R.id.vpn_logout) {
            dialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loging_out));
            dialog.show();
            // The dialog is dismissed as soon as logout returns. Both flags are then cleared so
            // this screen and other readers of "maipuisusevpn" see the VPN as off.
            SPVPNClient.logout();
            closeWaitDialog();
            layout_vpn_login.setVisibility(View.VISIBLE);
            layout_vpn_logout.setVisibility(View.GONE);
            WeaverApplication.mPref.edit().putBoolean("maipuisusevpn", false).commit();
            WeaverApplication.mPref.edit().putBoolean("maipuvpnstatus", false).commit();
        }
    }

    private void splitIP() {
        if (vpnIP.contains("http://")) {
            vpnIP = vpnIP.replace("http://", "");
        } else if (vpnIP.contains("https://")) {
            vpnIP = vpnIP.replace("https://", "");
        }
        if (vpnIP.contains(":")) {
            String[] str = vpnIP.split(":");
            vpnIP = str[0];
            if (str.length > 1) {
                vpnPort = str[1];
            }
        }
    }

    /**
     * Saves the address with its port, the user name, the password processed by getEncString, and
     * both status flags, then closes the screen. It runs on the main thread only when the SDK
     * callback does.
     */
    public void afterVPNSuccess() {
        WeaverApplication.mPref.edit().putBoolean("maipuisusevpn", true).commit();
        WeaverApplication.mPref.edit().putString("maipuvpnIP", vpnIP + ":" + vpnPort).commit();
        WeaverApplication.mPref.edit().putString("maipuvpnusername", vpnusername).commit();
        WeaverApplication.mPref.edit().putString("maipuvpnpassword", ActivityUtil.getEncString(vpnpassword)).commit();
        WeaverApplication.mPref.edit().putBoolean("maipuvpnstatus", true).commit();
        Toast.makeText(this, "VPN登录成功", Toast.LENGTH_SHORT).show();
        closeWaitDialog();
        finish();
    }

    /**
     * Marks the VPN as logged out and shows the message only if it is non-empty. onActivityResult
     * passes "" when consent is refused, so no toast appears in that case.
     */
    public void afterVPNFailed(String msg) {
        WeaverApplication.mPref.edit().putBoolean("maipuvpnstatus", false).commit();
        if (StringUtil.isNotEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
        closeWaitDialog();
    }

    /**
     * 关闭等待框
     */
    private void closeWaitDialog() {
        try {
            // The null and isShowing checks let this be called more than once, for example after
            // logout has already closed the dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 执行vpn登录操作
     */
    public void connectVpn() {
        // Builds the SDK connection settings from the fields that onClick and splitIP filled in;
        // "auth_server" is always sent as an empty string.
        Properties properties = new Properties();
        properties.setProperty("vpn_host", vpnIP);
        properties.setProperty("vpn_port", vpnPort);
        properties.setProperty("auth_server", "");
        properties.setProperty("auth_username", vpnusername);
        properties.setProperty("auth_password", vpnpassword);
        /**
         * vpn登录sdk方法
         * context -- 上下文环境
         * properties -- VPN的连接配置信息
         * callback -- VPN登陆状态的回调接口
         */
        SPVPNClient.login(this, properties, new SPVPNClient.OnVPNLoginCallback() {
            @Override
            public void onVPNLoginMessage(int errorCode, final String errorMsg) {
                // Code 0 moves on to tunnel setup and 256 reports a failure. Any other code is
                // ignored here, so the loading dialog stays open and the preferences are
                // unchanged.
                if (errorCode == 0) {
                    startTunnel();
                } else if (errorCode == 256) {//连接服务器失败,弹出错误信息
                    Log.e(TAG, "连接服务器失败 msgid is " + errorCode + ", msg is " + errorMsg);
                    afterVPNFailed(errorMsg);
                }
            }
        });
    }

    private void startTunnel() {
        // When the server needs a tunnel, VpnService.prepare returns null if consent was already
        // granted, or an Intent for the system consent screen if not.
        if (SPVPNClient.needsVPNTunnel()) {
            Intent intent = VpnService.prepare(this.getApplicationContext());
            if (intent != null) {
                Log.e(TAG, "用户未授权NC权限,启动失败");
                // Tunnel start and success handling are deferred to onActivityResult with
                // REQUEST_NC_CODE.
                startActivityForResult(intent, REQUEST_NC_CODE);
            } else {
                Log.d(TAG, "startVPNTunnel...");
                SPVPNClient.startVPNTunnel(this, false, 0);
                afterVPNSuccess();
            }
        } else {
            // When the server needs no tunnel, the login counts as successful without starting
            // one.
            afterVPNSuccess();
            Log.e(TAG, "服务器未配置NC业务!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_NC_CODE are handled. On consent the tunnel is started and the
        // login is saved; on refusal it is marked as failed.
        if (requestCode == REQUEST_NC_CODE) {
            Log.d(TAG, "result is " + resultCode);
            if (resultCode == RESULT_OK) {
                SPVPNClient.startVPNTunnel(this, false, 0);
                Log.d(TAG, "登录成功，建立NC网卡成功");
                afterVPNSuccess();
            } else {
                afterVPNFailed("");
            }
        }
    }
}
