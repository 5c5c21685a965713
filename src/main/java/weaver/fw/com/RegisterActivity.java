/*
 * Collects a mobile number, a texted code and a new password, and sends them to the server address
 * the starter passed in. sendCode asks the server to text a code to the number. submit checks the
 * fields locally and hands them to post, which sends them to the register or reset path that type
 * picks. Both requests run through the async task helper and treat any errcode other than "0" as a
 * failure shown as a toast. Only a successful post closes the screen.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Registers a new account with a mobile number (type 0), or sets a new password for a forgotten
 * one (type 1): the server sends a code to the number, the code and the new password are sent back.
 */
public class RegisterActivity extends BaseActivity {
    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_RETRIEVE = 1;
    private int type;
    private EditText etMobile;
    private EditText etCode;
    private EditText etPassword;
    private EditText etPasswordAgain;

    /**
     * Any type other than TYPE_REGISTER opens the reset flow, since onCreate and submit test only
     * for TYPE_REGISTER. server is the base address that both requests append their paths to.
     */
    public static void enter(Context context, int type, String server) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("server", server);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // A missing extra falls back to registration; the title chosen below and the path chosen
        // in submit both follow this value.
        type = getIntent().getIntExtra("type", TYPE_REGISTER);
        server = getIntent().getStringExtra("server");
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this,
                type == TYPE_REGISTER ? "new_registration" : "forget_password"));
        etMobile = (EditText) findViewById(R.id.et_register_mobile);
        etCode = (EditText) findViewById(R.id.et_register_code);
        etPassword = (EditText) findViewById(R.id.et_register_password);
        etPasswordAgain = (EditText) findViewById(R.id.et_register_password_again);
        etMobile.setHint(LanguageUtil.getText(this, "cellphone_number"));
        etCode.setHint(LanguageUtil.getText(this, "verify_code"));
        etPassword.setHint(LanguageUtil.getText(this, "please_input_password"));
        etPasswordAgain.setHint(LanguageUtil.getText(this, "please_input_password_again"));
        Button getCode = (Button) findViewById(R.id.btn_register_get_code);
        getCode.setText(LanguageUtil.getText(this, "get_verification_code"));
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        Button submit = (Button) findViewById(R.id.btn_register_submit);
        submit.setText(LanguageUtil.getText(this, "sure"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void sendCode() {
        // Trimmed, so a number of only spaces counts as empty; that shows the number hint as a
        // toast and sends nothing.
        final String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            DisplayToast(LanguageUtil.getText(this, "cellphone_number"));
            return;
        }
        // The code goes out through the server's own send-code address, the one the phone login uses.
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "processing"), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Uri.encode escapes the number for the query string, so "+1 555" goes out as
                // "%2B1%20555" rather than having its plus read as a space.
                JSONObject json = OkHttpHelper.getInstance(RegisterActivity.this).getAndGetJson(server + "/passport/sendcode?phone=" + Uri.encode(mobile));
                String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                // Any errcode but the string "0" becomes an exception carrying "errmsg:errcode",
                // which the third callback shows as a toast; only returning true reaches the
                // success callback.
                if (!"0".equals(errcode)) {
                    throw new ServerMessageException(ActivityUtil.getDataFromJson(json, "errmsg") + ":" + errcode);
                }
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                // The screen stays open so the user can type the code that was sent.
                DisplayToast(LanguageUtil.getText(RegisterActivity.this, "code_sent"));
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(RegisterActivity.this, e);
            }
        }, false, true);
    }

    private void submit() {
        String mobile = etMobile.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // Unlike the number and the code, the password is not trimmed, so leading or trailing
        // spaces are part of it and must match in the confirmation.
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            DisplayToast(LanguageUtil.getText(this, "content_is_empty"));
            return;
        }
        // Compares the raw texts of both fields, and only once all three required fields are
        // filled.
        if (!password.equals(etPasswordAgain.getText().toString())) {
            DisplayToast(LanguageUtil.getText(this, "password_not_same"));
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("sms_code", code);
        params.put("password", password);
        // The same client type value that ServerActivity sends when it reads the server's
        // settings.
        params.put("em_client_type", "3");
        // Both flows send the same four fields and differ only in the path; the success text is
        // passed on so that post can show it.
        post(type == TYPE_REGISTER ? "/passport/register" : "/passport/resetpassword", params,
                LanguageUtil.getText(this, "operation_success"));
    }

    /**
     * Sends params as a JSON body to server plus path, with the same errcode rule as sendCode.
     * Only success closes the screen, so a failed attempt leaves the typed fields in place for
     * another try.
     */
    private void post(final String path, final Map<String, Object> params, final String doneText) {
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "processing"), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject json = OkHttpHelper.getInstance(RegisterActivity.this).postJsonAndGetJson(server + path, params);
                String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                if (!"0".equals(errcode)) {
                    throw new ServerMessageException(ActivityUtil.getDataFromJson(json, "errmsg") + ":" + errcode);
                }
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                DisplayToast(doneText);
                finish();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(RegisterActivity.this, e);
            }
        }, false, true);
    }
}
