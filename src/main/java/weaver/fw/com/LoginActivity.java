/*
 * Runs the app's login screen: opening it wipes the previous session (web cache and cookies,
 * cipher key, message thread, EService, logout flag) and then fills the form from launch extras
 * and the saved config. When settings are flagged as needed, onResume fetches passport/getsetting,
 * loads the switches into WeaverApplication.config through readServerConfig, and restyles the
 * screen through updateViewFromServer. A login attempt always follows one chain: doLogin checks
 * privacy agreement, proxy and empty fields; getListFromServer reloads settings and the language
 * list; one of the language steps downloads or reuses word data; preLoginMainMethod may ask for
 * phone-state permission; loginMainMethod signs in and stores the account. Success leads to
 * toMain, or first to the lock-setup, real-name or face screens, whose results come back through
 * onActivityResult. Single sign-on enters the same chain from dandianLogin with a token in place
 * of a password, and agreement per server is kept in privacyMap.
 */
package weaver.fw.com;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.example.base.util.NavBarUtil;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.bean.PrivacyStatueControl;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.sqlite.EM_DataBase;
import com.zalmevel.platform.sqlite.RongIM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.KeyBoardListener;
import com.zalmevel.platform.util.KeyboardUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.SuspensionManager;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.ResizeLayout;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.common.FileUtils;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.bean.EncryptData;
import weaver.fw.com.bean.LanguageBean;
import weaver.fw.com.bean.LoginInfo;
import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.sqlcipher.DBCipherManager;
import weaver.fw.com.task.TaskInfoManager;
import weaver.fw.com.util.ConcealManager;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.NetworkUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.ServiceUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.StatusBarColorUtil;
import weaver.fw.com.util.TextViewUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * Login screen activity. It implements KeyBoardListener so the secure on-screen keyboard can call
 * onDo, which starts the same doLogin path as the login button.
 */
public class LoginActivity extends BaseLoginActivity implements KeyBoardListener {

    private EditText et_username;
    private EditText et_logincode;
    private EditText et_userpassword;
    public ImageView see_password;
    protected InputMethodManager imm;
    private RelativeLayout rel_login_root;
    private ImageView img_login_logo;
    private View verty_layout;
    private RelativeLayout relakey;
    /**
     * Secure keyboard bound to et_userpassword and shown inside relakey; resetkeyboard replaces it
     * after a server is chosen.
     */
    private KeyboardUtil keyboardUtil;
    /**
     * Root layout told setKeyBoardUp or setKeyBoardDown each time relakey is shown or hidden, so
     * those two calls are always paired with relakey's visibility.
     */
    private ResizeLayout loginRelativeLayout;

    private TextView tv_change_server;
    private EditText server_edit;
    private Button btn_login;
    private TextView login_foot_txt;
    private ImageView verty_image;
    private View ll_main;
    private ImageView img_login_bg;
    private View logincode_line;
    private ImageView img_user;
    private ImageView img_password;
    private ImageView iv_code;
    private TextView tv_new_register; //新用户注册按钮
    private TextView tv_find_password;
    private LinearLayout ll_logo_server;
    private LinearLayout ll_default_logo;
    private TextView tev_default_wel;
    private ImageView img_server_small;
    private ImageView img_server_large;
    private ImageView img_pad;
    private View rel_bottom_parent;
    private View view_divider_pas;
    private ImageView clearAllButton;
    /**
     * Same object as this activity, assigned in onCreate; inner listeners and callbacks use it
     * where a Context is needed.
     */
    private Context context;

    /**
     * Login id taken from the launch intent; a non-empty value switches the screen into single
     * sign-on mode in dandianLogin.
     */
    private String loginid;
    /**
     * When true, loginMainMethod calls WeaverUtil.LoginFromThird with loginTokenFromThird and
     * timestamp instead of sending the typed password.
     */
    private boolean isDanDianLogin;
    private String loginTokenFromThird;
    /**
     * Timestamp sent with a single sign-on login, kept as text; null when the intent gave none or
     * gave the long value 0.
     */
    private String timestamp;
    /**
     * Server base address that every request URL here is built on, for example server +
     * "/passport/login"; replaced when the server screen returns a choice.
     */
    private String server;
    /**
     * Read only when a login fails with errcode "99": "1" lets the download dialog offer
     * android_link, when that link is non-empty.
     */
    private String android_private;
    private String android_link;
    /**
     * Written inside the login Callable when the server rejects the login and read by the success
     * callback, which shows it as a toast.
     */
    private String errmsg;
    /**
     * Key for the captcha image. Each reload makes a new value and fetches
     * server/captcha?key=udid, and the same udid is sent with the login, so the typed code must
     * match the latest image.
     */
    private String udid;
    /**
     * Set when the launch intent carried a "share_form_brower" bundle; toMain then forwards
     * formBrowerBundle to MainActivity.
     */
    private boolean isformbrower;
    private Bundle formBrowerBundle;
    private PrivacyInfo privacyInfo;
    private LoginInfo loginInfo;
    private View save_password_layout;
    private String mLastSelectLanguageTag;
    /**
     * Recomputed in updateViewFromServer: true when a background image is set, or when the
     * background colour is not judged low by ActivityUtil.isLowRGB. It picks a transparent status
     * bar, white input text and a black2 button background.
     */
    boolean isShowShadow = false;
    /**
     * Filled from the privacy page's result (request 7247). An enableCheck of "0" locks the
     * agreement checkbox so taps on it are ignored.
     */
    public PrivacyStatueControl privacyStatueControl = new PrivacyStatueControl();

    /**
     * Whether the language button is shown. It comes from the launch extra and later from the
     * server screen's result, and is mirrored into SPUtil each time it is set.
     */
    private boolean mIsOpenMultiLanguage; // 是否开启多语言
    private TextView mMultiLanguageText; // 多选语言按钮
    /**
     * Languages parsed from the last getsetting reply in getListFromServer; cleared at the start
     * of every login attempt, and the language steps read it to pick a tag.
     */
    private List<LanguageBean> mLanguageBeanList = null; // 自定义实体类的数据集
    /**
     * Marker the language download Callables return on success; any other result, including "",
     * counts as failure in their callbacks.
     */
    private static final String SELECT_MULTILANGUAGE_SUCCESS = "select_multilanguage_success"; // 多语言静态值
    private static final int CHANGE_LANGUAGE_REQUEST_CODE = 1111; // 选择多语言请求码
    private final int BIGGER = 1;
    private final int SMALLER = 2;

