/*
 * Shows the VPN login form, prefilled with the gateway address and account kept in mPref, and
 * drives the login through TopVPNHelper. A tap on the login button, or autoLogin at start, runs
 * login(), which checks the fields, has the helper write the configuration, and then starts the
 * VPN and logs in. The helper answers through the finish listener: whether a picture code is
 * needed (which shows or hides its field and image), the code's picture, and success, which ends
 * the screen with RESULT_OK. Results from the VPN service arrive in onAcceptExecResultListener and
 * are handed to the helper.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.topsec.sslvpn.IVPNHelper;
import com.topsec.sslvpn.OnAcceptResultListener;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.weaverlibrary.R;

/**
 * Logs in to the Topsec SSL VPN (gateway address, account, password and, where the gateway asks,
 * a picture code); the program's server is reached through it afterwards.
 */
public class TopVPNLoginActivity extends BaseActivity implements OnAcceptResultListener {

    /** The keys under which the Topsec VPN's state and login are kept. */
    public enum TopVPNInfo {
        /**
         * Each constant maps to the mPref key string that getValue returns; these keys are also
         * read in VpnSettingActivity, so changing a string leaves values already stored under the
         * old key unread.
         */
        IS_TOP_VPN("isTopVPN"),
        VPN_STATUS("topVPNStatus"),
        VPN_IP("topVPNIP"),
        VPN_USER_NAME("topVPNUserName"),
        VPN_PSW("topVPNPassword");

        private final String value;

        TopVPNInfo(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private TopVPNHelper helper;
    private IVPNHelper topVPNService;
    private EditText etIp;
    private EditText etName;
    private EditText etPassword;
    private EditText etCaptcha;
    private ImageView ivCaptcha;

    /** Opens the VPN login; with autoLogin, logs in at once with the VPN login kept from before. */
    public static void startActivity(Context context, boolean autoLogin) {
        Intent intent = new Intent(context, TopVPNLoginActivity.class);
        intent.putExtra("autoLogin", autoLogin);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK because there is no task to join.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_vpn_login);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "vpn_top"));
        etIp = (EditText) findViewById(R.id.et_vpn_ip);
        etName = (EditText) findViewById(R.id.et_vpn_username);
        etPassword = (EditText) findViewById(R.id.et_vpn_password);
        etCaptcha = (EditText) findViewById(R.id.et_vpn_captcha);
        ivCaptcha = (ImageView) findViewById(R.id.iv_vpn_captcha);
        etIp.setHint(LanguageUtil.getText(this, "please_input_vpn_serverAdd"));
        etName.setHint(LanguageUtil.getText(this, "please_input_vpn_username"));
        etPassword.setHint(LanguageUtil.getText(this, "please_input_vpn_password"));
        // Only the address and account are prefilled; the password field stays empty unless
        // autoLogin loads the kept one below.
        etIp.setText(WeaverApplication.mPref.getString(TopVPNInfo.VPN_IP.getValue(), ""));
        etName.setText(WeaverApplication.mPref.getString(TopVPNInfo.VPN_USER_NAME.getValue(), ""));
        // Both picture-code views start hidden and appear only once the helper reports through
        // isHasCaptcha that a code is wanted.
        etCaptcha.setVisibility(View.GONE);
        ivCaptcha.setVisibility(View.GONE);

        helper = new TopVPNHelper();
        topVPNService = helper.getInstance(this);
        // getInstance may give null, so the result listener is registered only when a service
        // object exists.
        if (topVPNService != null) {
            topVPNService.setOnAcceptResultListener(this);
        }
        helper.setLoginlayout((LinearLayout) findViewById(R.id.ll_vpn_login));
        helper.setOnFinishListener(new TopVPNHelper.SimpleOnFinishListener() {
            @Override
            public void LoginSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void isHasCaptcha(boolean hasCaptcha) {
                etCaptcha.setVisibility(hasCaptcha ? View.VISIBLE : View.GONE);
                ivCaptcha.setVisibility(hasCaptcha ? View.VISIBLE : View.GONE);
            }

            @Override
            public void requestCaptchaSuccess(Bitmap bmp) {
                ivCaptcha.setImageBitmap(bmp);
            }
        });
        // A tap on the picture asks the helper for a new code; the new image arrives through
        // requestCaptchaSuccess.
        ivCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.requestCaptcha();
            }
        });
        Button login = (Button) findViewById(R.id.btn_vpn_login);
        login.setText(LanguageUtil.getText(this, "login"));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Auto login runs only after the finish listener is set, so a success or a picture-code
        // prompt from the helper has somewhere to go.
        if (getIntent().getBooleanExtra("autoLogin", false)) {
            etPassword.setText(WeaverApplication.mPref.getString(TopVPNInfo.VPN_PSW.getValue(), ""));
            login();
        }
    }

    private void login() {
        String ip = etIp.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String password = etPassword.getText().toString();
        // The address is not checked here. An empty name is reported first, so with both fields
        // empty the toast asks for the username.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            DisplayToast(LanguageUtil.getText(this, TextUtils.isEmpty(name) ? "please_input_vpn_username" : "please_input_vpn_password"));
            return;
        }
        try {
            // When doConfigurationVPN returns false, login stops without a message from this
            // method. The picture code is read at the moment of the call; it is "" when the field
            // was never filled.
            if (helper.doConfigurationVPN(ip, name, password, false)) {
                helper.initVPNAndLogin(name, password, getCaptcha());
            }
        } catch (Exception e) {
            e.printStackTrace();
            DisplayToast(LanguageUtil.getText(this, "vpn_login_failure"));
        }
    }

    /** The picture code the user typed; "" where none is asked. */
    public String getCaptcha() {
        return etCaptcha == null ? "" : etCaptcha.getText().toString().trim();
    }

    /**
     * Forwards every result of the VPN service to the helper, which interprets the operation id
     * and the result code.
     */
    @Override
    public void onAcceptExecResultListener(int operationId, int result, Object notifyParam, Object extraInfo) {
        helper.dealAcceptExecResult(operationId, result, notifyParam, extraInfo);
    }
}
