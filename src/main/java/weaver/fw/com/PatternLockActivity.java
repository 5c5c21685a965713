/*
 * Security settings screen where the current user turns local unlock methods on and off: a gesture
 * pattern, face verification, two fingerprint flows and the QYS web-login authorisation, plus a
 * lock interval in minutes. Each method's state is a per-user preference flag, keyed by
 * ActivityUtil.getServerAndUserString() plus a name such as isOpenFace, isOpenFinger,
 * isOpenNewFinger or isOpenQYSAuth. Switch listeners either write these flags at once or start a
 * verifying child activity under a request code, and onActivityResult finishes the change. Turning
 * one method on mostly clears the others, through updateView, updateFingerView and closeQYS.
 * doBackCLick then decides from the stored flags whether the user may simply leave.
 */
package weaver.fw.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.jaldera.FingerPrintActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.view.SwitchButton;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

public class PatternLockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for CheckPatternViewActivity when the pattern switch is turned off; the pattern
     * is cleared only after that activity returns RESULT_OK.
     */
    public static final int CLOSE_CODE = 860;
    /**
     * Request code for confirming the current pattern before a new one is drawn; a RESULT_OK
     * result opens SetPatternActivity.
     */
    public static final int SET_CODE = 861;
    /**
     * Request code for FingerPrintActivity; its result carries the finger_status string that
     * onActivityResult branches on ("0" to "3").
     */
    public static final int FINGER_CODE = 862;
    /**
     * Request code for FingerLoginActivity, started when the system fingerprint switch is turned
     * off and no other method would stay enabled.
     */
    public static final int GINGER_LOGIN = 863;
    /**
     * Message.what value that the handler turns into checking the QYS switch again; the handler is
     * passed to ActivityUtil.openQYSPage.
     */
    public static final int OPEN_QYS_BUTTOn = 866;
    private LinearLayout lel_set_psw;
    private SwitchButton switchButton;
    private SwitchButton facswitch_button;

    /**
     * Last finger_status returned under FINGER_CODE. It starts at "0", so the first uncheck of
     * fingerprint_button goes through the guard that returns early when isOpenFinger is false.
     */
    private String finger_status = "0";
    /**
     * spe_status from the GINGER_LOGIN result; when it is "1" the success toast for turning on the
     * system fingerprint is suppressed.
     */
    private String spe_status;
    private RelativeLayout fingerprint_layout;
    private SwitchButton fingerprint_button;
    private RelativeLayout close;
    private RelativeLayout NFingerLayout;
    private SwitchButton NFingerBtn;
    /**
     * True once the server reports a face sample, or after enrolment under request 7246 succeeds.
     * It decides whether turning face on first needs enrolment and whether turning it off needs a
     * check.
     */
    private boolean face_hasset = false;
    private RelativeLayout rl_qys_rz;
    private SwitchButton switch_button_qys;

    /**
     * Read from the "isFromLoginActivity" intent extra; only doBackCLick uses it, to choose
     * between returning a result and the forced-security check.
     */
    boolean isFromLoginActivity;

    /**
     * 启动图案设置页面
     */
    public static void startActivity(Context activity) {
        // Plain start without a result, so the extra is absent and isFromLoginActivity stays false
        // for this route.
        activity.startActivity(new Intent(activity, PatternLockActivity.class));
    }

    /**
     * initView must run before initData, because initData checks facswitch_button and calls
     * updateView, which need the views and the lel_set_psw row that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        initView();
        initData();
        initMultiLanguage();
        // Logs the stored isOpenFinger flag for the current server and user.
        Log.e("tecent_soter", "patternLockac===" + WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false));
        // The face-library request runs in the background; the face row is made visible only in
        // the success callback, and any exception is ignored, which keeps it in its layout state.
        EMobileTask.doAsync(this, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // The face-library URL is the configured contacts server with "/api/face/library"
                // appended.
                String faceUrl = WeaverApplication.config.contacts.server + "/api/face/library";
                return OkHttpHelper.getInstance(PatternLockActivity.this).getAndGetJsonWithSingleHttpClient(faceUrl);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject json) {
                // Only an errcode of "0" counts as success. International builds return before
                // face_hasset is read, so they keep face_hasset false and the face row stays
                // unchanged.
                if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
                    if (ActivityUtil.isInternationApp(PatternLockActivity.this)) {
                        return;
                    }

                    // face_hasset becomes true only for the string "1"; any other or missing value
                    // leaves face enrolment required.
                    face_hasset = "1".equals(ActivityUtil.getDataFromJson(json, "face_hasset"));
                    findViewById(R.id.face_layout).setVisibility(View.VISIBLE);
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {

            }
        });
        // Read after the view setup, which is fine because no listener reads this field.
        isFromLoginActivity = getIntent().getBooleanExtra("isFromLoginActivity", false);
    }

    /**
     * Sets the title and the two pattern labels from LanguageUtil keys, so the texts follow the
     * app language rather than the layout strings.
     */
    private void initMultiLanguage() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(this, "security_settings"));
        ((TextView) findViewById(R.id.tev_set_picture)).setText(LanguageUtil.getText(this, "gesture_password"));
        ((TextView) findViewById(R.id.tev_set_psw)).setText(LanguageUtil.getText(this, "set_gesture"));
    }

    /**
     * Looks up every view, restores switch states from preferences and attaches the listeners.
     * Several switches are restored before their listener is set, so the restore itself starts no
     * verification.
     */
    private void initView() {
        setWaterView(false);
        rl_qys_rz = findViewById(R.id.rl_qys_rz);
        // The QYS row is shown only when the enAbleQYSAuthEncrpty config flag is set; otherwise
        // the row keeps its layout visibility.
        if (WeaverApplication.config.enAbleQYSAuthEncrpty) {
            rl_qys_rz.setVisibility(View.VISIBLE);
        }
        // Lock interval in minutes, defaulting to 5. A stored 0 shows the "No_time_interval" text;
        // for example 5 shows as "5 " followed by the localised word for minutes.
        long number = WeaverApplication.mPref.getLong(ActivityUtil.getServerAndUserString() + "Lock_Interval", 5);

        tv_numberpick2 = (TextView) findViewById(R.id.tv_numberpick2);
        ((TextView) findViewById(R.id.tv_number_desc)).setText(LanguageUtil.getText(this, "Lock_interval"));
        if ((int) number == 0) {
            tv_numberpick2.setText(LanguageUtil.getText(this, "No_time_interval"));
        } else {
            tv_numberpick2.setText((int) number + " " + LanguageUtil.getText(this, "minutes"));
        }

        close = (RelativeLayout) findViewById(R.id.iv_back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackCLick();
            }
        });

        // With app_gesture_default the rl_set_pwd row is hidden entirely.
        if (WeaverApplication.config != null && WeaverApplication.config.app_gesture_default) {
            findViewById(R.id.rl_set_pwd).setVisibility(View.GONE);
        }

        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        // When the switch is already on, the touch passes through so it can be turned off. When it
        // is off, the develop-tip dialog is shown unless one is already showing, and a non-null
        // dialog swallows the touch, so it cannot be turned on by touch. The same rule is repeated
        // for every switch, and they all share the single dialog field.
        switchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (switchButton.isChecked()) {
                    return false;
                }
                if (null == dialog || !dialog.isShowing()) {
                    dialog = WeaverUtil.showDevelopTipDialogInopen(PatternLockActivity.this);
                }
                if (null != dialog) {
                    return true;
                }
                return false;
            }
        });
        // Turning the pattern on with a saved pattern enables it at once through updateView(true),
        // which clears face, both fingerprints and QYS. Without a saved pattern the user is sent
        // to draw one. Turning it off first asks for the current pattern under CLOSE_CODE.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (isChecked) {
                    if (PatternLockUtils.hasPattern()) {//是否设置图案
                        PatternLockUtils.setPatternMode(true);
                        updateView(isChecked);
                    } else {
                        SetPatternActivity.startActivityForResult(PatternLockActivity.this);
                    }
                } else {
                    CheckPatternViewActivity.startPatternActivityForResult(PatternLockActivity.this, CLOSE_CODE);
                }
            }
        });
        facswitch_button = (SwitchButton) findViewById(R.id.facswitch_button);
        facswitch_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (facswitch_button.isChecked()) {
                    return false;
                }
                if (null == dialog || !dialog.isShowing()) {
                    dialog = WeaverUtil.showDevelopTipDialogInopen(PatternLockActivity.this);
                }
                if (null != dialog) {
                    return true;
                }
                return false;
            }
        });
        // Face switch: turning it on needs an enrolled face, requested under 7246 when face_hasset
        // is false. Turning it off with an enrolled face is verified under 3220 only when face
        // would be the last enabled method. Turning it off while not enrolled changes nothing.
        facswitch_button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (isChecked) {
                    if (!face_hasset) {
                        ActivityUtil.openConectionFaceVertify(PatternLockActivity.this, 7246, null, 0, 0);
                    } else {
                        // isOpenFace is written before updateFingerView runs. When
                        // fingerprint_button's listener runs on being unchecked, it therefore sees
                        // face on and only clears isOpenFinger instead of starting
                        // FingerPrintActivity.
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", true).commit();
                        PatternLockUtils.clearAllPattern();
                        updateView(false);
                        updateFingerView(isChecked);
                        closeQYS();
                    }
                } else if (face_hasset) {
                    // Face is the last method only if neither fingerprint switch, no saved pattern
                    // and not the QYS switch is on. Only then must the user pass a face check
                    // before isOpenFace is cleared, which the 3220 result does.
                    if (!fingerprint_button.isChecked() && !NFingerBtn.isChecked() && !PatternLockUtils.hasPattern() && !switch_button_qys.isChecked()) {
                        ActivityUtil.DisplayToast(PatternLockActivity.this, LanguageUtil.getText(PatternLockActivity.this, "face_vertify_please"));
                        ActivityUtil.openFaceVertify(PatternLockActivity.this, 3220, null, 0, 0);
                    } else {
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
                    }
                }
            }
        });

        lel_set_psw = (LinearLayout) findViewById(R.id.lel_set_psw);
        lel_set_psw.setOnClickListener(this);
        RelativeLayout fingerLayout = (RelativeLayout) findViewById(R.id.finger_layout_control);
        fingerprint_layout = findViewById(R.id.fingerprint_layout);
        fingerprint_button = (SwitchButton) findViewById(R.id.fingerprint_button);
        rl_number_pick = findViewById(R.id.rl_number_pick);

        // The fingerprint_layout_new row with NFingerBtn runs through the platform
        // FingerprintManager; fingerprint_layout with fingerprint_button runs through
        // FingerPrintActivity.
        NFingerLayout = findViewById(R.id.fingerprint_layout_new);//系统指纹
        NFingerBtn = findViewById(R.id.fingerprint_button_new);
        switch_button_qys = findViewById(R.id.switch_button_qys);
        // The QYS switch is restored here, before its listener is attached further down, so this
        // setChecked cannot clear the other flags.
        boolean isOpenQYSAuth = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", false);
        if (isOpenQYSAuth) {
            switch_button_qys.setChecked(true);
        } else {
            switch_button_qys.setChecked(false);
        }

        //指纹区域：腾讯指纹或系统指纹
        if (WeaverApplication.config.isShowFingerLayout) {
            fingerLayout.setVisibility(View.VISIBLE);
        } else {
            fingerLayout.setVisibility(View.GONE);
        }
        // The isUseTecentFingerPrint flag wins over isUseSystemFingerPrint, and only one
        // fingerprint row is shown. If neither flag is set, the whole finger area is hidden even
        // when isShowFingerLayout made it visible above.
        if (WeaverApplication.config.isUseTecentFingerPrint) {//腾讯指纹
            fingerprint_layout.setVisibility(View.VISIBLE);
            NFingerLayout.setVisibility(View.GONE);
        } else if (WeaverApplication.config.isUseSystemFingerPrint) {
            fingerprint_layout.setVisibility(View.GONE);
            NFingerLayout.setVisibility(View.VISIBLE);
        } else {
            fingerLayout.setVisibility(View.GONE);
        }

        // Restored before the listener is attached, so a stored true flag does not start
        // FingerPrintActivity again.
        boolean isOpenFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false);
        if (isOpenFinger) {
            fingerprint_button.setChecked(true);
        }

        fingerprint_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (fingerprint_button.isChecked()) {
                    return false;
                }
                if (null == dialog || !dialog.isShowing()) {
                    dialog = WeaverUtil.showDevelopTipDialogInopen(PatternLockActivity.this);
                }
                if (null != dialog) {
                    return true;
                }
                return false;
            }
        });
        // Turning on starts FingerPrintActivity under FINGER_CODE unless isOpenFinger is already
        // true. Turning off clears the flag directly when a pattern or face stays on, and
        // otherwise starts FingerPrintActivity with the extra argument "2".
        fingerprint_button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (isChecked) {
                    boolean isOpenFingerChecked = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false);
                    if (!isOpenFingerChecked) {
                        FingerPrintActivity.startFingerActivityForResult(PatternLockActivity.this, FINGER_CODE);
                    }
                } else {
                    // Guard for the "0"/"1" results, where onActivityResult unchecks the switch
                    // after a failed attempt. With isOpenFinger still false there is nothing to
                    // turn off, so the listener returns. For example, finger_status "1" with the
                    // flag false exits here.
                    if ("1".equals(finger_status) || "0".equals(finger_status)) {
                        boolean isOpen = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false);
                        if (!isOpen) {
                            return;
                        }
                    }
                    boolean isOpenFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false);
                    if (isOpenFinger) {
                        if (PatternLockUtils.isOpenPattern() || WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false)) {
                            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false).commit();
                        } else {
                            FingerPrintActivity.startFingerActivityForResult(PatternLockActivity.this, FINGER_CODE, "2");
                        }
                    }
                }
            }
        });

        // Tapping the interval row opens the picker, which writes Lock_Interval and updates
        // tv_numberpick2.
        rl_number_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePop();
            }
        });


        // Restored before the listener is attached, so this setChecked skips the hardware checks
        // below.
        boolean isOpenNewFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false);
        if (isOpenNewFinger) {
            NFingerBtn.setChecked(true);
        }
        NFingerBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (NFingerBtn.isChecked()) {
                    return false;
                }
                if (null == dialog || !dialog.isShowing()) {
                    dialog = WeaverUtil.showDevelopTipDialogInopen(PatternLockActivity.this);
                }
                if (null != dialog) {
                    return true;
                }
                return false;
            }
        });
        // All logic needs API 23 for FingerprintManager, so on older devices toggling this switch
        // writes nothing.
        NFingerBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (Build.VERSION.SDK_INT >= 23) {
                    FingerprintManager fingerprintManager = (FingerprintManager)
                            getSystemService(Context.FINGERPRINT_SERVICE);

                    //判断硬件是否支持指纹识别
                    if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                        // Without fingerprint hardware only a toast is shown; the flag is not
                        // written, so the switch position no longer matches the stored flag.
                        Toast.makeText(getBaseContext(), LanguageUtil.getText(PatternLockActivity.this, "support_finger_remind"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //判断是否录入指纹
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        boolean isOpenNewFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false);
                        if (isOpenNewFinger) {//已经授权开通
                            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
                            if (isChecked) {
                                NFingerBtn.setChecked(false);
                            }
                            return;
                        }
                        if (isChecked) {
                            NFingerBtn.setChecked(false);
                        }
                        Toast.makeText(getBaseContext(), LanguageUtil.getText(PatternLockActivity.this, "no_finger_sample"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Turning this on while the pattern is on sets the flag and removes the
                    // pattern, so the two are never both enabled.
                    if (switchButton.isChecked() && isChecked) {
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", true).commit();
                        PatternLockUtils.clearAllPattern();
                        updateView(false);
                    }
                    // Face and system fingerprint exclude each other: the new flag is set,
                    // isOpenFace is cleared and the face switch is unchecked. When face is on and
                    // this switch is turned off, no branch below runs and no flag changes.
                    if (facswitch_button.isChecked() && isChecked) {
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", true).commit();
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
                        facswitch_button.setChecked(false);
                    } else if (facswitch_button.isChecked() && !isChecked) {
                    } else if (switch_button_qys.isChecked() && isChecked) {
                        //先设置指纹验证通过，再关闭网页登录授权
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", true).commit();
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", false).commit();
                        switch_button_qys.setChecked(false);
                    } else {

                        // Reached when neither face nor QYS is on. Turning on just stores the
                        // flag. Turning off clears it when a pattern or QYS remains. Otherwise
                        // FingerLoginActivity must confirm first, and the GINGER_LOGIN result sets
                        // the switch from the flag then stored.
                        if (isChecked) {
                            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", true).commit();
                            if (!"1".equals(spe_status)) {
                                Toast.makeText(PatternLockActivity.this, "指纹验证开通成功", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (PatternLockUtils.isOpenPattern()) {
                                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
                            } else if (WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", false)) {
                                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
                            } else {
                                FingerLoginActivity.startFingerLoginForResult(PatternLockActivity.this, GINGER_LOGIN);
                            }
                        }
                    }
                }
            }
        });

        // Same touch rule as the other switches: a touch while QYS is off is swallowed whenever
        // the develop-tip dialog is shown.
        switch_button_qys.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (switch_button_qys.isChecked()) {
                    return false;
                }
                if (null == dialog || !dialog.isShowing()) {
                    dialog = WeaverUtil.showDevelopTipDialogInopen(PatternLockActivity.this);
                }
                if (null != dialog) {
                    return true;
                }
                return false;
            }
        });

        switch_button_qys.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Turning QYS on switches every other method off and writes all flags, so QYS is
                // exclusive. The flags are written first, so the other switches' listeners see QYS
                // on and start no check.
                if (switch_button_qys.isChecked()) {
                    //1.关闭 系统指纹 2.关闭 图案锁  3.关闭  人脸识别
                    WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false).commit();
                    WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
                    WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
                    WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", true).commit();
                    NFingerBtn.setChecked(false);
                    switchButton.setChecked(false);
                    facswitch_button.setChecked(false);
                    fingerprint_button.setChecked(false);
                    PatternLockUtils.clearAllPattern();
                } else {
                    // Turning QYS off while any other switch is on needs no action; closeQYS calls
                    // land here. If QYS was the last method, openQYSPage is opened with the
                    // handler, whose OPEN_QYS_BUTTOn message checks the switch again. An exception
                    // from that call is only printed.
                    if (NFingerBtn.isChecked() || switchButton.isChecked() ||
                            facswitch_button.isChecked() || fingerprint_button.isChecked()) {


                    } else {
                        try {
                            ActivityUtil.openQYSPage(PatternLockActivity.this, true, handler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        // With face_awake every method switch is hidden, the pattern and three flags are cleared,
        // and isOpenFace is left as stored. doBackCLick counts face_awake itself as an enabled
        // method.
        if (WeaverApplication.config.face_awake) {
            switch_button_qys.setVisibility(View.GONE);
            fingerprint_button.setVisibility(View.GONE);
            NFingerBtn.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
            facswitch_button.setVisibility(View.GONE);
            PatternLockUtils.clearAllPattern();
            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false).commit();
            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", false).commit();
        }
    }
    /**
     * Created during construction on the main thread, so it handles messages on the main looper
     * and may touch the switch there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == OPEN_QYS_BUTTOn) {
                switch_button_qys.setChecked(true);
            }
        }
    };

    /**
     * Face is restored from isOpenFace, then the pattern row and switch follow
     * PatternLockUtils.isOpenPattern().
     */
    private void initData() {
        boolean isOpenFaceData = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false);
        if (isOpenFaceData) {
            facswitch_button.setChecked(true);
        }
        updateView(PatternLockUtils.isOpenPattern());
    }

    @Override
    public void onClick(View v) {
        // Changing the pattern first asks for the current one under SET_CODE; only a RESULT_OK
        // result opens the drawing screen.
        if (v.getId() == R.id.lel_set_psw) {
            CheckPatternViewActivity.startPatternActivityForResult(this, SET_CODE);
        }
    }

    /**
     * Unchecks both fingerprint switches but writes only isOpenNewFinger here; isOpenFinger is
     * left to fingerprint_button's own listener. The isChecked parameter is not read.
     */
    private void updateFingerView(boolean isChecked) {
        if (fingerprint_button.isChecked()) {
            fingerprint_button.setChecked(false);
        }
        if (NFingerBtn.isChecked()) {
            NFingerBtn.setChecked(false);
            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
        }
    }

    /**
     * With true, face is cleared before the pattern switch is set. The change-pattern row is shown
     * and fingerprints and QYS are cleared only when a saved pattern exists; false just hides the
     * row without touching other methods.
     */
    private void updateView(boolean isChecked) {
        if (isChecked) {
            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
            facswitch_button.setChecked(false);//图案和人脸互斥
        }
        switchButton.setChecked(isChecked);
        if (isChecked && PatternLockUtils.hasPattern()) {
            lel_set_psw.setVisibility(View.VISIBLE);
            if (fingerprint_button.isChecked()) {
                fingerprint_button.setChecked(false);
            }
            if (NFingerBtn.isChecked()) {
                NFingerBtn.setChecked(false);
            }
            closeQYS();
        } else {
            lel_set_psw.setVisibility(View.GONE);
        }
    }

    /**
     * Develop-tip dialog shared by all switch touch listeners; while it is showing, each touch on
     * an unchecked switch is swallowed.
     */
    AlertDialog dialog;
    NumberPicker numberPicker;
    /**
     * Its text is both the interval display and what showTimePop matches to find the current
     * picker position.
     */
    TextView tv_numberpick2;
    private RelativeLayout rl_number_pick;

    /**
     * Face enrolment (7246) and face verification (3220) are handled first and return before
     * super; every other request code goes through the switch below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (7246 == requestCode) {
            boolean isSetFaceSuccess = false;
            if (Activity.RESULT_OK == resultCode) {
                isSetFaceSuccess = true;
            }
            // Enrolment counts only with RESULT_OK and an "isSuccess" extra set to true; a missing
            // intent or a false extra turns face off and shows the not-set tip.
            if (isSetFaceSuccess && (null == data || !data.getBooleanExtra("isSuccess", false))) {
                isSetFaceSuccess = false;
            }
            if (isSetFaceSuccess) {
                face_hasset = true;
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", true).commit();
                PatternLockUtils.clearAllPattern();
                updateView(false);
                updateFingerView(true);
                closeQYS();
            } else {     //更新数据
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
                facswitch_button.setChecked(false);
                ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "not_faseset_tip"));
            }
            return;
        } else if (Activity.RESULT_OK == resultCode && requestCode == 3220 && data != null) {
            if (data.getBooleanExtra("isSuccess", false)) {
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
            } else {
                int vertifyFailedCount = data.getIntExtra("vertifyFailedCount", 0);
                int liveFailedCount = data.getIntExtra("liveFailedCount", 0);

                // The retry dialog appears for the first compare failure or for one to three
                // liveness failures. For example vertifyFailedCount 2 or liveFailedCount 4 goes to
                // the toast branch, which puts the face switch back on.
                if (vertifyFailedCount == 1 || (liveFailedCount >= 1 && liveFailedCount <= 3)) {
                    com.talrilia.imkit.widget.AlertDialog alertDialog = new com.talrilia.imkit.widget.AlertDialog(this);
                    alertDialog.builder();
                    if (vertifyFailedCount == 1) {
                        alertDialog.setMsg(LanguageUtil.getText(this, "face_compare_failed").replace("\\n", "")); //人脸对比失败
                    } else {
                        alertDialog.setMsg(getString(R.string.operation_timo_out));//操作超时
                    }
                    alertDialog.setTitle(getString(R.string.tip));
                    alertDialog.setCancelable(false);
                    // Quitting the check puts the face switch back on, so face stays enabled when
                    // the user gives up.
                    alertDialog.setNegativeButton(getString(R.string.quit_vertify), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            facswitch_button.setChecked(true);
                        }
                    });
                    alertDialog.setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying passes the current failure counts back to the verification
                            // screen, so the retry dialog condition above is evaluated again with
                            // the new counts.
                            ActivityUtil.openFaceVertify(PatternLockActivity.this, 3220, null, vertifyFailedCount, liveFailedCount);
                        }
                    });
                    alertDialog.show();
                } else {    //更新数据
                    ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "face_verification_failed"));
                    facswitch_button.setChecked(true);
                }
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the switch; a cancelled pattern or fingerprint screen
        // leaves the switches as the user left them.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case CLOSE_CODE: //关闭数据保护
                    PatternLockUtils.clearAllPattern();
                    updateView(false);
                    break;
                case SET_CODE://修改数据保护图案
                    SetPatternActivity.startActivityForResult(this);
                    break;
                case FINGER_CODE:
                    // Status "0" and "1" only uncheck the switch, and "2" checks it and clears
                    // pattern, face and QYS. Status "3" clears those three without changing the
                    // fingerprint switch.
                    finger_status = data.getStringExtra("finger_status");
                    if ("0".equals(finger_status)) {
                        fingerprint_button.setChecked(false);
                    } else if ("1".equals(finger_status)) {
                        fingerprint_button.setChecked(false);
                    } else if ("2".equals(finger_status)) {
                        fingerprint_button.setChecked(true);
                        PatternLockUtils.clearAllPattern();
                        updateView(false);
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();     //更新数据
                        facswitch_button.setChecked(false);
                        closeQYS();
                    } else if ("3".equals(finger_status)) {
                        PatternLockUtils.clearAllPattern();
                        updateView(false);
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();     //更新数据
                        facswitch_button.setChecked(false);
                        closeQYS();
                    }
                    break;
                case GINGER_LOGIN:
                    if (data != null) {
                        spe_status = data.getStringExtra("spe_status");
                    }
                    // The switch follows whatever isOpenNewFinger holds after FingerLoginActivity
                    // returns. If it is still true, the switch is put back on and pattern, face
                    // and QYS are cleared.
                    boolean isOpenNewFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false);
                    if (isOpenNewFinger) {//如果成功，提示已经开启 指纹
                        NFingerBtn.setChecked(true);
                        PatternLockUtils.clearAllPattern();
                        facswitch_button.setChecked(false);
                        closeQYS();
                    } else {
                        NFingerBtn.setChecked(false);
                    }
                    break;
            }
        // Request 10000 is handled whatever the result code, re-syncing the pattern switch and row
        // from PatternLockUtils.isOpenPattern().
        if (requestCode == 10000) {
            updateView(PatternLockUtils.isOpenPattern());
        }

    }

    /**
     * The flag is cleared before the switch, so when the QYS listener sees another method on it
     * takes its no-action branch.
     */
    public void closeQYS() {
        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", false).commit();
        switch_button_qys.setChecked(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from other screens, such as the one openQYSPage opens, a stored QYS flag
        // turns the switch back on. A false flag never turns it off here.
        boolean isOpenQYSAuth = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", false);
        if (isOpenQYSAuth) {
            switch_button_qys.setChecked(true);
        }
        // The second develop-tip dialog is shown only when showDevelopTipDialog returns true.
        boolean isDebugMode = WeaverUtil.showDevelopTipDialog(this);
        if (isDebugMode) {
            WeaverUtil.showDevelopTipDialog2(this);
        }
    }

    /**
     * Builds 31 picker entries for 0 to 30 minutes, with 0 shown as "No_time_interval". The start
     * position is the entry matching the current text, for example "5 minutes" gives index 5; an
     * unmatched text starts at 0.
     */
    private void showTimePop() {
        List<String> items = new ArrayList<>();
        items.clear();
        int index = 0;
        for (int i = 0; i < 31; i++) {
            if (i == 0) {
                items.add(LanguageUtil.getText(this, "No_time_interval"));//无时间间隔
            } else {
                items.add(i + " " + LanguageUtil.getText(this, "minutes"));
            }
            if (tv_numberpick2.getText().equals(items.get(i))) {
                index = i;
            }
        }

        // Text size grows with the stored "currentIndex" preference; with its default of 1 both
        // the picker content and the button text use size 17.
        int txtSize = 16 + WeaverApplication.mPref.getInt("currentIndex", 1);

        OptionsPickerView pickerView = new OptionsPickerView.Builder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                int tx = options1;
                // The picker position is the interval in minutes, so position 0 stores 0 and
                // position 30 stores 30.
                WeaverApplication.mPref.edit().putLong(ActivityUtil.getServerAndUserString() + "Lock_Interval", tx).commit();
                if (options1 == 0) {
                    tv_numberpick2.setText(LanguageUtil.getText(PatternLockActivity.this, "No_time_interval"));
                } else {
                    tv_numberpick2.setText(options1 + " " + LanguageUtil.getText(PatternLockActivity.this, "minutes"));
                }

            }
        }).setSubmitText(LanguageUtil.getText(this, "sure")).setSubCalSize(txtSize).setSubmitColor(Color.parseColor("#0666FF"))
                .setCancelColor(Color.parseColor("#4C5165")).setTitleBgColor(Color.parseColor("#FFFFFF"))
                .setCyclic(false, true, true).setContentTextSize(txtSize).setLineSpacingMultiplier((float) 3.1)
                .setSelectOptions(index).setTextColorCenter(Color.parseColor("#4C5165")).build();
        pickerView.setPicker(items);
        pickerView.show();

    }

    @Override
    public void onBackPressed() {
        doBackCLick();
    }

    /**
     * When opened from login, the result is RESULT_OK only if at least one method stays enabled,
     * otherwise RESULT_CANCELED. QYS counts only when enAbleQYSAuthEncrpty is set, while
     * face_awake alone is enough.
     */
    public void doBackCLick() {
        if (isFromLoginActivity) {
            boolean isOpenFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false);//现有指纹
            boolean isOpenFace = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false);//人脸
            boolean isOpenFaceAwake = WeaverApplication.config.face_awake;
            boolean isOpenNewFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false);//新指纹
            boolean isOpenQYSAuth = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", false);//网页登录授权
            if (isOpenFinger || isOpenFace || isOpenFaceAwake || isOpenNewFinger || (isOpenQYSAuth && WeaverApplication.config.enAbleQYSAuthEncrpty)
                    || PatternLockUtils.isOpenPattern()) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        } else {
            // Under app_force_security, leaving with no enabled method logs the user out instead
            // of just closing the screen; without that config the screen simply finishes.
            if (WeaverApplication.config != null && WeaverApplication.config.app_force_security) {
                boolean isOpenFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false);//现有指纹
                boolean isOpenFace = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false);//人脸
                boolean isOpenFaceAwake = WeaverApplication.config.face_awake;
                boolean isOpenNewFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false);//新指纹
                boolean isOpenQYSAuth = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenQYSAuth", false);//网页登录授权
                if (isOpenFinger || isOpenFace || isOpenFaceAwake || isOpenNewFinger || (isOpenQYSAuth && WeaverApplication.config.enAbleQYSAuthEncrpty)
                        || PatternLockUtils.isOpenPattern()) {
                    finish();
                } else {
                    logOUt();
                }
            } else {
                finish();
            }
        }
    }
}
