/*
 * Changes a password in one of two modes, chosen by the "isModifyVpnPassTcp" intent extra: the app
 * account mode posts the old and new password to the server, and the other mode hands off to
 * WeaverUtil.initSanFor. onCreate reads the intent's menu, error message and mode flag, colours
 * the title bar, and wires the save button and a focus listener that warns about empty or wrong
 * fields. onClick checks the two new-password fields, then runs the update through EMobileTask. On
 * success it stores the new password in the shared WeaverApplication.config, writes that config to
 * file and closes. The listeners and onResume read views that onCreate looks up, so they rely on
 * onCreate having run first.
 */
package weaver.fw.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.widget.LeftArrowView;
import com.talrilia.imkit.widget.RightPointView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.ConcealManager;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class ModifyPasswordActivity extends BaseActivity implements OnClickListener {

    private TextView first_input, second_input, old_input;
    private Intent intent;
    /**
     * Shown above the form only when the mode flag is set and this message is non-null.
     */
    private String vpnErrorMsg;
    /**
     * True selects the WeaverUtil.initSanFor path in onClick and the fixed blue colour scheme in
     * onResume; it defaults to false when the extra is absent.
     */
    private boolean isModifyVpnPassTcp;
    private String errmsg;
    private RelativeLayout oldPass_layout;
    private Menu menu;
    private View head_layout;
    private RightPointView btn_rtc;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        intent = getIntent();
        // The menu extra may be missing; the colouring below is guarded so that a null menu leaves
        // the default header.
        menu = (Menu) intent.getSerializableExtra("menu");
        try {
            head_layout = findViewById(R.id.head_layout);
            if (menu != null) {
                head_layout.setBackgroundColor(menu.top_bgcolor);
                setStatusBarColorBg(menu.top_bgcolor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(this, "vpn_login"));
        try {
            // If menu is null or its colour string cannot be parsed by Color.parseColor, the
            // exception is caught and the title falls back to black.
            if (StringUtil.isEmpty(menu.top_txtcolor)) {
                tv_title.setTextColor(getResources().getColor(R.color.black));
            } else {
                tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            tv_title.setTextColor(Color.BLACK);
        }
        if (intent != null) {
            vpnErrorMsg = getIntent().getStringExtra("vpnErrorMsg");
            isModifyVpnPassTcp = getIntent().getBooleanExtra("isModifyVpnPassTcp", false);
        }
        oldPass_layout = (RelativeLayout) findViewById(R.id.oldPass_layout);
        TextView vpnerror_msg = (TextView) findViewById(R.id.vpnerror_msg);
        // Hiding the view with GONE means it takes no space when there is no message to show.
        if (isModifyVpnPassTcp && vpnErrorMsg != null) {
            vpnerror_msg.setVisibility(View.VISIBLE);
            vpnerror_msg.setText(vpnErrorMsg);
        } else {
            vpnerror_msg.setVisibility(View.GONE);
        }
        first_input = (TextView) findViewById(R.id.first_input);
        second_input = (TextView) findViewById(R.id.second_input);
        old_input = (TextView) findViewById(R.id.old_input);
        btn_rtc = (RightPointView) findViewById(R.id.btn_rtc);
        btn_rtc.setText(LanguageUtil.getText(ModifyPasswordActivity.this, "save"));
        // the title bar's words take the title's colour, so that they show on the menu's background
        btn_rtc.setTextColor(tv_title.getCurrentTextColor());
        ((TextView) findViewById(R.id.back_text)).setTextColor(tv_title.getCurrentTextColor());
        btn_rtc.setPointMode(false);
        btn_rtc.setVisibility(View.VISIBLE);
        btn_rtc.setOnClickListener(this);

        // Only warns with a toast and never blocks input; the save button repeats the new-password
        // checks on its own.
        first_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //输入焦点改变事件监听
                if (hasFocus) {
                    String oldPass = old_input.getText().toString();
                    if (StringUtil.isEmpty(oldPass)) {
                        ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this, "input_old_password"));
                        return;
                    }
                    // The stored password is compared only in the account mode; psStatue 1 marks
                    // it as encrypted, as onClick's success path stores it, so it is decrypted
                    // before the comparison.
                    if (!isModifyVpnPassTcp) {
                        // 判断旧密码是否匹配
                        String osPass = WeaverApplication.config.contacts.password;
                        if (WeaverApplication.config.contacts.psStatue == 1) {
                            osPass = ConcealManager.getInstance(ModifyPasswordActivity.this).decrypt(WeaverApplication.config.contacts.password, ConcealManager.getsdacssd());
                        }
                        // Only the typed value is trimmed, so a typed " abc " matches a stored
                        // "abc".
                        if (!oldPass.trim().equals(osPass)) {
                            ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this, "old_password_error"));
                        }
                    }
                } else {//new password
                    String firstInput = first_input.getText().toString();
                    if (StringUtil.isEmpty(firstInput)) {
                        ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this, "please_input_new_password"));
                    }
                }
            }
        });
        // The flag is cleared explicitly when the config is null or screenshots are allowed, so
        // any earlier FLAG_SECURE on this window is removed.
        if (this.getWindow() != null) {
            if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {//屏幕截屏
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener.
        if (v.getId() == R.id.btn_rtc) {
            try {
                final String oldpass = old_input.getText().toString();
                final String pass1 = first_input.getText().toString();
                String pass2 = second_input.getText().toString();
                // Checks run in order: empty new password, empty confirmation, then mismatch, and
                // the first failure stops with a toast; the old password is sent as typed and
                // judged by the server.
                if (StringUtil.isEmpty(pass1)) {
                    ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this, "please_input_new_password"));
                    return;
                }
                if (StringUtil.isEmpty(pass2)) {
                    ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this, "please_input_conifirm_password"));
                    return;
                }
                if (!pass1.equals(pass2)) {
                    ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this, "new_passwork_not_equals"));
                    return;
                }
                // In this mode no request is made here; the work is left to WeaverUtil.initSanFor.
                if (isModifyVpnPassTcp) {
                    WeaverUtil.initSanFor(ModifyPasswordActivity.this);
                } else {
                    // The Callable runs the request, its return goes to the first Callback and any
                    // exception it throws goes to the second.
                    EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "processing"), new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {

                            // server is not declared in this class, so it comes from BaseActivity.
                            String url = server +"/api/baseuser/updatepassword";
                            Map<String,Object> params = new HashMap<String,Object>();
                            params.put("old_pwd",oldpass);
                            params.put("new_pwd", pass1);
                            JSONObject jsonObject = OkHttpHelper.getInstance(ModifyPasswordActivity.this).postJsonAndGetJson(url,params);
                            String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                            // Any errcode other than the string "0" fails; for example errcode "3"
                            // with errmsg "bad" becomes the message "bad:3", while "105" gets its
                            // own fixed message.
                            if(!"0".equals(errcode)){
                                // This local shadows the errmsg field, which is left untouched.
                                String errmsg;
                                if("105".equals(errcode)){
                                    errmsg = "旧密码错误";
                                }else{
                                    errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") +":" + errcode;
                                }
                                // Throwing routes the message to the error callback, which shows
                                // it as a toast.
                                throw new ServerMessageException(errmsg);
                            }
                            return true;
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean) {
                            try {
                                ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this, "changed_success"));
                                // Only when the "shouldSavePassword" preference is true is the new
                                // password stored, encrypted and marked with psStatue 1, which the
                                // focus listener relies on to decrypt it later.
                                if (WeaverApplication.mPref.getBoolean("shouldSavePassword", false)) {
                                    String encryptPass = ConcealManager.getInstance(ModifyPasswordActivity.this).encrypt(pass1, ConcealManager.getsdacssd());
                                    WeaverApplication.config.contacts.password = encryptPass;
                                    WeaverApplication.config.contacts.psStatue = 1;
                                }
                                // The config is written even when the password was not stored, so
                                // the file matches the in-memory config.
                                ObjectToFile.writeObject(ModifyPasswordActivity.this, WeaverApplication.config, "config", null);
                                // Reached only if nothing above threw; on an exception the trace
                                // is printed and the screen stays open.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception o) {
                            ExceptionWorkAndToast.ExceptionToast(ModifyPasswordActivity.this, o);
                        }
                    }, false,true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate, so in this mode the fixed blue and white scheme
        // replaces the menu's colours each time the screen returns.
        if (isModifyVpnPassTcp) {
            head_layout.setBackgroundColor(Color.parseColor("#017afd"));
            tv_title.setTextColor(getResources().getColor(R.color.white));
            TextView back_text = (TextView) findViewById(R.id.back_text);
            back_text.setTextColor(getResources().getColor(R.color.white));
            LeftArrowView back_image = (LeftArrowView) findViewById(R.id.back_image);
            back_image.setColor("#ffffff");
            btn_rtc.setTextColor(getResources().getColor(R.color.white));
            setStatusBarColorBg(Color.parseColor("#017afd"));
        }
    }


}
