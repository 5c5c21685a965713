/*
 * Signs a user in. It restores the chosen server, saved account and password from preferences, and
 * may log in automatically. doLogin asks for permissions and then calls the login API on an IO
 * thread. On success, resolveLoginResult stores the session fields, sets up the IM client, logs in
 * to IM and closes the screen. The options menu switches the API server, and with it the IM hosts
 * used at the next login, or the IM language. The Retrofit host must be set before any login call,
 * and initImClient runs before imLogin.
 */
package com.zalmevel.teams.im.ettalk;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalmevel.teams.constant.IMLanguage;
import com.zalmevel.teams.domain.BeForceLogoutInfo;
import com.zalmevel.teams.im.ettalk.model.ServerEnum;
import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;
import com.zalmevel.teams.im.ettalk.network.api.result.LoginResult;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.LoginCallback;
import com.zalmevel.teams.imlib.common.IMUtils;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {
    public static final String EXTRA_AUTO_LOGIN = "EXTRA_AUTO_LOGIN";
    public static final String TAG = "LoginActivity";
    MaterialAutoCompleteTextView account;
    MaterialEditText password;
    CheckBox checkboxShowPwd;
    CheckBox checkboxAutoLogin;
    ProgressDialog mProgressDialog;
    private Toolbar toolbar;

    private RxPermissions rxPermissions;

    /**
     * Passes false for the auto-login extra, so onCreate only pre-fills the fields and logs the IM
     * client out instead of signing in again.
     */
    public static void switchAccount(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_AUTO_LOGIN, false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        account = findViewById(R.id.account);
        password = findViewById(R.id.password);
        checkboxShowPwd = findViewById(R.id.checkbox_show_pwd);
        checkboxShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchPwdShow();
            }
        });

        checkboxAutoLogin = findViewById(R.id.checkbox_auto_login);
        // The saved state is applied before the listener is attached, so this setChecked call does
        // not write the preference back.
        checkboxAutoLogin.setChecked(SharePreferenceUtils.isAutoLogin());
        checkboxAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferenceUtils.saveAutoLogin(isChecked);
            }
        });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rxPermissions = new RxPermissions(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("正在登陆");

        // The Retrofit host is restored here, before the auto-login below can call the login API.
        ServerEnum serverEnum = SharePreferenceUtils.getServerEnum();
        RetrofitHelper.setHOST(serverEnum.host);
        toolbar.setTitle(serverEnum.name());

        String loginAccount = SharePreferenceUtils.getLoginAccount();
        String loginPassword = SharePreferenceUtils.getLoginPassword();
        Set<String> loginAccounts = SharePreferenceUtils.getLoginAccounts();

        // Fields are pre-filled only when both an account and a password were saved. Otherwise
        // nothing is filled in, and there is neither an auto-login nor an IM logout.
        if (!TextUtils.isEmpty(loginAccount) && !TextUtils.isEmpty(loginPassword)) {
            account.setText(loginAccount);
            // Offers the previously successful accounts as a dropdown, sorted alphabetically.
            if (!loginAccounts.isEmpty()) {
                List<String> loginAccountList = new ArrayList<>(loginAccounts);
                Collections.sort(loginAccountList);
                account.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, loginAccountList));
            }
            account.setSelection(account.getText().length());
            password.setText(loginPassword);

            // Auto-login needs the checkbox on and the extra not set to false. A launch without
            // the extra defaults to true.
            if (checkboxAutoLogin.isChecked() && getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN, true)) {
                doLogin(null);
            } else {
                TalriLiaClient.getInstance().logoutIm();
            }
        }
    }

    public void doLogin(View view) {
        // Both permissions are requested together, and the single Boolean is the combined grant
        // result.
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            final String imei = DeviceUtils.getDeviceIMEI(getApplicationContext());
                            mProgressDialog.show();
                            // The request runs on the IO scheduler, and its result is delivered on
                            // the main thread so the dialog and views can be touched.
                            subscriptions.add(RetrofitHelper.getLoginApi()
                                    .doLogin(account.getText().toString(), password.getText().toString(), Build.MODEL, imei)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<LoginResult>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            mProgressDialog.dismiss();
                                            showMessage("登陆失败");
                                        }

                                        @Override
                                        public void onNext(LoginResult loginResult) {
                                            resolveLoginResult(loginResult);
                                        }
                                    }));
                        } else {
                            Toast.makeText(LoginActivity.this, "请开启对应权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Toggles between visible and masked password input to match the show-password checkbox.
     */
    void switchPwdShow() {
        password.setInputType(checkboxShowPwd.isChecked() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Moves the cursor back to the end after the input type changes, but only when there is
        // text to place it after.
        if (!TextUtils.isEmpty(password.getText())) {
            password.setSelection(password.getText().length());
        }
    }

    private void resolveLoginResult(LoginResult loginResult) {

        // The success flag arrives as a string. The literal is on the left, so a null flag counts
        // as failure and shows the server's message.
        if ("true".equals(loginResult.succeed)) {
            // The account is added to the saved set of past accounts, which feeds the dropdown in
            // onCreate.
            Set<String> loginAccounts = SharePreferenceUtils.getLoginAccounts();
            String accountString = account.getText().toString();
            SharePreferenceUtils.saveLoginAccount(accountString);
            // the name that the IM kit stamps on the messages this user sends
            SharedPreferencesUtil.saveLoginName(accountString);
            loginAccounts.add(accountString);
            SharePreferenceUtils.saveLoginAccounts(loginAccounts);
            SharePreferenceUtils.saveLoginPassword(password.getText().toString());
            SharePreferenceUtils.saveSessionId(loginResult.jsessionid);
            SharePreferenceUtils.saveLoginUserId(loginResult.uid);
            SharePreferenceUtils.saveTenantKey(loginResult.tenantkey);
            // The custom-consult mode is switched on only when the tenant key equals this one
            // value, and off for any other tenant.
            TalriLiaClient.needCustomConsult("t7akvdnf84".equals(loginResult.tenantkey));
            SharePreferenceUtils.saveImTicket(loginResult.imTicketStr);
            SharePreferenceUtils.saveImAppKey(loginResult.imAppKey);
            SharePreferenceUtils.saveGcid(loginResult.gcid);
            SharePreferenceUtils.saveCid(loginResult.cid);
            // The IM client is initialised with the returned app key, ticket and tenant before
            // imLogin uses the returned ids.
            initImClient(loginResult.imAppKey, loginResult.imTicketStr, loginResult.tenantkey, loginResult.jsessionid);
            imLogin(loginResult.gcid, loginResult.tenantkey, loginResult.cid, loginResult.uid);
            // Success is reported and the activity is finished straight after loginIm is called.
            // Errors from IM login arrive through its callback.
            mProgressDialog.dismiss();
            showMessage("登陆成功");
            startMainActivity();
        } else {
            mProgressDialog.dismiss();
            showMessage(loginResult.message);
        }
    }

    public void initImClient(String imAppKey, String imTicketStr, String tenantkey, String jsessionId) {
        // Besides the returned credentials, the client gets this device's id, and its HTTP,
        // download and socket hosts come from the currently saved server.
        TalriLiaClient.getInstance().initImClient(imAppKey, imTicketStr, tenantkey, DeviceUtils.getDeviceId(this));
        ServerEnum serverEnum = SharePreferenceUtils.getServerEnum();
        TalriLiaClient.getInstance().setHttpHost(serverEnum.imHost);
        TalriLiaClient.getInstance().initEteamsApi(serverEnum.noAuthDownloadHost, serverEnum.socketResourceHost);
    }

    public void imLogin(String gcid, String tenantkey, String cid, String uid) {
        TalriLiaClient.getInstance().loginIm(gcid, tenantkey, cid, uid, 1, new LoginCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onError(ErrorMsg ex) {
                // A null error object falls back to a generic text.
                showMessage(ex == null ? "error" : ex.getErrorMsg());
            }

            @Override
            public void onLoginWarning(BeForceLogoutInfo info) {
            }
        });
    }

    private void startMainActivity() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ip_switch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Server items fall through to the shared save step below. The language items return
        // early, and unknown ids return false.
        ServerEnum serverEnum = null;
        if (item.getItemId() == R.id.menu_test) {
            serverEnum = ServerEnum.test;
        } else if (item.getItemId() == R.id.menu_release) {
            serverEnum = ServerEnum.release;
        } else if (item.getItemId() == R.id.menu_beta) {
            serverEnum = ServerEnum.beta;
        } else if (item.getItemId() == R.id.menu_formal) {
            serverEnum = ServerEnum.formal;
        } else if(item.getItemId() == R.id.menu_cn){
            IMUtils.setCurrentLanguage(IMLanguage.zh_cn);
            return true;
        } else if(item.getItemId() == R.id.menu_en){
            IMUtils.setCurrentLanguage(IMLanguage.en_us);
            return true;
        } else if(item.getItemId() == R.id.menu_jp){
            IMUtils.setCurrentLanguage(IMLanguage.ja_jp);
            return true;
        } else {
            return false;
        }

        // Saves the choice, resets the saved system group resource, points Retrofit at the new
        // host and shows the server name in the toolbar.
        SharePreferenceUtils.saveServerEnum(serverEnum);
        SharedPreferencesUtil.saveSysGroupResource("");
        RetrofitHelper.setHOST(serverEnum.host);
        toolbar.setTitle(serverEnum.name());
        return super.onOptionsItemSelected(item);
    }
}
