/*
 * The address field is filled from the intent or from the stored address. Both the OK button and
 * an auto-login start go through checkServer, which builds the full address with normalize before
 * any request. The settings request runs in the async task helper. readSettings runs inside it and
 * fills privacyInfo and isOpenMultiLanguage, which the success callback then reads, so it must
 * finish first. Success stores the address and config and either returns the address to the login
 * screen or starts that screen, then closes. Failure keeps the screen open with an error line.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

/**
 * The screen where the user enters the address of the program's server. The address is checked
 * by asking the server for its settings (passport/getsetting); when it answers, the address is
 * kept and the login screen opens (or, when the login screen asked, gets the address back). A
 * switch of account (shouldAutoLogin) checks the account's address at once, without the OK.
 */
public class ServerActivity extends BaseActivity {
    private EditText serverEdit;
    private TextView errorText;
    private boolean isFromLogin;
    private boolean isOpenMultiLanguage;
    /**
     * Starts as an empty object, so a server whose answer has no privacy_info still passes a
     * non-null PrivacyInfo on.
     */
    private PrivacyInfo privacyInfo = new PrivacyInfo();

    /** Opens the server screen under the screen that is started next. */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ServerActivity.class);
        // A context that is not an activity can start one only with FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        Intent intent = getIntent();
        // Decides, in checkServer, whether a checked address is returned as a result or opens
        // LoginActivity.
        isFromLogin = intent.getBooleanExtra("isFromLogin", false);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "server_setting"));
        serverEdit = (EditText) findViewById(R.id.server_edit);
        serverEdit.setHint(LanguageUtil.getText(this, "please_input_server_address"));
        errorText = (TextView) findViewById(R.id.tv_server_error);
        // The prefill takes the first non-empty value of this extra, the "server" extra and the
        // stored address.
        String prefill = intent.getStringExtra(WelcomeActivity.E6TOE7SERVER);
        if (TextUtils.isEmpty(prefill)) {
            prefill = intent.getStringExtra("server");
        }
        if (TextUtils.isEmpty(prefill)) {
            prefill = WeaverApplication.application.getServerAddressNoEmp();
        }
        if (!TextUtils.isEmpty(prefill)) {
            serverEdit.setText(prefill.endsWith("/emp") ? prefill.substring(0, prefill.length() - 4) : prefill);
        }
        Button ok = (Button) findViewById(R.id.btn_server_ok);
        ok.setText(LanguageUtil.getText(this, "sure"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkServer(serverEdit.getText().toString());
            }
        });
        // Checks the prefilled text at once, along the same path as pressing OK.
        if (intent.getBooleanExtra("shouldAutoLogin", false)) {
            checkServer(serverEdit.getText().toString());
        }
    }

    /** The address as the program uses it: with a scheme and the mobile service path "/emp". */
    static String normalize(String input) {
        String server = input == null ? "" : input.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        if (server.isEmpty()) {
            return "";
        }
        if (!server.startsWith("http://") && !server.startsWith("https://")) {
            server = "http://" + server;
        }
        if (!server.endsWith("/emp")) {
            server = server + "/emp";
        }
        return server;
    }

    private void checkServer(String input) {
        final String server = normalize(input);
        if (server.isEmpty()) {
            errorText.setText(LanguageUtil.getText(this, "please_input_server_address"));
            return;
        }
        // Clears an error left by an earlier attempt before the new request.
        errorText.setText("");
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "vertify_server"), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject json = OkHttpHelper.getInstance(ServerActivity.this)
                        .getAndGetJson(server + "/passport/getsetting?em_client_type=3");
                String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                if (!"0".equals(errcode)) {
                    throw new ServerMessageException(ActivityUtil.getDataFromJson(json, "errmsg") + ":" + errcode);
                }
                // Runs inside the task after the errcode test. An exception from reading the
                // settings therefore reaches the failure callback like a server error, and the
                // success callback sees the filled fields.
                readSettings(json);
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                WeaverApplication.application.setServerAddress(server);
                // Writes WeaverApplication.config, which readSettings has just updated, to the
                // file named "config".
                ObjectToFile.writeObject(ServerActivity.this, WeaverApplication.config, "config", null);
                Intent data = new Intent();
                data.putExtra("server", server);
                data.putExtra("name", getIntent().getStringExtra("name"));
                // Name and password from the incoming intent are passed on unchanged.
                data.putExtra("password", getIntent().getStringExtra("password"));
                data.putExtra("isOpenMultiLanguage", isOpenMultiLanguage);
                // Passed as a serialized extra; SettingAboutActivity reads PrivacyInfo back with
                // getSerializableExtra.
                data.putExtra("privacyInfo", privacyInfo);
                if (isFromLogin) {
                    setResult(RESULT_OK, data);
                } else {
                    data.setClass(ServerActivity.this, LoginActivity.class);
                    // The settings were just read, so the login screen is told not to ask for them
                    // again.
                    data.putExtra("shouldRequestServerSetting", false);
                    data.putExtra("isFromSwitchAccount", getIntent().getBooleanExtra("isFromSwitchAccount", false));
                    if (getIntent().hasExtra("share_form_brower")) {
                        data.putExtra("share_form_brower", getIntent().getBundleExtra("share_form_brower"));
                    }
                    startActivity(data);
                }
                // Closes in both branches, so a login screen that asked gets the address through
                // its result.
                finish();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // The error line stays until the next check clears it.
                errorText.setText(LanguageUtil.getText(ServerActivity.this, "server_unreachable"));
                ExceptionWorkAndToast.ExceptionToast(ServerActivity.this, e);
            }
        }, false, true);
    }

    /** Keeps what the server's settings say (as the login screen reads them), its privacy texts and languages. */
    private void readSettings(JSONObject json) {
        // LoginActivity's reader takes the same answer first; the rest of this method adds what
        // only this screen passes on.
        LoginActivity.readServerConfig(this, json);
        JSONObject privacy = ActivityUtil.getJSONFromJson(json, "privacy_info");
        // Without privacy_info, the fields keep whatever they already hold.
        if (privacy != null) {
            privacyInfo.enable_login = ActivityUtil.getDataFromJson(privacy, "enable_login");
            privacyInfo.login_txt = ActivityUtil.getDataFromJson(privacy, "login_txt");
            privacyInfo.login_link = ActivityUtil.getDataFromJson(privacy, "login_link");
            privacyInfo.login_color = ActivityUtil.getDataFromJson(privacy, "login_color");
            privacyInfo.login_check = ActivityUtil.getDataFromJson(privacy, "login_check");
            privacyInfo.login_default = ActivityUtil.getDataFromJson(privacy, "login_default");
            privacyInfo.login_tips = ActivityUtil.getDataFromJson(privacy, "login_tips");
            privacyInfo.enable_about = ActivityUtil.getDataFromJson(privacy, "enable_about");
            privacyInfo.about_txt = ActivityUtil.getDataFromJson(privacy, "about_txt");
            privacyInfo.about_link = ActivityUtil.getDataFromJson(privacy, "about_link");
        }
        JSONArray langlist = ActivityUtil.getArrDataFromJson(json, "langlist");
        // Multi-language is on only when langlist is a non-empty array; a missing or empty list
        // also turns it off in the app-wide config.
        isOpenMultiLanguage = langlist != null && langlist.length() > 0;
        WeaverApplication.config.enable_multiLanguage = isOpenMultiLanguage;
        // The whole answer is parsed again into SettingInfo and replaces the app-wide object.
        WeaverApplication.settingInfo = new Gson().fromJson(json.toString(), SettingInfo.class);
    }
}