    public boolean isSelectFromServer;
    /**
     * When true, onResume fetches server settings. It is cleared after a successful fetch callback
     * or when the server screen returns settings of its own, so later resumes only reapply the
     * screenshot flag.
     */
    private boolean shouldRequestServerSetting = true;
    /**
     * Set from the "from_check" extra; when true, initView erases the stored password through
     * deletePsw instead of filling it in.
     */
    private boolean isFromCheckPattern = false;
    /**
     * In-memory word table from LanguageUtil. The language steps clear it and refill it from
     * downloaded lang_detail data.
     */
    private HashMap<String, String> mMultiLanguageHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppClose, presumably so app-wide close logic can finish this screen along
        // with the others.
        AppClose.getInstance().add(this);
        // On a foldable device the fixed orientation from the manifest is lifted so the screen can
        // rotate with the fold.
        if (ActivityUtil.isFold(LoginActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.login_layout);
        context = LoginActivity.this;
        // When the develop tip dialog applies, onCreate stops here: no session cleanup, intent
        // reading or initView happens, so view fields stay null.
        if (WeaverUtil.showDevelopTipDialog(this)) {
            WeaverUtil.showDevelopTipDialog2(LoginActivity.this);
            return;
        }
        mMultiLanguageHashMap = LanguageUtil.getMultiLanguageHashMap();
        //清理webview的缓存
        WebViewUtil.getInstance().clearWebViewCache(this);
        WebViewUtil.getInstance().clearWebViewCookie(this);
        //重置sqlcipher数据库秘钥
        DBCipherManager.resetDBCipher();
        MessageService.getInstance().destoryLoginThread();
        SuspensionManager.getInstance().remobeSuspension();
        StatusBarColorUtil.setStatusBarColorBg(this, getResources().getColor(R.color.white));

        PushManager.getInstance().updatePhoneWindowNum(this, 0);

        // Marks the app logged out and blanks msg_token at once. The flag stays true until a
        // successful login reaches toMain, so leaving this screen any other way keeps the app
        // logged out.
        WeaverApplication.mPref.edit().putBoolean("isLogOut", true).putString("msg_token", "").commit();

        // A failure while checking or stopping EService is only printed, so the login screen still
        // opens.
        try {
            if (ServiceUtil.isServiceRunning(context, "com.zalmevel.platform.service.EService")) {
                EService.stopEService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Intent intent = getIntent();
        if (intent != null) {
            // The browser-share bundle is only kept here; it is handed on unchanged when toMain
            // starts MainActivity.
            isformbrower = intent.hasExtra("share_form_brower");
            if (isformbrower) {
                formBrowerBundle = intent.getBundleExtra("share_form_brower");
            }


            // A privacyInfo extra of a different type throws on the cast; the catch leaves
            // privacyInfo null, which the next block replaces with defaults.
            try {
                privacyInfo = (PrivacyInfo) intent.getSerializableExtra("privacyInfo");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fallback privacy data: only the two tip texts are set, and enable_login stays unset, so
        // the tip bar and the agreement check in doLogin stay off until the server sends
        // privacy_info.
        if (privacyInfo == null) {
            privacyInfo = new PrivacyInfo();
            privacyInfo.login_txt = LanguageUtil.getText(context, "privacy_tip");
            privacyInfo.login_tips = LanguageUtil.getText(context, "sure_privacy");
        }

        server = intent.getStringExtra("server");
        android_private = intent.getStringExtra("android_private");
        android_link = intent.getStringExtra("android_link");

        //获取多语言开启状态 begin
        mIsOpenMultiLanguage = intent.getBooleanExtra("isOpenMultiLanguage", false);
        if (mIsOpenMultiLanguage) {
            SPUtil.getInstance(context).saveHasOpenedMultiLanguage(true);
        } else {
            SPUtil.getInstance(context).saveHasOpenedMultiLanguage(false);
        }
        //获取多语言开启状态 end

        mLastSelectLanguageTag = SPUtil.getInstance(context).getCurrentLanguageTag();


        // Defaults to true, so a launch without this extra fetches settings on the first onResume.
        shouldRequestServerSetting = intent.getBooleanExtra("shouldRequestServerSetting", true);
        if (intent.hasExtra("from_check")) {
            isFromCheckPattern = intent.getBooleanExtra("from_check", false);
        }

        // initView must run before the switch-account block below, since that block writes into
        // et_username and et_userpassword.
        initView();
        boolean isFromSwitchAccount = intent.getBooleanExtra("isFromSwitchAccount", false);
        if (isFromSwitchAccount) {
            //切换账号时
            String name = intent.getStringExtra("name");
            String password = intent.getStringExtra("password");
            et_username.setText(name);
            isSelectFromServer = true;
            // Any password longer than 32 characters is dropped rather than shown; for example a
            // 44-character value leaves the password field empty.
            if (StringUtil.isNotEmpty(password) && password.length() > 32) {
                password = "";
            }
            et_userpassword.setText(password);
        }

        boolean isClearPwd = intent.getBooleanExtra("clearPassword", false);
        if (isClearPwd) {
            if (et_userpassword != null) {
                et_userpassword.setText("");
            }
        }

        // A global agreement already recorded for this server (set by toMain after a past login)
        // seeds privacyMap, so the checkbox starts ticked.
        if (ActivityUtil.isAgressPrivacyAllOver(server, false)) {
            setAgreePrivacy(server, true);
        }

        // Draws the screen from the current global config and settingInfo, which may belong to an
        // earlier fetch; the onResume fetch redraws it when it completes.
        updateViewFromServer();

        // When no fetch will happen in onResume, the language data for the stored cid is requested
        // now instead of from the fetch callback.
        if (!shouldRequestServerSetting) {
            if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.cid)) {
                updateDataFromServer(WeaverApplication.config.cid, true);
            }
        }
        // Runs last, after initView, because it hides relakey and resizes loginRelativeLayout,
        // both created there.
        dandianLogin();
    }

    /**
     * Starts an automatic login when the launch intent carries "loginid". The token comes from
     * "loginTokenFromThird", else "token"; the request then follows the same getListFromServer
     * chain as a typed login, with an empty password and captcha.
     */
    private void dandianLogin() {

        Intent intent = getIntent();
        loginid = intent.getStringExtra("loginid");
        if (StringUtil.isNotEmpty(loginid)) {
            isDanDianLogin = true;
            loginTokenFromThird = intent.getStringExtra("loginTokenFromThird");
            if (StringUtil.isEmpty(loginTokenFromThird)) {
                loginTokenFromThird = intent.getStringExtra("token");
            }
            // The timestamp may arrive as a string or as a long. Example: a long 1500 gives
            // "1500"; no extra at all gives getLongExtra's default 0, which becomes "0" and then
            // null.
            timestamp = intent.getStringExtra("timestamp");
            if (StringUtil.isEmpty(timestamp)) {
                timestamp = intent.getLongExtra("timestamp", 0) + "";
                if (timestamp.equals("0")) {
                    timestamp = null;
                }
            }

            Dialog loadingDialog = ActivityUtil.createLoadingDialog(LoginActivity.this, LanguageUtil.getText(LoginActivity.this, "loging"));
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            // Hides the secure keyboard and resizes the layout to match, since the login runs
            // without user input.
            relakey.setVisibility(View.GONE);
            loginRelativeLayout.setKeyBoardDown();
            try {
                // 清空会话消息缓存
                if (RongContext.getInstance() != null && RongContext.getInstance().conversationCacheData != null && !RongContext.getInstance().conversationCacheData.isEmpty()) {
                    RongContext.getInstance().conversationCacheData.clear();
                }
                // 清空会话列表同步时间戳
                ObjectToFile.writeObjectInBackground("", "pull_conversations_stamp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = server + "/passport/login";

            String user_id = loginid;
            if (StringUtil.isEmpty(user_id)) {
                loadingDialog.dismiss();
                ActivityUtil.DisplayToast(LoginActivity.this, "账号不能为空");
                return;
            }

            // The login URL is passed through the language steps unchanged and used only by
            // loginMainMethod.
            getListFromServer(url, user_id, "", "", loadingDialog);
        }


    }

    /**
     * Puts the password field back to masked input and the eye icon to its closed image and hides
     * it; called whenever a stored or returned password is written into the field.
     */
    public void hideSeePassword() {
        if (see_password != null) {
            see_password.setVisibility(View.GONE); //隐藏查看密码按钮
            see_password.setImageResource(R.drawable.pass_close_eys); //恢复最初的图片
        }
        if (et_userpassword != null) {
            et_userpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    private ImageView save_password_image;

    /**
     * Finds every view, sets localized hints and texts, and wires listeners. It also fills
     * username and password from WeaverApplication.config.contacts when a saved account exists, so
     * it needs config (not contacts) to be usable only where it checks for null.
     */
    private void initView() {
        save_password_layout = findViewById(R.id.save_password_layout);
        // The tick flips the "shouldSavePassword" preference; the icon shows the new value, which
        // is the opposite of the one just read. loginMainMethod reads the preference to decide
        // whether to store an encrypted password.
        save_password_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean shouldSavePassword = WeaverApplication.mPref.getBoolean("shouldSavePassword", false);
                if (shouldSavePassword) {
                    save_password_image.setImageResource(R.drawable.chat_item_select_off);
                } else {
                    save_password_image.setImageResource(R.drawable.chat_item_select_on);
                }
                WeaverApplication.mPref.edit().putBoolean("shouldSavePassword", !shouldSavePassword).commit();
            }
        });
        save_password_text = (TextView) findViewById(R.id.save_password_text);
        save_password_image = (ImageView) findViewById(R.id.save_password_image);
        // Initial icon mirrors the stored preference, false when never set.
        boolean shouldSavePassword = WeaverApplication.mPref.getBoolean("shouldSavePassword", false);
        if (shouldSavePassword) {
            save_password_image.setImageResource(R.drawable.chat_item_select_on);
        } else {
            save_password_image.setImageResource(R.drawable.chat_item_select_off);
        }


        mLanguageBeanList = new ArrayList<>();
        mMultiLanguageText = (TextView) findViewById(R.id.login_multiLanguage_text);
        if (mIsOpenMultiLanguage) {
            mMultiLanguageText.setVisibility(View.VISIBLE);
        } else {
            mMultiLanguageText.setVisibility(View.GONE);
        }

        mMultiLanguageText.setText(LanguageUtil.getText(context, "language"));
        // Opens the language chooser with the current server; the chosen tag comes back under
        // CHANGE_LANGUAGE_REQUEST_CODE in onActivityResult.
        mMultiLanguageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goChangeLanguageIntent = new Intent(context, ChangeLanguageFromInternetActivity.class);
                goChangeLanguageIntent.putExtra("isFromLoginActivity", true);
                goChangeLanguageIntent.putExtra("server", server);
                startActivityForResult(goChangeLanguageIntent, CHANGE_LANGUAGE_REQUEST_CODE);

            }
        });


        findViewById(R.id.vpn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, SanForVPNLoginActivity.class);
                startActivity(intent);
            }
        });

        // Clears MessageService's connected-once flag so the next session starts as a first
        // connection.
        MessageService.getInstance().setHasConnectedOnce(false);
        et_username = (EditText) findViewById(R.id.et_username);
        et_username.setHint(LanguageUtil.getText(context, "user"));
        et_userpassword = (EditText) findViewById(R.id.et_userpassword);
        et_userpassword.setHint(LanguageUtil.getText(context, "password"));
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        relakey = (RelativeLayout) findViewById(R.id.relakey);
        // The secure keyboard types into et_userpassword and calls back onDo on this activity.
        keyboardUtil = new KeyboardUtil(this, et_userpassword, keyboardView, relakey, this); // 新建安全键盘

        // Any touch on the password field shows the secure keyboard area; only ACTION_DOWN opens
        // the keyboard itself. Returning false lets the EditText still handle the touch, such as
        // placing the cursor.
        et_userpassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                relakey.setVisibility(View.VISIBLE);
                loginRelativeLayout.setKeyBoardUp();
                if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!keyboardUtil.isShowing()) // 显示安全键盘
                    {
                        keyboardUtil.showKeyboard();
                    }
                }
                return false;
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rel_login_root = (RelativeLayout) findViewById(R.id.rel_login_root);
        // Tapping the background hides both the system keyboard and the secure one. With no
        // focused view a new unattached View supplies the window token.
        rel_login_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    View view1 = getCurrentFocus();
                    if (view1 == null) {
                        view1 = new View(LoginActivity.this);
                    }
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    keyboardUtil.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // On focus the system keyboard is hidden again and text stays selectable; on losing focus
        // the secure keyboard area is hidden and the layout resized.
        et_userpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        imm.hideSoftInputFromWindow(et_userpassword.getWindowToken(), 0);
                        et_userpassword.setTextIsSelectable(true);
                    } else {
                        relakey.setVisibility(View.GONE);
                        loginRelativeLayout.setKeyBoardDown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Assigned after the touch and focus listeners above reference it; those listeners only
        // run on user input after initView returns, by which time it is set.
        loginRelativeLayout = (ResizeLayout) findViewById(R.id.loginRelativeLayout);
        loginRelativeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
            }
        });


        // Stops the system keyboard from opening for the password field, leaving the secure
        // keyboard as its only input.
        hideSoftInputMethod(et_userpassword);
        // The same textWatcher on username and password restyles the login button after each edit,
        // using whether both fields are non-empty.
        et_username.addTextChangedListener(textWatcher);
        // The clear button is shown only while the username field has focus; INVISIBLE keeps its
        // space in the layout.
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        if (clearAllButton != null) {
                            clearAllButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (clearAllButton != null) {
                            clearAllButton.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        et_userpassword.addTextChangedListener(textWatcher);
        et_logincode = (EditText) findViewById(R.id.et_logincode);
        et_logincode.setHint(LanguageUtil.getText(context, "verify_code"));
        server_edit = (EditText) findViewById(R.id.server_edit);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setText(LanguageUtil.getText(context, "login"));

        // A saved account from an earlier login fills the username and, unless the lock check
        // asked for erasure, the password.
        if (WeaverApplication.config != null && WeaverApplication.config.contacts != null) {
            et_username.setText(WeaverApplication.config.contacts.loginId);
            isSelectFromServer = true;

            hideSeePassword();
            if (isFromCheckPattern) {
                try {
                    deletePsw();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // psStatue 0 means the password is stored as plain text, 1 means it was encrypted
                // by ConcealManager with ConcealManager.getsdacssd() in loginMainMethod; any other
                // value leaves the field empty.
                if (WeaverApplication.config.contacts.psStatue == 0) {
                    et_userpassword.setText(WeaverApplication.config.contacts.password);
                } else if (WeaverApplication.config.contacts.psStatue == 1) {
                    String password = WeaverApplication.config.contacts.password;
                    ConcealManager concealManager = ConcealManager.getInstance(LoginActivity.this);
                    password = concealManager.decrypt(password, ConcealManager.getsdacssd());
                    et_userpassword.setText(password);
                }

                if (StringUtil.isNotEmpty(WeaverApplication.config.contacts.password) && WeaverApplication.config.contacts.password.length() > 32) {
                    String password = "";
                    WeaverApplication.config.contacts.password = password;
                }
            }
        }


        ll_main = findViewById(R.id.ll_main);

        tv_change_server = (TextView) findViewById(R.id.tv_change_server);
        // The switch-server link keeps its space when hidden (INVISIBLE), so the rest of the row
        // does not move.
        if (WeaverApplication.isShowChangeServerBtn) {
            tv_change_server.setVisibility(View.VISIBLE);
        } else {
            tv_change_server.setVisibility(View.INVISIBLE);
        }
        tv_change_server.setText(LanguageUtil.getText(context, "switching_server"));

        tv_change_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //服务器切换界面
                Intent intent = new Intent(LoginActivity.this, ServerActivity.class);
                intent.putExtra("isFromLogin", true);
                // Request code 100 brings back the chosen server, credentials and privacy data in
                // onActivityResult.
                startActivityForResult(intent, 100);
            }
        });

        addLayoutListener(ll_main, btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();

            }
        });

        verty_image = (ImageView) findViewById(R.id.verty_image);
        // Tapping the captcha loads a fresh image under a new udid, so the code typed afterwards
        // must match this new image.
        verty_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                udid = ActivityUtil.getUid();
                String url = server + "/captcha?key=" + udid;
                Glide.with(LoginActivity.this)
                        .load(url)
                        .into(verty_image);
            }
        });
        see_password = (ImageView) findViewById(R.id.see_password);

        see_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caret position is saved because setInputType resets the selection; it is put
                // back after the switch.
                int index = et_userpassword.getSelectionStart();

                // The bare password variation is this screen's "shown" state and text class plus
                // password variation is the "hidden" state; each tap switches to the other and
                // sets the matching eye image.
                if (et_userpassword.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    et_userpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    see_password.setImageResource(R.drawable.pass_close_eys);
                } else {
                    et_userpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    see_password.setImageResource(R.drawable.pass_open_eys);
                }

                try {
                    // setImageResource installs a fresh drawable, so the eye icon is tinted again
                    // before the caret is restored.
                    see_passwordClick();
                    Selection.setSelection(et_userpassword.getText(), index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tv_new_register = (TextView) findViewById(R.id.tv_new_register);
        tv_new_register.setText(LanguageUtil.getText(this, "new_registration"));

        tv_new_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //注册界面
                    RegisterActivity.enter(LoginActivity.this, 0, server);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        tv_find_password = (TextView) findViewById(R.id.tv_find_password);
        tv_find_password.setText(LanguageUtil.getText(this, "forget_password"));
        tv_find_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A configured retrieve page opens in the web view with the language appended;
                    // for example "/reset" becomes "/reset?languageId=en" and "/reset?a=1" becomes
                    // "/reset?a=1&languageId=en". The whole handler is in a try, so a null config
                    // ends the tap with a printed exception.
                    if (StringUtil.isNotEmpty(WeaverApplication.config.custom_retrieve_page)) {
                        // 自定义找回密码页面用webview打开
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // The no-screenshot setting is carried to the web view so the page keeps
                        // the same restriction.
                        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                            intent.putExtra("and_no_screenshot", true);
                        }
                        intent.putExtra("title", LanguageUtil.getText(LoginActivity.this, "forget_password"));
                        String custom_retrieve_page_url = WeaverApplication.config.custom_retrieve_page;
                        if (custom_retrieve_page_url.contains("?")) {
                            intent.putExtra("url", custom_retrieve_page_url + "&languageId=" + mLastSelectLanguageTag);
                        } else {
                            intent.putExtra("url", custom_retrieve_page_url + "?languageId=" + mLastSelectLanguageTag);
                        }
                        startActivity(intent);
                    } else {
                        //忘记密码
                        RegisterActivity.enter(LoginActivity.this, 1, server);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        verty_layout = findViewById(R.id.verty_layout);

        logincode_line = findViewById(R.id.logincode_line);

        login_foot_txt = (TextView) findViewById(R.id.tev_login_foot);
        img_login_bg = (ImageView) findViewById(R.id.img_login_bg);


        //初始化默认显示view和背景
        ll_default_logo = (LinearLayout) findViewById(R.id.ll_default_logo);
        ll_logo_server = (LinearLayout) findViewById(R.id.ll_logo_server);
        img_login_logo = (ImageView) findViewById(R.id.img_login_logo);
        view_divider_pas = findViewById(R.id.view_divider_pas);
        img_user = (ImageView) findViewById(R.id.img_user);
        img_password = (ImageView) findViewById(R.id.img_password);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        view_shadow = findViewById(R.id.view_shadow);

        tev_default_wel = (TextView) findViewById(R.id.tev_default_wel);
        img_server_small = (ImageView) findViewById(R.id.img_server_small);
        img_server_large = (ImageView) findViewById(R.id.img_server_large);
        img_pad = (ImageView) findViewById(R.id.img_pad);

        rel_bottom_parent = findViewById(R.id.rel_bottom_parent);


        clearAllButton = (ImageView) findViewById(R.id.clearAllButton);
        // Only empties the username; the password field is left as it is.
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_username != null) {
                    et_username.setText("");
                }
            }
        });
        // Mask shown over the login area while agreement is missing; tapping it shows the notice
        // instead of logging in.
        cannot_login = findViewById(R.id.cannot_login);

        agress_tip_text = (TextView) findViewById(R.id.agress_tip_text);

        agress_tip_image = (ImageView) findViewById(R.id.agress_tip_image);
        // Privacy tip bar holding the checkbox and the policy link; updatePrivacyView decides
        // whether it shows.
        agress_tip_layout = findViewById(R.id.agress_tip_layout);
    }

    private TextView agress_tip_text;
    private ImageView agress_tip_image;

    private View agress_tip_layout; //隐私状态展示条

    private View cannot_login; //遮罩
    private View view_shadow;

    /**
     * Draws the privacy bar from privacyInfo and wires its taps. With enable_login "1" the bar
     * shows, the checkbox state comes from privacyMap or login_default, and the mask replaces the
     * login button while unticked; otherwise the bar and mask are hidden and the button shown.
     */
    private void updatePrivacyView(final PrivacyInfo privacyInfo) {
        if (privacyInfo == null) {
            return;
        }
        try {
            if ("1".equals(privacyInfo.enable_login)) {
                //展示并初始化提示状态条
                agress_tip_layout.setVisibility(View.VISIBLE);
                // A colour string that Color.parseColor rejects is caught and the default colours
                // stay.
                if (StringUtil.isNotEmpty(privacyInfo.login_color)) {
                    try {
                        agress_tip_text.setTextColor(Color.parseColor(privacyInfo.login_color));
                        agress_tip_image.setColorFilter(Color.parseColor(privacyInfo.login_color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (StringUtil.isEmpty(privacyInfo.login_txt)) {
                    agress_tip_text.setText(LanguageUtil.getText(context, "privacy_tip"));
                } else {
                    agress_tip_text.setText(LanguageUtil.getText(context, "privacy_tip"));
                }

                // Opens the policy page with request code 7247, whose result may change the
                // agreement and the checkbox lock.
                agress_tip_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //去webview查看隐私条约
                        Intent intent = new Intent(context, WebViewActivity.class);
                        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                            intent.putExtra("and_no_screenshot", true);
                        }
                        intent.putExtra("server", server);
                        // A server link gets languageId appended with "&" if it already has a
                        // query and "?" otherwise; without a link a built-in policy page is used.
                        if (StringUtil.isNotEmpty(privacyInfo.login_link)) {
                            if (privacyInfo.login_link.contains("?")) {
                                intent.putExtra("url", privacyInfo.login_link + "&languageId=" + mLastSelectLanguageTag);
                            } else {
                                intent.putExtra("url", privacyInfo.login_link + "?languageId=" + mLastSelectLanguageTag);
                            }
                        } else {
                            intent.putExtra("url", "https://privacy.example/privacypolicy.html" + "?languageId=" + mLastSelectLanguageTag);
                        }
                        startActivityForResult(intent, 7247);
                    }
                });

                agress_tip_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox only reacts when login_check is "1", and not while the
                        // policy page has sent enableCheck "0".
                        if (!"1".equals(privacyInfo.login_check)) {
                            return;
                        }

                        if ("0".equals(privacyStatueControl.enableCheck)) {
                            return;
                        }

                        // Flips the stored agreement for this server and swaps the mask and login
                        // button to match the new state.
                        if (isAgressPrivacy(server, false)) {
                            setAgreePrivacy(server, false);
                            agress_tip_image.setImageResource(R.drawable.chat_item_select_off);
                            cannot_login.setVisibility(View.VISIBLE);
                            btn_login.setVisibility(View.GONE);
                        } else {
                            setAgreePrivacy(server, true);
                            agress_tip_image.setImageResource(R.drawable.chat_item_select_on);
                            cannot_login.setVisibility(View.GONE);
                            btn_login.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // The mask only shows a notice; its confirm button does nothing, so the user must
                // tick the checkbox to continue.
                cannot_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isAgressPrivacy(server, false)) {
                            AlertDialog alertDialog = new AlertDialog(LoginActivity.this).builder();
                            if (StringUtil.isNotEmpty(privacyInfo.login_tips)) {
                                alertDialog.setMsg(LanguageUtil.getText(context, "sure_privacy"));
                            } else {

                                alertDialog.setMsg(LanguageUtil.getText(context, "sure_privacy"));

                            }
                            alertDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }
                });

                //设置默认选项
                if (!"1".equals(privacyInfo.login_check)) {
                    setAgreePrivacy(server, "1".equals(privacyInfo.login_default));
                }

                // A stored value for the server wins; otherwise login_default decides. Example:
                // nothing stored and login_default "1" gives a ticked box with the login button
                // visible.
                if (isAgressPrivacy(server, "1".equals(privacyInfo.login_default))) {
                    agress_tip_image.setImageResource(R.drawable.chat_item_select_on);
                    cannot_login.setVisibility(View.GONE);
                    btn_login.setVisibility(View.VISIBLE);
                } else {
                    agress_tip_image.setImageResource(R.drawable.chat_item_select_off);
                    cannot_login.setVisibility(View.VISIBLE);
                    btn_login.setVisibility(View.GONE);
                }


            } else {
                //不显示提示状态条
                agress_tip_layout.setVisibility(View.GONE);
                cannot_login.setVisibility(View.GONE);
                btn_login.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Re-applies every localized text and hint; called after a language change and at the end of
     * updateViewFromServer so new word data shows at once.
     */
    private void updateTextView() {

        mMultiLanguageText.setText(LanguageUtil.getText(context, "language"));

        btn_login.setText(LanguageUtil.getText(context, "login"));

        tv_change_server.setText(LanguageUtil.getText(context, "switching_server"));

        et_username.setHint(LanguageUtil.getText(context, "user"));

        et_userpassword.setHint(LanguageUtil.getText(context, "password"));

        et_logincode.setHint(LanguageUtil.getText(context, "verify_code"));

        tv_find_password.setText(LanguageUtil.getText(this, "forget_password"));

        tv_new_register.setText(LanguageUtil.getText(this, "new_registration"));

        if (save_password_text != null) {
            save_password_text.setText(LanguageUtil.getText(this, "save_password1"));

        }

        if (agress_tip_text != null) {
            agress_tip_text.setText(LanguageUtil.getText(context, "privacy_tip"));
        }

    }


    /**
     * Restyles the screen from WeaverApplication.config and settingInfo: captcha row, register and
     * retrieve links, colours, background, logo, footer and status bar, then the privacy bar and
     * texts. It reads config without a null check, so config must exist before onCreate reaches
     * it.
     */
    public void updateViewFromServer() {
        // 设置登录验证码
        if (WeaverApplication.config.enable_login_captcha == true) {
            verty_layout.setVisibility(View.VISIBLE);
            logincode_line.setVisibility(View.VISIBLE);
            udid = ActivityUtil.getUid();
            String url = server + "/captcha?key=" + udid;
            Glide.with(this)
                    .load(url)
                    .into(verty_image);
        } else {
            verty_layout.setVisibility(View.GONE);
            logincode_line.setVisibility(View.GONE);
        }


        if (WeaverApplication.config.enable_register == true) {
            tv_new_register.setVisibility(View.VISIBLE);
        } else {
            tv_new_register.setVisibility(View.GONE);
        }

        if (WeaverApplication.config.enable_retrieve == true) {
            tv_find_password.setVisibility(View.VISIBLE);
        } else {
            tv_find_password.setVisibility(View.GONE);
        }

        // When retrieve is the only link shown it is aligned to the right edge.
        if (WeaverApplication.config.enable_retrieve == true && WeaverApplication.config.enable_register == false) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_find_password.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        bottomStatusBar();

        try {
            // Cleared first so the checks below decide it afresh for this server.
            isShowShadow = false;
            loginInfo = WeaverApplication.settingInfo.getLogin_info();

            // Without login_info the method ends here, so the styling below and the privacy bar
            // and text updates at the end are skipped for this call.
            if (loginInfo == null) {
                return;
            }
            String login_bg_color = loginInfo.getLogin_bg_color();
            if (!TextUtils.isEmpty(login_bg_color)) {
                // A background colour not judged low by isLowRGB turns on the shadow style; the
                // colour is also handed to TopMenuManager, which the status bar reads below.
                boolean isLower = ActivityUtil.isLowRGB(login_bg_color);
                if (!isLower) {
                    isShowShadow = true;
                }
                rel_login_root.setBackgroundColor(Color.parseColor(login_bg_color));
                TopMenuManager.getManager().setColor("0x000000", Color.parseColor(login_bg_color), "0xFFFFFF");
            } else {
                //设置默认颜色
                rel_login_root.setBackgroundColor(Color.WHITE);
            }


            String login_bg_img = loginInfo.getLogin_bg_img();
            // Any background image turns on the shadow style; its address is resolved against the
            // server address before loading.
            if (!TextUtils.isEmpty(login_bg_img)) {
                isShowShadow = true;
                img_login_bg.setVisibility(View.VISIBLE);
                String login_bg_imgUrl = PictureUrlUtil.initOpenPicUrl(login_bg_img, WeaverApplication.application.getServerAddress());
                GlideUtil.getInstance().load(this, img_login_bg, login_bg_imgUrl, -1);
            } else {
                img_login_bg.setVisibility(View.GONE);
            }

            initLogoView();

            String login_foot_text = loginInfo.getLogin_foot_txt();
            if (!TextUtils.isEmpty(login_foot_text)) {
                if ("-1".equals(login_foot_text)) {
                    login_foot_txt.setVisibility(View.INVISIBLE);
                } else {
                    login_foot_txt.setVisibility(View.VISIBLE);
                    login_foot_txt.setText(login_foot_text);
                }
            } else {
                login_foot_txt.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                int i_year = calendar.get(Calendar.YEAR);
                String year = "" + i_year;
                login_foot_text = "Copyright©2001-" + year + " Example Corp All Rights Reserved";
                login_foot_txt.setText(login_foot_text);
            }


            String login_foot_color = loginInfo.getLogin_foot_color();
            if (!TextUtils.isEmpty(login_foot_color)) {
                login_foot_txt.setTextColor(Color.parseColor(login_foot_color));
            } else {
                login_foot_txt.setTextColor(getResources().getColor(R.color.gray2));
            }

            setBtnBackgroundAndColor();

            // Shadow style gets a transparent status bar; a plain colour background reuses
            // TopMenuManager's colour; otherwise white.
            if (isShowShadow) {
                StatusBarColorUtil.setStatusBarColorBg(this, getResources().getColor(R.color.trans));
            } else {
                if (TextUtils.isEmpty(login_bg_img) && !TextUtils.isEmpty(login_bg_color)) {
                    StatusBarColorUtil.setStatusBarColorBg(this, TopMenuManager.getManager().getBackGroundColor());
                } else {
                    StatusBarColorUtil.setStatusBarColorBg(this, getResources().getColor(R.color.white));
                }
            }


            TextView[] test_view = new TextView[]{et_username, et_userpassword, et_logincode};
            String login_input_color = loginInfo.getLogin_input_color();
            // A configured input colour wins; otherwise white text on the shadow style and black
            // text on a plain background.
            if (!TextUtils.isEmpty(login_input_color)) {
                TextViewUtils.setTextColor(Color.parseColor(login_input_color), test_view);
            } else {
                if (isShowShadow) {
                    TextViewUtils.setTextColor(getResources().getColor(R.color.white), test_view);
                } else {
                    TextViewUtils.setTextColor(getResources().getColor(R.color.black), test_view);
                }

            }
            ImageView[] ivs = new ImageView[]{img_user, img_password, see_password, iv_code};
            initOtherFuncView(ivs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePrivacyView(privacyInfo);
        updateTextView();
    }


    /**
     * Chooses the logo view. "-1" hides the default logo but keeps its space, any other value
     * loads the server logo, and an empty value shows the default logo. Tablets always use
     * img_pad; phones measure the picture first and pick the small or large view.
     */
    private void initLogoView() {
        String login_logo = loginInfo.getLogin_logo();
        if (!TextUtils.isEmpty(login_logo)) {
            if ("-1".equals(login_logo)) {
                ll_default_logo.setVisibility(View.INVISIBLE);
                ll_logo_server.setVisibility(View.GONE);
            } else {
                ll_default_logo.setVisibility(View.GONE);
                ll_logo_server.setVisibility(View.VISIBLE);
                final String login_logoUrl = PictureUrlUtil.initOpenPicUrl(loginInfo.getLogin_logo(), WeaverApplication.application.getServerAddress());
                try {
                    ll_logo_server.invalidate();

                    if (ActivityUtil.isPad(this)) {
                        img_server_small.setVisibility(View.GONE);
                        img_server_large.setVisibility(View.GONE);
                        img_pad.setVisibility(View.VISIBLE);
                        GlideUtil.getInstance().load(context, img_pad, login_logoUrl, -1, true);
                    } else {
                        // 按图片宽度选择大图或小图显示
                        PictureUrlUtil.getPicPixels(LoginActivity.this, login_logoUrl, new PictureUrlUtil.OnPicturePixelListener() {
                            @Override
                            public void pixel(int pixel, int pixel2) {
                                // Small view when the picture is no wider than two thirds of the
                                // screen, or on screens up to 720 pixels wide when it is at most
                                // 800. Example: screen 1080, picture 700 gives small (limit 720);
                                // picture 900 gives large; screen 720, picture 780 gives small
                                // through the second rule.
                                if (pixel <= ScreenUtils.getScreenWidth() / 1.5 || (ScreenUtils.getScreenWidth() <= 720 && pixel <= 800)) {
                                    img_server_small.setVisibility(View.VISIBLE);
                                    img_server_large.setVisibility(View.GONE);
                                    img_pad.setVisibility(View.GONE);
                                    GlideUtil.getInstance().load(context, img_server_small, login_logoUrl, -1, true);
                                } else {
                                    img_server_small.setVisibility(View.GONE);
                                    img_server_large.setVisibility(View.VISIBLE);
                                    img_pad.setVisibility(View.GONE);
                                    GlideUtil.getInstance().load(context, img_server_large, login_logoUrl, -1, true);
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                img_server_small.setVisibility(View.VISIBLE);
                                img_server_large.setVisibility(View.GONE);
                                img_pad.setVisibility(View.GONE);
                                GlideUtil.getInstance().load(context, img_server_small, login_logoUrl, -1, true);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    img_server_small.setVisibility(View.VISIBLE);
                    img_server_large.setVisibility(View.GONE);
                    img_pad.setVisibility(View.GONE);
                    GlideUtil.getInstance().load(context, img_server_small, login_logoUrl, -1, true);
                }
            }
        } else {
            ll_default_logo.setVisibility(View.VISIBLE);
            ll_logo_server.setVisibility(View.GONE);
        }
    }

    /**
     * Re-tints the eye icon with the function colour, or removes the tint when loginInfo or the
     * colour is missing.
     */
    private void see_passwordClick() {
        if (loginInfo == null) {
            DrawableTintUtil.unTintListDrawable(new ImageView[]{see_password});
        } else {
            String login_func_txt_color = loginInfo.getLogin_func_txt_color();
            if (!TextUtils.isEmpty(login_func_txt_color)) {

                DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(login_func_txt_color)), new ImageView[]{see_password});
            } else {

                DrawableTintUtil.unTintListDrawable(new ImageView[]{see_password});
            }
        }
    }

    /**
     * Colours the icons and function links with login_func_txt_color, or restores defaults when it
     * is empty. It reads loginInfo without a null check, so it is only called after
     * updateViewFromServer has checked loginInfo.
     */
    private void initOtherFuncView(ImageView[] ivs) {

        String login_func_txt_color = loginInfo.getLogin_func_txt_color();
        TextView[] tevs = new TextView[]{tv_new_register, tv_find_password, tv_change_server, mMultiLanguageText, save_password_text};
        if (!TextUtils.isEmpty(login_func_txt_color)) {

            DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(login_func_txt_color)), ivs);

            TextViewUtils.setTextColor(Color.parseColor(login_func_txt_color), tevs);
            int nameColor = Color.parseColor(login_func_txt_color);
            mMultiLanguageText.setTextColor(nameColor);
            save_password_image.setColorFilter(nameColor);
            agress_tip_image.setColorFilter(nameColor);
            agress_tip_text.setTextColor(Color.parseColor(login_func_txt_color));
        } else {
            DrawableTintUtil.unTintListDrawable(ivs);

            TextViewUtils.setTextColor(getResources().getColor(R.color.login_color), tevs);


            // With no function colour the language text is white, unlike the other links, which
            // get login_color.
            mMultiLanguageText.setTextColor(Color.WHITE);
            agress_tip_text.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.login_color));
        }

    }

    /**
     * Sets the login button's text and background. With a custom background colour, alpha is 1.0
     * when username and password are both filled and 0.5 otherwise; without one, setDefaultLoginBg
     * decides. It runs after every edit through textWatcher.
     */
    private void setBtnBackgroundAndColor() {
        if (loginInfo == null) {
            setDefaultLoginBg();
            btn_login.setTextColor(getResources().getColor(R.color.white));
        } else {
            String login_btn_txt_color = loginInfo.getLogin_btn_txt_color();
            String login_btn_bg_color = loginInfo.getLogin_btn_bg_color();
            if (!TextUtils.isEmpty(login_btn_txt_color)) {
                btn_login.setTextColor(Color.parseColor(login_btn_txt_color));
            } else {
                btn_login.setTextColor(getResources().getColor(R.color.white));
            }

            if (!TextUtils.isEmpty(login_btn_bg_color)) {
                btn_login.setBackgroundColor(Color.parseColor(login_btn_bg_color));
                if (!StringUtil.isEmpty(et_username.getText().toString()) && !StringUtil.isEmpty(et_userpassword.getText().toString())) {
                    btn_login.setAlpha(1.0f);
                } else {
                    btn_login.setAlpha(0.5f);
                }
            } else {
                setDefaultLoginBg();
            }
        }
    }

    /**
     * Default button look at full alpha: the login_button_disable_bg drawable when both fields are
     * filled; otherwise black2 on the shadow style and the grey drawable on a plain background.
     */
    private void setDefaultLoginBg() {
        btn_login.setAlpha(1.0f);
        if (!StringUtil.isEmpty(et_username.getText().toString()) && !StringUtil.isEmpty(et_userpassword.getText().toString())) {
            btn_login.setBackgroundResource(R.drawable.login_button_disable_bg);
        } else {
            if (isShowShadow) {
                btn_login.setBackgroundColor(getResources().getColor(R.color.black2));
            } else {
                btn_login.setBackgroundResource(R.drawable.login_button_grey_bg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings fetch runs from onResume so it also happens on return from other screens
        // while the flag is still true, for example after a failed fetch.
        if (shouldRequestServerSetting) {
            getSettingFromSercer(server);
        } else {
            if (getWindow() != null) {
                if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                    // FLAG_SECURE keeps the window out of screenshots and recordings while the
                    // server's and_no_screenshot switch is on.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        }

    }


    /**
     * Keeps what the server's settings (passport/getsetting) switch on and off in the program's config;
     * the server screen reads them the same way.
     */
    static void readServerConfig(Context context, JSONObject json) {
        // Each flag is true only when the value is the text "1"; anything else, including a
        // missing key, gives false.
        WeaverApplication.config.enable_register = "1".equals(ActivityUtil.getDataFromJson(json, "enable_register"));
        WeaverApplication.config.enable_retrieve = "1".equals(ActivityUtil.getDataFromJson(json, "enable_retrieve"));
        WeaverApplication.config.custom_retrieve_page = ActivityUtil.getDataFromJson(json, "custom_retrieve_page");
        WeaverApplication.config.enable_login_captcha = "1".equals(ActivityUtil.getDataFromJson(json, "enable_login_captcha"));
        WeaverApplication.config.enable_register_captcha = "1".equals(ActivityUtil.getDataFromJson(json, "enable_register_captcha"));
        WeaverApplication.config.enable_sms_captcha = "1".equals(ActivityUtil.getDataFromJson(json, "enable_sms_captcha"));
        WeaverApplication.config.enable_update_baseinfo = "1".equals(ActivityUtil.getDataFromJson(json, "enable_update_baseinfo"));
        WeaverApplication.config.enable_update_password = "1".equals(ActivityUtil.getDataFromJson(json, "enable_update_password"));
        WeaverApplication.config.enable_sync = "1".equals(ActivityUtil.getDataFromJson(json, "enable_sync"));
        WeaverApplication.config.sync_url = ActivityUtil.getDataFromJson(json, "sync_url");
        // Most client switches sit in the nested config_info object; the register, retrieve,
        // captcha, sync and update_check_android values come from the top level.
        JSONObject config_info = ActivityUtil.getJSONFromJson(json, "config_info");
        WeaverApplication.config.manager_enable_revoke_msg = "1".equals(ActivityUtil.getDataFromJson(config_info, "pc_group_can_recall_all_message"));
        WeaverApplication.config.file_assistant = ActivityUtil.getDataFromJson(config_info, "file_assistant");

        WeaverApplication.config.msg_auto_search = "1".equals(ActivityUtil.getDataFromJson(config_info, "msg_auto_search"));
        WeaverApplication.config.msg_file_allow_exts = ActivityUtil.getDataFromJson(config_info, "msg_file_allow_exts");
        WeaverApplication.config.msg_group_atall = "1".equals(ActivityUtil.getDataFromJson(config_info, "msg_group_atall"));
        WeaverApplication.config.msg_dont_disturb = "1".equals(ActivityUtil.getDataFromJson(config_info, "msg_dont_disturb"));
        WeaverApplication.config.msg_list_group = "1".equals(ActivityUtil.getDataFromJson(config_info, "msg_list_group"));
        WeaverApplication.config.app_chat_report_link = ActivityUtil.getDataFromJson(config_info, "app_chat_report_link");
        WeaverApplication.config.shieldSavePic = "1".equals(ActivityUtil.getDataFromJson(config_info, "shieldSavePic"));
        WeaverApplication.config.and_h5_method_support = ActivityUtil.getDataFromJson(config_info, "and_h5_method_support");
        WeaverApplication.config.openMessageOfficeFileByWPSPro = "1".equals(ActivityUtil.getDataFromJson(config_info, "openMessageOfficeFileByWPSPro"));
        WeaverApplication.config.client_PrivateChat_HiddenName = "1".equals(ActivityUtil.getDataFromJson(config_info, "client_PrivateChat_HiddenName"));
        WeaverApplication.config.and_force_update = "1".equals(ActivityUtil.getDataFromJson(config_info, "and_force_update"));
        WeaverApplication.config.show_wechat_fileshare = "1".equals(ActivityUtil.getDataFromJson(config_info, "show_wechat_fileshare"));
        WeaverApplication.config.block_voip_video = "1".equals(ActivityUtil.getDataFromJson(config_info, "block_voip_video"));
        WeaverApplication.config.isShowNotificationSetting = "1".equals(ActivityUtil.getDataFromJson(config_info, "isShowNotificationSetting"));
        // which fingerprint check Security offers, as the start reads it; its row shows for either (PatternLockActivity)
        WeaverApplication.config.isUseTecentFingerPrint = "2".equals(ActivityUtil.getDataFromJson(config_info, "finger_status"));
        WeaverApplication.config.isUseSystemFingerPrint = "1".equals(ActivityUtil.getDataFromJson(config_info, "finger_status"));
        // The finger row is shown when finger_status is "1" or "2".
        WeaverApplication.config.isShowFingerLayout = WeaverApplication.config.isUseTecentFingerPrint || WeaverApplication.config.isUseSystemFingerPrint;
        WeaverApplication.config.personCard_openFollow = "1".equals(ActivityUtil.getDataFromJson(config_info, "personCard_openFollow"));
        WeaverApplication.config.showLogoutInMyFragment = "1".equals(ActivityUtil.getDataFromJson(config_info, "showLogoutInMyFragment"));
        WeaverApplication.config.phone_black_list = "1".equals(ActivityUtil.getDataFromJson(config_info, "phone_black_list"));
        WeaverApplication.config.enable_transfer_task = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_transfer_task"));
        // 通讯录入口
        WeaverApplication.config.enable_org = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_org"));
        WeaverApplication.config.enable_my_dept = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_my_dept"));
        WeaverApplication.config.enable_mobile_contacts = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_mobile_contacts"));
        WeaverApplication.config.enable_my_group = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_my_group"));
        WeaverApplication.config.enable_my_attend = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_my_attend"));
        WeaverApplication.config.enable_my_sub = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_my_sub"));
        WeaverApplication.config.enable_my_branch = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_my_branch"));
        WeaverApplication.config.enable_comm_group = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_comm_group"));
        WeaverApplication.config.enable_comm_contacts = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_comm_contacts"));
        // 群标记
        Constants.group_tag = "1".equals(ActivityUtil.getDataFromJson(config_info, "group_tag"));
        // 日志上传
        Constants.client_log_report_flag = "1".equals(ActivityUtil.getDataFromJson(config_info, "client_log_report_flag"));
        // 群禁言
        Constants.group_chat_disabled = "1".equals(ActivityUtil.getDataFromJson(config_info, "group_chat_disabled"));
        // 在线状态
        Constants.online_state = "1".equals(ActivityUtil.getDataFromJson(config_info, "online_state"));

        WeaverApplication.config.video_thumbnail = "1".equals(ActivityUtil.getDataFromJson(config_info, "video_thumbnail"));
        WeaverApplication.config.video_play_online = "1".equals(ActivityUtil.getDataFromJson(config_info, "video_play_online"));
        WeaverApplication.config.openTOPSECVPNLogin = "1".equals(ActivityUtil.getDataFromJson(config_info, "openTOPSECVPNLogin"));
        WeaverApplication.config.is_open_development = "1".equals(ActivityUtil.getDataFromJson(config_info, "is_open_development"));
        WeaverApplication.config.is_open_simulator_check = "1".equals(ActivityUtil.getDataFromJson(config_info, "is_open_simulator_check"));
        // 选服自动登录开关
        String enable_autogiration = ActivityUtil.getDataFromJson(config_info, "enable_autogiration");
        // Both "1" and "2" turn automatic login after server choice on; any other value turns it
        // off.
        if ("1".equals(enable_autogiration) || "2".equals(enable_autogiration)) {
            WeaverApplication.config.enable_autogiration = true;
        } else {
            WeaverApplication.config.enable_autogiration = false;
        }
        WeaverApplication.config.block_image_text = ActivityUtil.getDataFromJson(config_info, "block_image_text");
        WeaverApplication.config.block_image_url = ActivityUtil.getDataFromJson(config_info, "block_image_url");
        WeaverApplication.config.open_qys_threshold = ActivityUtil.getDataFromJson(config_info, "open_qys_threshold");
        WeaverApplication.config.qys_domain = ActivityUtil.getDataFromJson(config_info, "qys_domain");
        WeaverApplication.config.is_open_Anti_hijacking = "1".equals(ActivityUtil.getDataFromJson(config_info, "is_open_Anti_hijacking"));
        WeaverApplication.config.forbid_virtual = "1".equals(ActivityUtil.getDataFromJson(config_info, "forbid_virtual"));
        WeaverApplication.config.record_may_virtual_android = "1".equals(ActivityUtil.getDataFromJson(config_info, "record_may_virtual_android"));
        WeaverApplication.config.face_pos_yaw = "1".equals(ActivityUtil.getDataFromJson(config_info, "face_pos_yaw"));
        WeaverApplication.config.authenticatorCertType = "1".equals(ActivityUtil.getDataFromJson(config_info, "authenticatorCertType"));
        WeaverApplication.config.face_random = "1".equals(ActivityUtil.getDataFromJson(config_info, "face_random"));
        WeaverApplication.config.face_actions_android = ActivityUtil.getDataFromJson(config_info, "face_actions_android");
        WeaverApplication.config.useOldUseAgent = "1".equals(ActivityUtil.getDataFromJson(config_info, "useOldUseAgent"));
        WeaverApplication.config.androidCustomUserAgent = ActivityUtil.getDataFromJson(config_info, "androidCustomUserAgent");
        WeaverApplication.config.and_pre_update = "1".equals(ActivityUtil.getDataFromJson(config_info, "and_pre_update"));
        // 版本更新检测
        WeaverApplication.config.update_check_android = "1".equals(ActivityUtil.getDataFromJson(json, "update_check_android"));

        // This cid is what later triggers updateDataFromServer in the fetch callback and in
        // onActivityResult.
        WeaverApplication.config.cid = ActivityUtil.getDataFromJson(config_info, "cid");
        // 拨号盘开关
        WeaverApplication.config.app_call_btn_mode_open = "2".equals(ActivityUtil.getDataFromJson(config_info, "app_call_btn_mode"));
        WeaverApplication.config.app_call_dial_disable = "1".equals(ActivityUtil.getDataFromJson(config_info, "app_call_dial_disable"));
        // 音视频会议人数上限
        WeaverApplication.config.video_count_limit = ActivityUtil.getIntFromJsonByMeeting(config_info, "video_count_limit", 16);//默认是16人
        // 随机键盘
        WeaverApplication.config.isRandomKeyBoard = "1".equals(ActivityUtil.getDataFromJson(config_info, "isRandomKeyBoard"));
        WeaverApplication.config.isUseKuangShi = "1".equals(ActivityUtil.getDataFromJson(config_info, "isUseKuangShi"));

        // 代理控制
        WeaverApplication.config.proxyControl = ActivityUtil.getDataFromJson(config_info, "proxyControl");

        // 是否允许外发共享
        WeaverApplication.config.enable_external_share_list = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_external_share_list"));

        WeaverApplication.config.and_no_screenshot = "1".equals(ActivityUtil.getDataFromJson(config_info, "and_no_screenshot"));
        WeaverApplication.config.create_wx_group = "1".equals(ActivityUtil.getDataFromJson(config_info, "create_wx_group"));
        WeaverApplication.config.chooseImage_onlyone = "1".equals(ActivityUtil.getDataFromJson(config_info, "chooseImage_onlyone"));
        WeaverApplication.config.and_safe_tips = "1".equals(ActivityUtil.getDataFromJson(config_info, "and_safe_tips"));
        WeaverApplication.config.jsapi_hiddenSystemBar_expand = "1".equals(ActivityUtil.getDataFromJson(config_info, "jsapi_hiddenSystemBar_expand"));

        // 拍照水印
        WeaverApplication.config.camera_location_watermark = "1".equals(ActivityUtil.getDataFromJson(config_info, "camera_location_watermark"));
        WeaverApplication.config.wellsign_bigFile_length = ActivityUtil.getDataFromJson(config_info, "wellsign_bigFile_length");

        WeaverApplication.config.iappSignIP = ActivityUtil.getDataFromJson(config_info, "iappSignIP");

        // The record number key is built from the app label, so each labelled build reads its own
        // entry.
        WeaverApplication.config.recordNum = ActivityUtil.getDataFromJson(config_info, ActivityUtil.getLable(context) + "-RecordNum");
        WeaverApplication.config.im_camera_to_gallery = "1".equals(ActivityUtil.getDataFromJson(config_info, "im_camera_to_gallery"));
        WeaverApplication.config.desAccessToken = "1".equals(ActivityUtil.getDataFromJson(config_info, "desAccessToken"));

        WeaverApplication.config.noAutoShowUpdateDialog  = "1".equals(ActivityUtil.getDataFromJson(config_info, "noAutoShowUpdateDialog"));

        // 隐藏关于页面
        WeaverApplication.config.hideAboutPage = "1".equals(ActivityUtil.getDataFromJson(config_info, "hideAboutPage"));
    }

    /**
     * Guards against a second settings fetch starting while one is running; both callbacks clear
     * it.
     */
    private boolean isGettingFromServer = false;

    /**
     * Fetches passport/getsetting for the given server with device type, size in pixels and
     * diagonal inches. On success it stores the server address, config switches, settingInfo,
     * login public key, privacyInfo and the request keys, then redraws the screen. An errcode
     * other than "0" throws, so only the guard is reset and the next onResume retries.
     */
    private void getSettingFromSercer(final String server) {
        if (isGettingFromServer) {
            return;
        }
        isGettingFromServer = true;
        EMobileTask.doAsync(LoginActivity.this, null, null,
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // "1" for phones and "2" for tablets, as judged by
                        // ActivityUtil.isTabletDevice.
                        String device_type = "1";
                        if (ActivityUtil.isTabletDevice(context)) {
                            device_type = "2"; //平板
                        }

                        // 计算分辨率和屏幕尺寸
                        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        Point realSize = new Point();
                        mWindowManager.getDefaultDisplay().getRealSize(realSize);

                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        int dpi = dm.densityDpi;
                        // Diagonal in inches from the real display size and the per-axis density.
                        // Example: 1080 by 2340 pixels at 400 dpi gives 2.7 and 5.85 inches, and
                        // sqrt(7.29 + 34.22) is about 6.44.
                        double x = Math.pow(realSize.x / dm.xdpi, 2);
                        double y = Math.pow(realSize.y / dm.ydpi, 2);
                        double screenInches = Math.sqrt(x + y);// 屏幕尺寸，单位是英寸


                        String url = server + "/passport/getsetting?em_client_type=3&device_type=" + device_type
                                + "&device_width=" + width
                                + "&device_height=" + height
                                + "&device_size=" + screenInches;
                        JSONObject json = OkHttpHelper.getInstance(LoginActivity.this).getAndGetJson(url);

                        String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                        if (!"0".equals(errcode)) {
                            String errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                            throw new ServerMessageException(errmsg + ":" + errcode);
                        }

                        // The server address is stored before the config is read, so image
                        // addresses resolved later point at this server.
                        WeaverApplication.application.setServerAddress(server);
                        readServerConfig(LoginActivity.this, json);

                        WeaverApplication.settingInfo = new Gson().fromJson(json.toString(), SettingInfo.class);
                        // The login public key is only replaced when the reply carries one, so a
                        // key from an earlier reply stays otherwise.
                        if (WeaverApplication.settingInfo.getLogin_info() != null && WeaverApplication.settingInfo.getLogin_info().getLogin_public_key() != null) {
                            WeaverApplication.login_public_key = WeaverApplication.settingInfo.getLogin_info().getLogin_public_key();
                        }

                        final String key_rsa_encry = "h5_publickey";

                        // privacyInfo is always replaced. Without privacy_info in the response,
                        // all its fields are null, which means the privacy gate in doLogin does
                        // not apply.
                        if (json.has("privacy_info")) {
                            privacyInfo = new PrivacyInfo();
                            JSONObject privacy = ActivityUtil.getJSONFromJson(json, "privacy_info");
                            privacyInfo.login_txt = ActivityUtil.getDataFromJson(privacy, "login_txt");
                            privacyInfo.login_link = ActivityUtil.getDataFromJson(privacy, "login_link");
                            privacyInfo.enable_login = ActivityUtil.getDataFromJson(privacy, "enable_login");
                            privacyInfo.login_color = ActivityUtil.getDataFromJson(privacy, "login_color");
                            privacyInfo.about_txt = ActivityUtil.getDataFromJson(privacy, "about_txt");
                            privacyInfo.enable_about = ActivityUtil.getDataFromJson(privacy, "enable_about");
                            privacyInfo.login_check = ActivityUtil.getDataFromJson(privacy, "login_check");
                            privacyInfo.login_default = ActivityUtil.getDataFromJson(privacy, "login_default");
                            privacyInfo.login_tips = ActivityUtil.getDataFromJson(privacy, "login_tips");
                            privacyInfo.about_link = ActivityUtil.getDataFromJson(privacy, "about_link");
                        } else {
                            privacyInfo = new PrivacyInfo();
                        }

                        // A reply without h5_publickey throws at getJSONObject, and the catch
                        // clears all four static keys; the persisted encryptData file is not
                        // rewritten in that case.
                        try {
                            JSONObject json_rsa = json.getJSONObject(key_rsa_encry);
                            OkHttpHelper.key_encrypt = ActivityUtil.getDataFromJson(json_rsa, "key_encrypt");
                            OkHttpHelper.data_encrypt = ActivityUtil.getDataFromJson(json_rsa, "data_encrypt");
                            OkHttpHelper.rsa_publickey = ActivityUtil.getDataFromJson(json_rsa, "rsa_publickey");
                            OkHttpHelper.sm2_publickey = ActivityUtil.getDataFromJson(json_rsa, "sm2_publickey");
                            if (WeaverApplication.encryptData == null) {
                                WeaverApplication.encryptData = new EncryptData();
                            }
                            WeaverApplication.encryptData.key_encrypt = OkHttpHelper.key_encrypt;
                            WeaverApplication.encryptData.data_encrypt = OkHttpHelper.data_encrypt;
                            WeaverApplication.encryptData.rsa_publickey = OkHttpHelper.rsa_publickey;
                            WeaverApplication.encryptData.sm2_publickey = OkHttpHelper.sm2_publickey;

                            weaver.fw.com.util.ObjectToFile.writeObject(LoginActivity.this, WeaverApplication.encryptData, "encryptData", null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            OkHttpHelper.key_encrypt = null;
                            OkHttpHelper.data_encrypt = null;
                            OkHttpHelper.rsa_publickey = null;
                            OkHttpHelper.sm2_publickey = null;
                        }
                        return true;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                        isGettingFromServer = false;
                        // Cleared on success only, so a failed fetch is retried on the next
                        // onResume.
                        shouldRequestServerSetting = false;
                        if (result) {
                            //从服务器获取配置成功加载页面背景和其他view
                            if (!ActivityUtil.isActivityDestory(LoginActivity.this)) {
                                updateViewFromServer();
                            }
                            PictureUrlUtil.saveSettingAndDownPic(LoginActivity.this);
                        }
                        // With a cid from the new settings, the language data is requested for it.
                        if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.cid)
                                && !ActivityUtil.isActivityDestory(LoginActivity.this)) {
                            updateDataFromServer(WeaverApplication.config.cid, true);
                        }
                        if (getWindow() != null) {
                            if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                            } else {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            }
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {
                        isGettingFromServer = false;
                    }
                });
    }

    @Override
    public void onDo() {
        // Called by the secure keyboard, so its confirm key behaves like the login button.
        doLogin();
    }

    /**
     * Checks agreement, the proxy rule and the input fields, then starts the login chain with a
     * loading dialog. Every early return after the dialog appears dismisses it, and the chain's
     * steps dismiss it when they end.
     */
    private void doLogin() {


        // A stored agreement for this server wins; otherwise login_default decides, as for the
        // checkbox.
        boolean isAgreeP = isAgressPrivacy(server, "1".equals(privacyInfo.login_default));

        // The agreement gate runs only for enable_login "1", the same value that shows the tip
        // bar.
        if ("1".equals(privacyInfo.enable_login)) {
            if (!isAgreeP) {
                // Without agreement a notice is shown, using the server's login_tips when present,
                // and the login stops; confirming only hides the secure keyboard.
                AlertDialog alertDialog = new AlertDialog(LoginActivity.this).builder();
                if (StringUtil.isNotEmpty(privacyInfo.login_tips)) {
                    alertDialog.setMsg(privacyInfo.login_tips);
                } else {
                    alertDialog.setMsg(getString(R.string.sure_privacy));
                }
                alertDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        relakey.setVisibility(View.GONE);
                        loginRelativeLayout.setKeyBoardDown();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
                return;
            }
        }

        // proxyControl "2" forbids logging in through a Wi-Fi proxy; the user gets a notice and no
        // request is sent.
        if (WeaverApplication.config != null && "2".equals(WeaverApplication.config.proxyControl) && NetworkUtil.isWifiProxy(this)) {
            //使用wifi代理时禁止登录
            final String title = LanguageUtil.getText(LoginActivity.this, "prompt");
            final String msg = LanguageUtil.getText(LoginActivity.this, "proxy_forbid");
            ActivityUtil.sureDialog(LoginActivity.this, title, msg);
            return;
        }

        Dialog loadingDialog = ActivityUtil.createLoadingDialog(LoginActivity.this, LanguageUtil.getText(LoginActivity.this, "loging"));
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        relakey.setVisibility(View.GONE);
        loginRelativeLayout.setKeyBoardDown();
        // The previous account's cached conversations and sync stamp are cleared before the new
        // login, as in dandianLogin.
        try {
            // 清空会话消息缓存
            if (RongContext.getInstance() != null && RongContext.getInstance().conversationCacheData != null && !RongContext.getInstance().conversationCacheData.isEmpty()) {
                RongContext.getInstance().conversationCacheData.clear();
            }
            // 清空会话列表同步时间戳
            ObjectToFile.writeObjectInBackground("", "pull_conversations_stamp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = server + "/passport/login";

        String user_id = et_username.getText().toString();
        String user_pass = et_userpassword.getText().toString();
        String code = et_logincode.getText().toString();

        if (StringUtil.isEmpty(user_id)) {
            loadingDialog.dismiss();
            ActivityUtil.DisplayToast(LoginActivity.this, "账号不能为空");
            return;
        }

        if (StringUtil.isEmpty(user_pass)) {
            loadingDialog.dismiss();
            ActivityUtil.DisplayToast(LoginActivity.this, "密码不能为空");
            return;
        }

        // The captcha is required only while the server's enable_login_captcha switch is on.
        if (WeaverApplication.config.enable_login_captcha == true) {
            if (StringUtil.isEmpty(code)) {
                loadingDialog.dismiss();
                ActivityUtil.DisplayToast(LoginActivity.this, "验证码不能为空");
                return;
            }
        }

        getListFromServer(url, user_id, user_pass, code, loadingDialog);

    }

    /**
     * Before the real login, may ask for READ_PHONE_STATE. On API 29 and above it goes straight
     * on. Below that it asks once per install, on API 23 and above, when the permission is
     * missing; the preference is set before the dialog shows, so the question is never repeated.
     * Both buttons continue the login whatever the grant result.
     */
    private void preLoginMainMethod(final String url, final String loginId, final String password, final String captchaText, final Dialog loadingDialog) {
        if(Build.VERSION.SDK_INT>=29){
            loginMainMethod( url,  loginId,  password,  captchaText,  loadingDialog);
            return;
        }
        boolean phoneStateRequested = WeaverApplication.mPref.getBoolean("phoneStateRequested", false);
        boolean showDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !phoneStateRequested && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
        if(showDialog){
            WeaverApplication.mPref.edit().putBoolean("phoneStateRequested",true).commit();
            final AlertDialog alertDialog = new AlertDialog(LoginActivity.this).builder();
            alertDialog.setMsg(getString(R.string.state_permission_tip));
            alertDialog.setPositiveButton(getString(R.string.is_open_tick_default_value), new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new RxPermissions(LoginActivity.this).request(Manifest.permission.READ_PHONE_STATE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    loginMainMethod(url,loginId,password,captchaText,loadingDialog);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });
                }
            });

            alertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginMainMethod(url,loginId,password,captchaText,loadingDialog);
                }
            });

            alertDialog.setCancelable(false);
            alertDialog.show();
        }else{
            loginMainMethod(url,loginId,password,captchaText,loadingDialog);
        }
    }

    /**
     * Performs the login request and, on success, builds the account, reloads and rewrites the
     * saved config, caches theme data, prepares the local databases and writes the account
     * history. The callback then picks the next screen; on failure it shows the server message and
     * loads a new captcha. The dialog is dismissed in both callbacks.
     */
    private void loginMainMethod(final String url, final String userId,final String userPass,final String code,final Dialog loadingDialog) {
        // One-element array so the Callable can hand the errcode to the callback, which needs it
        // for the "99" case.
        final String[] errcode = {""};
        EMobileTask.doAsync(LoginActivity.this, null, LanguageUtil.getText(LoginActivity.this, "loging"),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        try {

                            // The message database and its files are reset before the request, so
                            // this happens even when the login then fails.
                            RongIM_DBHelper.resetMessageDB();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            FileUtils.cleanCurrentEnvironmentMessgaeDBFiles();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        boolean shouldSavePassword = WeaverApplication.mPref.getBoolean("shouldSavePassword", false);
                        // Reset to their defaults before each attempt so values from an earlier
                        // login cannot steer the callback.
                        face_login = false;
                        face_hasset = true;
                        JSONObject json;
                        if (isDanDianLogin) {
                            json = WeaverUtil.LoginFromThird(LoginActivity.this, url, userId, loginTokenFromThird, timestamp);
                        } else {
                            json = WeaverUtil.Login(LoginActivity.this, url, userId, userPass, udid, code);
                        }

                        errcode[0] = ActivityUtil.getDataFromJson(json, "errcode");
                        if ("0".equals(errcode[0])) {
                            // face_login is true only for "1"; face_hasset stays true unless the
                            // reply says "0".
                            face_login = "1".equals(ActivityUtil.getDataFromJson(json, "face_login"));
                            face_hasset = !"0".equals(ActivityUtil.getDataFromJson(json, "face_hasset"));
                            //登录成功
                            String access_token = ActivityUtil.getDataFromJson(json, "access_token");
                            //设置数据到通信框架中
                            OkHttpHelper.getInstance(LoginActivity.this).setAccess_token(access_token);

                            Contacts contacts = new Contacts();
                            contacts.operationLogId = ActivityUtil.getDataFromJson(json, "operationLogId");
                            contacts.gender = ActivityUtil.getDataFromJson(json, "gender");
                            contacts.nickName = ActivityUtil.getDataFromJson(json, "base_nick_name");
                            contacts.mobile = ActivityUtil.getDataFromJson(json, "mobile");
                            contacts.avatar = ActivityUtil.getDataFromJson(json, "avatar");
                            contacts.userName = ActivityUtil.getDataFromJson(json, "base_user_name");

                            contacts.userId = ActivityUtil.getDataFromJson(json, "base_user_id");
                            contacts.email = null;
                            contacts.birthday = ActivityUtil.getDataFromJson(json, "birthday");
                            // 工作状态
                            contacts.work_status_icon = ActivityUtil.getDataFromJson(json, "work_cond_icon");
                            contacts.work_status_text = ActivityUtil.getDataFromJson(json, "work_cond_txt");
                            contacts.work_status_edit = ActivityUtil.getDataFromJson(json, "work_status_edit");
                            contacts.loginId = userId;
                            // With saving on, the password is stored encrypted and psStatue set to
                            // 1, which initView decrypts next time; otherwise an empty password is
                            // stored.
                            if (shouldSavePassword) {
                                ConcealManager concealManager = ConcealManager.getInstance(LoginActivity.this);
                                String encryptStr = concealManager.encrypt(userPass, ConcealManager.getsdacssd());
                                contacts.psStatue = 1;
                                contacts.password = encryptStr;
                            } else {
                                String password = "";
                                contacts.password = password;
                            }
                            contacts.server = server;

                            String face_biopsy = ActivityUtil.getDataFromJson(json, "face_biopsy");

                            WeaverApplication.application.setBaseUserId(contacts.userId);
                            WeaverApplication.application.setCurrentUserName(contacts.userName);
                            // The in-memory config is replaced by the one read from the "config"
                            // file, so these three values are copied out first and written back
                            // afterwards; a missing file gives a new Config.
                            boolean isUseKuangShi = WeaverApplication.config.isUseKuangShi;
                            boolean face_random = WeaverApplication.config.face_random;
                            boolean android_face_biopsy = WeaverApplication.config.android_face_biopsy;
                            try {
                                WeaverApplication.config = (Config) weaver.fw.com.util.ObjectToFile.readObject(LoginActivity.this, "config", null);
                                if (WeaverApplication.config == null) {
                                    WeaverApplication.config = new Config();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The request keys are written again only when a key_encrypt value is
                            // present.
                            if (WeaverApplication.encryptData != null && !TextUtils.isEmpty(WeaverApplication.encryptData.key_encrypt)) {
                                weaver.fw.com.util.ObjectToFile.writeObject(LoginActivity.this, WeaverApplication.encryptData, "encryptData", null);
                            }
                            WeaverApplication.config.isUseKuangShi = isUseKuangShi;
                            WeaverApplication.config.face_random = face_random;
                            WeaverApplication.config.contacts = contacts;
                            WeaverApplication.config.msg_token = access_token;

                            // 储存人脸识别返回的字段
                            WeaverApplication.config.face_biopsy = !"0".equals(face_biopsy);
                            WeaverApplication.config.android_face_biopsy = android_face_biopsy;
                            WeaverApplication.config.throughsetting = ActivityUtil.getDataFromJson(json, "throughsetting");
                            // throughsetting is also kept in its own preference, apart from the
                            // config file.
                            WeaverApplication.mPref.edit().putString("throughsetting", WeaverApplication.config.throughsetting).commit(); // 单独缓存

                            weaver.fw.com.util.ObjectToFile.writeObject(LoginActivity.this, WeaverApplication.config, "config", null);

                            String url = server + "/api/theme/client/get?" + "client_type=3";
                            WeaverUtil.cacheServerConfigData(LoginActivity.this, server, url);

                            RongIM.getSwToken(server, false, LoginActivity.this);
                            final String dbName = (server + contacts.userId).replace(".", "").replace("/", "").replace(":", "").replace("https", "").replace("http", "");
                            // 本地配置数据库
                            EM_DataBase.checkSHUDB(LoginActivity.this, dbName);
                            // 写入历史帐号

                            String serverForHistory = server;
                            // A trailing "/emp" is cut off for history, so "host/emp" is stored as
                            // "host".
                            if (serverForHistory.endsWith("/emp")) {
                                try {
                                    serverForHistory = serverForHistory.substring(0, serverForHistory.lastIndexOf("/emp"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The history keeps the password only when saving is on; otherwise an
                            // empty string.
                            CommonSqlHelper.getHelper().insertAccountHistory(LoginActivity.this, serverForHistory, userId, shouldSavePassword ? userPass : "");
                            // the user's main tasks (main_task_cycle, tasklist) come with the login
                            TaskInfoManager.getInstance().init(LoginActivity.this, json);

                            return true;
                        } else {
                            errmsg = "";

                            SsoLoginUtil.toBindDevice(json);

                            errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                            return false;
                        }
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean resultState) {
                        if (resultState) {
                            // The current user name is set to the typed login id here, replacing
                            // the userName set in the Callable.
                            WeaverApplication.application.setCurrentUserName(userId);
                            // Neither face login nor face_awake means the plain path: straight to
                            // main, unless forced security is on and none of pattern, finger,
                            // face, new finger or QYS authorisation is active, in which case the
                            // lock setup screen opens under request 2031.
                            if (!face_login && !WeaverApplication.config.face_awake) {
                                // 走原生流程
                                if (WeaverApplication.config != null && WeaverApplication.config.app_force_security == true) {// 是否强制开启屏锁
                                    boolean isOpenPattern = PatternLockUtils.isOpenPattern();// 是否开启了屏锁
                                    boolean isOpenFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()
                                            + "isOpenFinger", false);// 是否开启了指纹
                                    boolean isOpenFace = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()
                                            + "isOpenFace", false);// 是否开启了人脸
                                    boolean isOpenNewFinger = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()
                                                    + "isOpenNewFinger",
                                            false);
                                    boolean isOpenQYSAuth = (WeaverApplication.mPref
                                            .getBoolean(ActivityUtil.getServerAndUserString()
                                                            + "isOpenQYSAuth",
                                                    false)
                                            && WeaverApplication.config.enAbleQYSAuthEncrpty);
                                    if (!isOpenPattern && !isOpenFinger && !isOpenFace && !WeaverApplication.config.face_awake
                                            && !isOpenNewFinger && !isOpenQYSAuth) {
                                        // 跳转到屏锁设置
                                        Intent intent = new Intent(LoginActivity.this,
                                                PatternLockActivity.class);
                                        intent.putExtra("isFromLoginActivity", true);
                                        startActivityForResult(intent, 2031);
                                    } else {
                                        toMain();
                                    }
                                } else {
                                    toMain();
                                }

                            } else {
                                // 走人脸流程
                                if (!face_hasset && !WeaverApplication.config.face_hasset) {
                                    // 进行实名认证
                                    ActivityUtil.openConectionFaceVertify(LoginActivity.this, 7246, null, 0, 0);
                                } else {
                                    // 已实名认证
                                    ActivityUtil.openFaceVertify(LoginActivity.this, 3210, null, 0, 0);
                                }
                            }


                        } else {
                            ActivityUtil.DisplayToast(LoginActivity.this, errmsg);
                            // Errcode "99" also shows the restriction dialog; only with
                            // android_private "1" and a link does it offer a download.
                            if ("99".equals(errcode[0])) {
                                if ("1".equals(android_private)) {
                                    if (StringUtil.isNotEmpty(android_link)) {
                                        WeaverUtil.showDownloadDialog(LoginActivity.this, "系统限制此App不能登录使用，是否下载使用对应的App？", android_link, true);
                                    } else {
                                        WeaverUtil.showDownloadDialog(LoginActivity.this, "系统限制此App不能登录使用", "", false);
                                    }
                                } else {
                                    WeaverUtil.showDownloadDialog(LoginActivity.this, "系统限制此App不能登录使用", "", false);
                                }
                            }
                            if (!ActivityUtil.isActivityDestory(LoginActivity.this)) {
                                // After a failed login a new udid and captcha image are loaded so
                                // the next attempt pairs its code with the new key.
                                udid = ActivityUtil.getUid();
                                String url = server + "/captcha?key=" + udid;
                                Glide.with(LoginActivity.this)
                                        .load(url)
                                        .into(verty_image);
                            }
                        }
                        try {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception excp) {

                        // Errors are shown and the captcha renewed only while the activity still
                        // exists; the dialog is dismissed either way.
                        if (!ActivityUtil.isActivityDestory(LoginActivity.this)) {
                            ExceptionWorkAndToast.ExceptionToast(LoginActivity.this, excp);
                            if (!ActivityUtil.isActivityDestory(LoginActivity.this)) {
                                udid = ActivityUtil.getUid();
                                String url = server + "/captcha?key=" + udid;
                                Glide.with(LoginActivity.this)
                                        .load(url)
                                        .into(verty_image);
                            }
                        }
                        try {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, false, false);
    }

    private TextView save_password_text;

    /**
     * This is the only place that clears isLogOut. It records agreement for the server when
     * enable_login is "1", and forwards a shared-browser bundle when one was received.
     */
    private void toMain() {
        // Agreement is recorded globally only when the privacy bar was in force, which later seeds
        // privacyMap in onCreate and onActivityResult.
        if ("1".equals(privacyInfo.enable_login)) {
            ActivityUtil.setAgreePrivacyAllOver(server, true);
        }
        WeaverApplication.mPref.edit().putBoolean("isLogOut", false).commit();

        Intent intent = new Intent(this, MainActivity.class);
        if (isformbrower) {
            intent.putExtra("share_form_brower", formBrowerBundle);
        }
        intent.putExtra("server", server);
        intent.putExtra("isFromLoginActivity", true);
        startActivity(intent);
        // The login screen finishes so Back from MainActivity does not return here.
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) //覆写返回事件
    {
        // Back first closes the secure keyboard area and is consumed; only with it hidden does
        // Back act normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((relakey != null) && (relakey.getVisibility() == View.VISIBLE)) {
                relakey.setVisibility(View.GONE);//隐藏键盘
                loginRelativeLayout.setKeyBoardDown();
                return true;
            }
        }
        return super.onKeyDown(keyCode, paramKeyEvent);
    }


    /**
     * Keeps the system keyboard from opening on the given field. On API 16 and above it calls
     * setShowSoftInputOnFocus(false) by reflection, on 14 and 15 setSoftInputShownOnFocus; older
     * versions, or a missing method, fall back to TYPE_NULL input, which also blocks the keyboard.
     * Other reflection errors are only printed.
     */
    public void hideSoftInputMethod(EditText ed) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            // 通过反射禁止获取焦点时弹出系统软键盘
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void addLayoutListener(final View main, final View scroll) {
    }

    /**
     * Restyles the login button after each change to the username or password, so its alpha and
     * background follow whether both are filled; errors are only printed.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable e) {
            try {
                setBtnBackgroundAndColor();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence seq, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence seq, int start, int before,
                                  int count) {
        }
    };

    /**
     * Builds a new secure keyboard for the password field, used after the server screen returns.
     */
    private void resetkeyboard() {
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        keyboardUtil = new KeyboardUtil(this, et_userpassword, keyboardView, relakey, this);
    }

    /**
     * Written by the login Callable and read in its success callback to choose between the plain
     * and face paths.
     */
    boolean face_login;
    boolean face_hasset = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The server screen's result replaces server, credentials, private-app data, language
        // switch and privacy data, then redraws everything. shouldRequestServerSetting is cleared
        // because these settings came with the result, so onResume does not fetch again. The early
        // return skips the super call.
        if (resultCode == RESULT_OK && requestCode == 100) {
            resetkeyboard();
            mLastSelectLanguageTag = SPUtil.getInstance(context).getCurrentLanguageTag();
            String name = data.getStringExtra("name");
            String password = data.getStringExtra("password");
            android_link = data.getStringExtra("android_link");
            android_private = data.getStringExtra("android_private");
            mIsOpenMultiLanguage = data.getBooleanExtra("isOpenMultiLanguage", false);
            if (StringUtil.isNotEmpty(name)) {
                et_username.setText(name);
            }
            isSelectFromServer = true;
            hideSeePassword();
            // As in onCreate, a password longer than 32 characters is dropped and the field left
            // empty.
            if (StringUtil.isNotEmpty(password) && password.length() > 32) {
                password = "";
            }
            et_userpassword.setText(password);
            // The caret is placed at the end of a filled password.
            if (StringUtil.isNotEmpty(password)) {
                et_userpassword.setSelection(et_userpassword.getText().toString().length());
            }
            server = data.getStringExtra("server");
            shouldRequestServerSetting = false;
            try {
                // A missing privacyInfo becomes an empty one, which turns the privacy bar and the
                // login agreement check off.
                PrivacyInfo info = (PrivacyInfo) data.getSerializableExtra("privacyInfo");
                if (info != null) {
                    privacyInfo = info;
                } else {
                    privacyInfo = new PrivacyInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ActivityUtil.isAgressPrivacyAllOver(server, false)) {
                setAgreePrivacy(server, true);
            }
            updatePrivacyView(privacyInfo);
            updateViewFromServer();
            decideMultiLanguageViewShowOrHide(mIsOpenMultiLanguage);
            if (mIsOpenMultiLanguage) {
                SPUtil.getInstance(context).saveHasOpenedMultiLanguage(true);
            } else {
                SPUtil.getInstance(context).saveHasOpenedMultiLanguage(false);
            }
            updateTextView();
            if (WeaverApplication.config != null
                    && StringUtil.isNotEmpty(WeaverApplication.config.cid) && !shouldRequestServerSetting) {
                updateDataFromServer(WeaverApplication.config.cid, true);
            }
            try {
                // Credentials read from a scan override the name and password set above when
                // present.
                String usernameScan = data.getStringExtra("userNameScan");
                String psdScan = data.getStringExtra("pswScan");
                if (StringUtil.isNotEmpty(usernameScan)) {
                    et_username.setText(usernameScan);
                }
                if (StringUtil.isNotEmpty(psdScan)) {
                    et_userpassword.setText(psdScan);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (resultCode == RESULT_OK && requestCode == CHANGE_LANGUAGE_REQUEST_CODE) { //监听选择多语言回调
            // Only the tag and texts are updated here; with a cid and no pending fetch the
            // language data is requested again.
            mLastSelectLanguageTag = data.getStringExtra("currentLanguageTag");
            updateTextView();
            if (WeaverApplication.config != null
                    && StringUtil.isNotEmpty(WeaverApplication.config.cid) && !shouldRequestServerSetting) {
                updateDataFromServer(WeaverApplication.config.cid, true);
            }
            return;
        } else if (-1 == resultCode && 3210 == requestCode && data != null) {
            // 人脸识别结果
            if (data.getBooleanExtra("isSuccess", false)) {
                toMain();
            } else {
                // 人脸识别失败次数
                final int vertifyFailedCount = data.getIntExtra("vertifyFailedCount", 0);
                // 检测活体失败次数
                final int liveFailedCount = data.getIntExtra("liveFailedCount", 0);

                // A retry dialog appears when comparison failed exactly once or liveness failed
                // one to three times; the counts are passed back so the verifier continues from
                // them. Example: vertifyFailedCount 2 or liveFailedCount 4 gives only the failure
                // toast.
                if (vertifyFailedCount == 1 || (liveFailedCount >= 1 && liveFailedCount <= 3)) {
                    AlertDialog alertDialog = new AlertDialog(LoginActivity.this);
                    alertDialog.builder();
                    if (vertifyFailedCount == 1) {
                        alertDialog.setMsg(LanguageUtil.getText(LoginActivity.this, "face_compare_failed").replace("\\n", ""));
                    } else {
                        alertDialog.setMsg(getString(R.string.operation_timo_out));
                    }

                    alertDialog.setTitle(getString(R.string.tip));
                    alertDialog.setCancelable(false);
                    // Quitting closes the dialog and leaves the user on the login screen.
                    alertDialog.setNegativeButton(getString(R.string.quit_vertify), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    alertDialog.setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtil.openFaceVertify(LoginActivity.this, 3210, null, vertifyFailedCount, liveFailedCount);
                        }
                    });

                    alertDialog.show();
                } else {
                    ActivityUtil.DisplayToast(LoginActivity.this, LanguageUtil.getText(LoginActivity.this, "face_verification_failed"));
                }
            }
            return;
        } else if (-1 == resultCode && 7246 == requestCode && data != null) {
            // After real-name setup succeeds, face verification starts with zero failure counts.
            if (data.getBooleanExtra("isSuccess", false)) {
                // 实名认证完成后进行人脸识别
                ActivityUtil.openFaceVertify(LoginActivity.this, 3210, null, 0, 0);
            }
            return;
        } else if (-1 == resultCode && 7247 == requestCode && data != null) {
            // 隐私条约页面返回的同意状态
            try {
                // The policy page may report a new checkbox lock ("enableCheck") and a new
                // agreement ("status"); status "1" agrees, any other value withdraws, and the bar
                // is redrawn either way.
                String changeAgreeStatusJson = data.getStringExtra("changeAgreeStatusJson");
                if (StringUtil.isNotEmpty(changeAgreeStatusJson)) {
                    JSONObject json = new JSONObject(changeAgreeStatusJson);
                    if (json.has("enableCheck")) {
                        privacyStatueControl.enableCheck = ActivityUtil.getDataFromJson(json,
                                "enableCheck");
                    }
                    if (json.has("status")) {
                        privacyStatueControl.status = ActivityUtil.getDataFromJson(json,
                                "status");
                        setAgreePrivacy(server, "1".equals(privacyStatueControl.status));
                    }
                    updatePrivacyView(privacyInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (-1 == resultCode && requestCode == 2031) {
            // 设置屏锁后返回
            toMain();
        }
        // Reached for the privacy and lock-setup results and any unmatched code; the earlier
        // branches return before it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void decideMultiLanguageViewShowOrHide(boolean isShow) {
        if (isShow) {
            mMultiLanguageText.setVisibility(View.VISIBLE);
        } else {
            mMultiLanguageText.setVisibility(View.GONE);
        }
    }

    private void selectLanguage(String lang_tag) {
        // Saves the tag through LocalManageUtil after a language download succeeds, or "" when the
        // server sent no language list.
        LocalManageUtil.saveSelectLanguage(this, lang_tag);
    }

    /**
     * Empties both the saved word file and the in-memory table so a failed download cannot leave
     * words from another language.
     */
    private void clearMultiLanguageCacheData() {
        // 将本地多语言文件数据和内存数据置空
        LogUtils.showErrorLog("LoginDebug",
                "LoginActivity的clearMultiLanguageCacheData（）");
        weaver.fw.com.util.ObjectToFile.writeObjectInMultiLanguage(context, "", "langDetailList", "");
        if (mMultiLanguageHashMap != null) {
            mMultiLanguageHashMap.clear();
        }
    }

    /**
     * Saves the raw word data to the file, then merges the parsed map into the in-memory table; an
     * empty or unparsable map leaves the table as cleared.
     */
    private void saveMultiLanguageCacheData(String langDetail) {
        // 将拿到的数据存入本地文件中
        weaver.fw.com.util.ObjectToFile.writeObjectInMultiLanguage(context, langDetail.toString(), "langDetailList", "");
        // 解析后存入内存
        Map<String, String> textMap = LanguageUtil.getMapForJson(langDetail);
        if (textMap != null && textMap.size() > 0 && mMultiLanguageHashMap != null) {
            mMultiLanguageHashMap.putAll(textMap);
        }
    }

    /**
     * Picks a language from mLanguageBeanList, downloads its words, saves the tag and continues to
     * preLoginMainMethod. The last entry with isdefault "1" wins; without one, the last chosen tag
     * is used, else the first entry. Example: en (not default) and zh_CN (default) gives zh_CN.
     * Only called when the list is non-empty.
     */
    private void getDefaultLanguageData(final String url, final String user_id, final String user_pass, final String pass_code, final Dialog loadingDialog) {

        clearMultiLanguageCacheData();

        String finalDefLanguageTag = "";
        if (mLanguageBeanList != null && mLanguageBeanList.size() > 0) {

            // 优先取默认语言，其次上一次选择的语言，最后取列表第一个
            for (LanguageBean languageBean : mLanguageBeanList) {
                if (languageBean != null && "1".equals(languageBean.isdefault)) {
                    finalDefLanguageTag = languageBean.lang_tag;
                }
            }
            if (TextUtils.isEmpty(finalDefLanguageTag)) {
                if (!TextUtils.isEmpty(mLastSelectLanguageTag)) {
                    finalDefLanguageTag = mLastSelectLanguageTag;
                } else {
                    finalDefLanguageTag = mLanguageBeanList.get(0).lang_tag;
                }
            }

            try {
                String finalFinalDefLanguageTag = finalDefLanguageTag;
                LogUtils.showErrorLog("LoginDebug",
                        "LoginActivity的getDefaultLanguageData()的finalDefLanguageTag:===" + finalFinalDefLanguageTag);

                EMobileTask.doAsync(LoginActivity.this, null, LanguageUtil.getText(LoginActivity.this, "processing"),
                        new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                // The address comes from the application's stored server address,
                                // not the server field.
                                String url = WeaverApplication.application.getServerAddress() + "/api/lang/client/detail?client_type=3&lang_tag="
                                        + finalFinalDefLanguageTag
                                        + "&version=";

                                JSONObject json = OkHttpHelper.getInstance(LoginActivity.this).getAndGetJson(url);

                                String errcode = ActivityUtil.getDataFromJson(json, "errcode");

                                // The saved language version is blanked before the errcode check,
                                // so it is cleared whether or not the download works.
                                SPUtil.getInstance(LoginActivity.this).saveCurrentLanguageVersion("");

                                // A failed reply clears the word cache and returns "", which the
                                // callback treats as failure.
                                if (!"0".equals(errcode)) {
                                    clearMultiLanguageCacheData();
                                    return "";
                                }
                                String lang_detail = ActivityUtil.getDataFromJson(json, "lang_detail");
                                saveMultiLanguageCacheData(lang_detail);
                                return SELECT_MULTILANGUAGE_SUCCESS;
                            }
                        }, new Callback<String>() {
                            @Override
                            public void onCallback(String result) {
                                if (SELECT_MULTILANGUAGE_SUCCESS.equals(result)) {
                                    // 保存当前选择的语言标志
                                    selectLanguage(finalFinalDefLanguageTag);
                                    LogUtils.showErrorLog("LoginDebug",
                                            "LoginActivity的getDefaultLanguageData的回调中finalDefLanguageTag" + finalFinalDefLanguageTag);
                                    // Only after the words are saved does the login continue.
                                    preLoginMainMethod(url, user_id, user_pass, pass_code, loadingDialog);
                                } else {
                                    // On failure the login stops and the dialog closes; the user
                                    // must press login again.
                                    Toast.makeText(context, "语言明细接口返回失败，请稍后再尝试登陆", Toast.LENGTH_SHORT).show();
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception exception) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when the server sent no language list: downloads words for the system language tag,
     * saves the tag and continues to preLoginMainMethod, or stops with a toast on failure.
     */
    private void getLanguageListIsNullData(final String url, final String user_id, final String user_pass, final String code, final Dialog loadingDialog) {

        clearMultiLanguageCacheData();
        final String finalDefLanguageTag = getSystemLanguageTag();

        try {
            EMobileTask.doAsync(LoginActivity.this, null, LanguageUtil.getText(LoginActivity.this, "processing"),
                    new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            String url = WeaverApplication.application.getServerAddress() + "/api/lang/client/detail?client_type=3&lang_tag="
                                    + finalDefLanguageTag
                                    + "&version=";
                            JSONObject json = OkHttpHelper.getInstance(LoginActivity.this).getAndGetJson(url);
                            String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                            SPUtil.getInstance(LoginActivity.this).saveCurrentLanguageVersion("");
                            if (!"0".equals(errcode)) {
                                clearMultiLanguageCacheData();
                                return "";
                            }
                            String lang_detail = ActivityUtil.getDataFromJson(json, "lang_detail");
                            saveMultiLanguageCacheData(lang_detail);
                            return SELECT_MULTILANGUAGE_SUCCESS;
                        }
                    }, new Callback<String>() {
                        @Override
                        public void onCallback(String result) {
                            if (SELECT_MULTILANGUAGE_SUCCESS.equals(result)) {
                                // 保存当前选择的语言标志
                                selectLanguage(finalDefLanguageTag);
                                LogUtils.showErrorLog("LoginDebug",
                                        "LoginActivity的getLanguageListIsNullData的回调中" + finalDefLanguageTag);
                                preLoginMainMethod(url, user_id, user_pass, code, loadingDialog);
                            } else {
                                Toast.makeText(context, "语言明细接口返回失败，请稍后再尝试登陆", Toast.LENGTH_SHORT).show();
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }

                        }
                    }, new Callback<Exception>() {

                        @Override
                        public void onCallback(
                                Exception exception) {
                            // Unlike getDefaultLanguageData's error handler, this one also shows
                            // the error to the user.
                            ExceptionWorkAndToast.ExceptionToast(LoginActivity.this,
                                    exception);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the system locale to a server language tag: CHINA to zh_CN, TAIWAN to zh_TW, ENGLISH to
     * en, and any other locale to zh_CN.
     */
    private String getSystemLanguageTag() {
        // 获取系统语言
        Locale locale = LocalManageUtil.getSystemLocale(context);
        LogUtils.showErrorLog("LoginDebug", "LoginActivity的getSystemLanguageTag()的systemLocale值:===" + locale);
        LogUtils.showErrorLog("LoginDebug", "LoginActivity的getSystemLanguageTag()的systemLocale值:===" + locale.toString());
        String finalDefLanguageTag = null;
        if (Locale.CHINA == locale) {
            finalDefLanguageTag = "zh_CN";
        } else if (Locale.TAIWAN == locale) {
            finalDefLanguageTag = "zh_TW"; // 繁体中文
        } else if (Locale.ENGLISH == locale) {
            finalDefLanguageTag = "en"; // 英文
        } else {
            // 其他语言默认简体中文
            finalDefLanguageTag = "zh_CN";
        }
        return finalDefLanguageTag;
    }

    /**
     * True when the last chosen tag matches a lang_tag in the current list. It calls equals on
     * mLastSelectLanguageTag, so the caller checks that tag for empty first.
     */
    private boolean isHaveInLanguageList() {
        if (mLanguageBeanList != null && mLanguageBeanList.size() > 0) {
            // 判断上一次选择的语言是否在列表中
            for (LanguageBean languageBean : mLanguageBeanList) {
                if (mLastSelectLanguageTag.equals(languageBean.lang_tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skips the download when the last chosen language is still offered and its words are cached
     * on disk; otherwise downloads the default language. No last tag goes straight to the
     * download.
     */
    private void defaultLanguageFromServer(final String url, final String user_id, final String user_pass, final String pass_code, final Dialog loadingDialog) {
        String lang_detail_list = "";
        LogUtils.showErrorLog("LoginDebug", "LoginActivity的defaultLanguageFromServer()的mLastSelectLanguageTag:===" + mLastSelectLanguageTag);
        if (TextUtils.isEmpty(mLastSelectLanguageTag)) {
            getDefaultLanguageData(url, user_id, user_pass, pass_code, loadingDialog);
        } else {
            try {
                lang_detail_list = (String) weaver.fw.com.util.ObjectToFile.readObjectInMultiLanguage(context, "langDetailList", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isHaveInLanguageList() && !TextUtils.isEmpty(lang_detail_list)) {
                // 上一次选择的语言仍可用且本地有词条缓存，直接登录
                preLoginMainMethod(url, user_id, user_pass, pass_code, loadingDialog);
            } else {
                getDefaultLanguageData(url, user_id, user_pass, pass_code, loadingDialog);
            }
        }
    }

    /**
     * Reloads passport/getsetting without device details, stores settingInfo, the login public key
     * and request keys, and fills mLanguageBeanList from langlist. The callback picks the next
     * step: with languages, defaultLanguageFromServer; without, the system-language path. A
     * failure shows the error and ends the attempt.
     */
    private void getListFromServer(final String url, final String user_id, final String user_pass, final String pass_code, final Dialog loadingDialog) {
        mLanguageBeanList.clear();
        //请求服务器
        EMobileTask.doAsync(LoginActivity.this, null, LanguageUtil.getText(LoginActivity.this, "vertify_server"),
                new Callable<Boolean>() {

                    @Override
                    public Boolean call() throws Exception {
                        // This local url shadows the login URL parameter, which the callback
                        // passes on unchanged.
                        String url = server + "/passport/getsetting?em_client_type=3";
                        JSONObject json = OkHttpHelper.getInstance(LoginActivity.this).getAndGetJson(url);

                        String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                        if (!"0".equals(errcode)) {
                            String errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                            throw new ServerMessageException(errmsg + ":" + errcode);
                        }

                        // 登录加密设置
                        WeaverApplication.settingInfo = new Gson().fromJson(json.toString(), SettingInfo.class);
                        if (WeaverApplication.settingInfo.getLogin_info() != null && WeaverApplication.settingInfo.getLogin_info().getLogin_public_key() != null) {
                            WeaverApplication.login_public_key = WeaverApplication.settingInfo.getLogin_info().getLogin_public_key();
                        }
                        JSONArray languagelist = ActivityUtil.getArrDataFromJson(json, "langlist");
                        // A non-empty langlist marks multi-language as opened; an empty or missing
                        // one marks it closed.
                        if (languagelist != null && languagelist.length() > 0) {
                            SPUtil.getInstance(LoginActivity.this).saveHasOpenedMultiLanguage(true);
                            try {
                                // Entries are collected in a separate list first, so a parse error
                                // partway through adds none of them.
                                List<LanguageBean> languages = new ArrayList<>();
                                for (int i = 0; i < languagelist.length(); i++) {
                                    JSONObject language = languagelist.getJSONObject(i);
                                    LanguageBean languageBean = new LanguageBean();
                                    languageBean.lang_name = ActivityUtil.getDataFromJson(language, "lang_name"); // 语言名称
                                    languageBean.lang_tag = ActivityUtil.getDataFromJson(language, "lang_tag"); // 语言标志
                                    languageBean.isdefault = ActivityUtil.getDataFromJson(language, "isdefault"); // 是否默认
                                    languageBean.showorder = ActivityUtil.getDataFromJson(language, "showorder"); // 展示顺序
                                    languages.add(languageBean);
                                }
                                if (languages.size() > 0) {
                                    mLanguageBeanList.addAll(languages);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {//无法获取到列表
                            SPUtil.getInstance(LoginActivity.this).saveHasOpenedMultiLanguage(false);
                        }

                        // Same key handling as the settings fetch: a missing h5_publickey clears
                        // the four static keys and the file is not rewritten.
                        try {
                            JSONObject json_rsa = json.getJSONObject("h5_publickey");
                            OkHttpHelper.key_encrypt = ActivityUtil.getDataFromJson(json_rsa, "key_encrypt");
                            OkHttpHelper.data_encrypt = ActivityUtil.getDataFromJson(json_rsa, "data_encrypt");
                            OkHttpHelper.rsa_publickey = ActivityUtil.getDataFromJson(json_rsa, "rsa_publickey");
                            OkHttpHelper.sm2_publickey = ActivityUtil.getDataFromJson(json_rsa, "sm2_publickey");
                            if (WeaverApplication.encryptData == null) {
                                WeaverApplication.encryptData = new EncryptData();
                            }
                            WeaverApplication.encryptData.key_encrypt = OkHttpHelper.key_encrypt;
                            WeaverApplication.encryptData.data_encrypt = OkHttpHelper.data_encrypt;
                            WeaverApplication.encryptData.rsa_publickey = OkHttpHelper.rsa_publickey;
                            WeaverApplication.encryptData.sm2_publickey = OkHttpHelper.sm2_publickey;

                            weaver.fw.com.util.ObjectToFile.writeObject(LoginActivity.this, WeaverApplication.encryptData, "encryptData", null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            OkHttpHelper.key_encrypt = null;
                            OkHttpHelper.data_encrypt = null;
                            OkHttpHelper.rsa_publickey = null;
                            OkHttpHelper.sm2_publickey = null;
                        }

                        return true;
                    }
                }, new Callback<Boolean>() {
                    @Override

                    public void onCallback(Boolean result) {
                        // The attempt continues even after a fetch failure is ruled out here,
                        // using whatever list was parsed.
                        if (mLanguageBeanList != null && mLanguageBeanList.size() > 0) {
                            defaultLanguageFromServer(url, user_id, user_pass, pass_code, loadingDialog);
                        } else {
                            Toast.makeText(context, "语言明细返回列表为空", Toast.LENGTH_SHORT).show();
                            //保存选择的语言标志
                            selectLanguage("");
                            LogUtils.showErrorLog("LoginDebug", "LoginActivity的getListFromServer()的回调中===值为空");
                            getLanguageListIsNullData(url, user_id, user_pass, pass_code, loadingDialog);
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(
                            Exception ee) {
                        ExceptionWorkAndToast.ExceptionToast(LoginActivity.this, ee);
                        if (!ActivityUtil.isActivityDestory(LoginActivity.this)) {
                            loadingDialog.dismiss();
                        }
                    }
                }, false, false);
    }

    /**
     * Erases the stored password for the saved account, in the account history table and in the
     * saved config file. Reads config.contacts without a null check, so it is only called when
     * contacts exist, as initView ensures.
     */
    private void deletePsw() throws Exception {
        EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String loginId = WeaverApplication.config.contacts.loginId;
                if (loginId != null) {
                    // 转义单引号
                    loginId = loginId.replace("'", "''");
                }
                String sql = "update AcountHistory set ojgated ='' where kogh='" + loginId + "'";
                CommonSqlHelper.getHelper().execSql(LoginActivity.this, sql);
                if (WeaverApplication.config != null && WeaverApplication.config.contacts != null) {
                    WeaverApplication.config.contacts.password = "";
                    weaver.fw.com.util.ObjectToFile.writeObject(LoginActivity.this, WeaverApplication.config, "config", null);
                }
                return null;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Lifts the secure keyboard and the footer above the navigation bar. Example: a 126-pixel bar
     * gives the keyboard a 126 bottom margin and the footer 126 plus 30dp; with no bar the footer
     * keeps 30dp.
     */
    private void bottomStatusBar() {
        // 根据导航栏高度调整安全键盘和底部文字的位置
        int navigationBarHeight = NavBarUtil.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) relakey.getLayoutParams();
        RelativeLayout.LayoutParams footParams = (RelativeLayout.LayoutParams) login_foot_txt.getLayoutParams();
        if (navigationBarHeight > 0) {
            keyboardParams.setMargins(0, 0, 0, navigationBarHeight);
            footParams.setMargins(0, 0, 0, navigationBarHeight + SizeUtils.dp2px(30.0f));
        } else {
            keyboardParams.setMargins(0, 0, 0, 0);
            footParams.setMargins(0, 0, 0, SizeUtils.dp2px(30.0f));
        }
        relakey.setLayoutParams(keyboardParams);
        login_foot_txt.setLayoutParams(footParams);
    }


    // 隐私条约同意状态，按服务器地址区分

    private Map<String, Boolean> privacyMap = new HashMap<>();

    /**
     * Returns the stored choice for this server, or the given default when none was stored.
     */
    private boolean isAgressPrivacy(String server, boolean isAgree) {
        if (privacyMap.containsKey(server)) {
            return privacyMap.get(server);
        }
        return isAgree;
    }

    /**
     * Overwrites any earlier choice for the same server.
     */
    private void setAgreePrivacy(String server, boolean isAgree) {
        privacyMap.put(server, isAgree);
    }

}
