/*
 * A base Activity whose subclasses share its lifecycle handling and a certificate workflow. On
 * creation it restarts the app through the welcome screen when the process was recreated without
 * its shared application state. It then applies orientation, transition, screenshot-blocking and
 * grayscale settings read from WeaverApplication.config. Its lifecycle overrides register the
 * screen with AppClose and PushManager, forward resume, pause and stop to PatternLockUtils, and
 * check the foreground task on pause. operateCA starts a chain of background steps (permission,
 * account uid, license, login request, user login, certificate list, face-based certificate
 * application, binding), each posting a Message that the shared handler dispatches to the next
 * step or to the OperateCAResult listener. Progress between steps is kept in
 * WeaverApplication.mPref under keys from ActivityUtil.getCaPrefKey and in instance fields such as
 * returnMsg and the certificate detail strings.
 */
package com.zalmevel.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.ecology.view.task.EMobileTask;
import com.example.base.PBaseActivity;
import com.example.base.TextFontUtil;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.util.PKIUtil;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.SuspensionManager;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.WaterLinelayout;
import com.zalmevel.platform.widget.WaterRelativeLayout;
import com.zalmevel.platform.xmpp.MessageService;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.LeftArrowView;
import com.talrilia.push.HonorPushHelper;
import com.talrilia.push.HwPushHelper;
import com.talrilia.push.PushActionManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.LoginActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.SanForVPNLoginActivity;
import weaver.fw.com.ServerActivity;
import weaver.fw.com.TopVPNLoginActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WelcomeActivity;
import weaver.fw.com.bean.ConfigInfo;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * Subclasses drive the certificate workflow by calling operateCA with an OperateCAResult listener.
 * Every step after that reports back through the private handler on the main thread, so each
 * listener callback runs on the UI thread.
 */
public class BaseActivity extends PBaseActivity {

    // ca
    public AlertDialog dialog;
    private String clientid;
    /**
     * Password passed to operateCA. When non-empty, a successful certificate lookup skips the
     * password dialog and hands this value straight to renzhengSure.
     */
    private String CApassWord;
    /**
     * When non-empty, every server call in the certificate flow uses the /passport/ca/ endpoints
     * with a loginid parameter instead of the /api/ca/ endpoints.
     */
    private String h5LoginId;
    /**
     * 点击操作，是CA证书授权，签名，实名认证
     */
    private boolean signOnlyClient = false;
    /**
     * 点击操作是 个人中心，修改证书密码，修改手势密码
     */
    private boolean getCertInfoOnly = false;
    /**
     * Copied from the face-verification result extras when verification fails, so subclasses can
     * see whether the face screen closed itself from its own onPause.
     */
    public boolean isFromOnPauseFinish = false;
    /**
     * Handed to TopMenuManager.setViewColor after each layout is set, and its visibility is
     * toggled by setTranslucentStatus.
     */
    private View statusBarView;
    public FrameLayout group;
    public String server;

    /**
     * Returns true only for screens outside the five exempt classes, and then only when some piece
     * of the shared state that a live process would hold is missing. Examples are the application
     * object, its server address, the config, config.contacts or contacts.server. For instance, a
     * restored MainActivity whose config is null gives true, while a restored ServerActivity
     * always gives false.
     */
    private boolean isRestartApp() {
        boolean need_check = true;
        // These five screens can legitimately run before a server or login exists, so a missing
        // state on them is not treated as a killed process.
        if (this instanceof WelcomeActivity || this instanceof ServerActivity || this instanceof WebViewActivity
                || this instanceof SanForVPNLoginActivity || this instanceof TopVPNLoginActivity) {
            need_check = false;
        } else {
            need_check = true;
        }
        if (WeaverApplication.application == null && need_check) {
            return true;
        }
        if (StringUtil.isEmpty(WeaverApplication.application.getServerAddress()) && need_check) {
            return true;
        }
        if (WeaverApplication.config == null && need_check) {
            return true;
        }
        if (WeaverApplication.config != null && WeaverApplication.config.contacts == null && need_check) {
            return true;
        }
        // contacts.server is inspected only when both config and contacts exist; the earlier
        // checks already return true for the null cases.
        if (WeaverApplication.config != null && WeaverApplication.config.contacts != null) {
            if (StringUtil.isEmpty(WeaverApplication.config.contacts.server) && need_check) {
                return true;
            }
        }
        return false;
    }

    /**
     * On API 26 (O), a translucent or floating activity that asks for a fixed orientation makes
     * the platform throw. The request is therefore silently dropped in that one case and passed
     * through on every other version or window style.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * The order matters here. The restart check runs before anything is set up, orientation and
     * the enter transition are applied before super.onCreate, and registration plus window flags
     * follow it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens opened with isFromMessageFile are exempt from the restart check even when
        // restored from a saved state.
        boolean isFromMessageFile = getIntent().getBooleanExtra("isFromMessageFile", false);
        //第一种杀死进程重启问题
        if (savedInstanceState != null && !isFromMessageFile && !(this instanceof WelcomeActivity) && isRestartApp() &&
                //第二种杀死进程重启问题，对租户设置界面做下处理
                !(this instanceof ServerActivity) &&
                //第三种杀死进程重启问题，对入口URL界面做下处理
                !(this instanceof WebViewActivity && ((WebViewActivity) this).isSsoLogin)) {//then restart the app.
            // The restart order is: drop the floating suspension view, launch the welcome screen,
            // close every activity AppClose tracks, then end the process so the new launch
            // rebuilds all static state. Any exception is printed, and the method still returns
            // without further setup.
            try {
                overridePendingTransition(R.anim.none, R.anim.none);
                SuspensionManager.getInstance().remobeSuspension();
                WeaverUtil.goToWelcomeActivity(BaseActivity.this);
                AppClose.getInstance().closeAll();
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // 如果横屏折叠屏
        if (ActivityUtil.isFold(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // With no config loaded the orientation is left untouched. With enable_autogiration
            // false the screen is locked to portrait.
            if (WeaverApplication.config != null) {//不支持横向自适应则强制竖横屏
                if (!WeaverApplication.config.enable_autogiration) {//不支持横向自适应则强制竖横屏
                    // On API 26 a translucent window cannot take setRequestedOrientation (the
                    // override above would drop it anyway). Instead, the orientation recorded in
                    // the activity info is reset to unspecified through reflection.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
                        fixOrientation();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        }

        // PrivacyActivity opens without animation; every other screen slides in from the left.
        if (this instanceof PrivacyActivity) {
            overridePendingTransition(
                    R.anim.none,
                    R.anim.none);
        } else {
            overridePendingTransition(
                    R.anim.push_left_in,
                    R.anim.push_left_out);

        }
        super.onCreate(savedInstanceState);

        // 数据中是否存在荣耀Push 的网页链接，并作相应的处理
        if (WeaverUtil.isHonorPhone() && WeaverUtil.isHonorSupportApp(this) && ActivityUtil.isSupportHonorPush()) {
            HonorPushHelper.getHonorPushIntentData(getIntent(), this);
        } else {
            HwPushHelper.getHwPushIntentData(getIntent(), this);
        }

        // Registration with AppClose is what lets closeAll and closeAllWithOutLogin reach this
        // screen; finish removes it again.
        AppClose.getInstance().add(this);
        PushManager.getInstance().register(this);
        // On API 21 and above, the device default light theme without an action bar is applied
        // after super.onCreate, replacing the manifest theme for later inflation.
        if (Build.VERSION.SDK_INT >= 21) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
        if (WeaverApplication.config != null) {
            // FLAG_SECURE blocks screenshots and screen recording only while the isLogOut
            // preference is false. logOUt writes true, so screens created while that value stays
            // true are not secured.
            if (WeaverApplication.config.and_no_screenshot) {
                if (!WeaverApplication.mPref.getBoolean("isLogOut", false))
                    //禁止截屏
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
            }
            if (WeaverApplication.config.and_app_gray) {
                // Grayscale applies only to MainActivity. A color matrix with saturation 0 maps
                // every pixel to its gray value, and installing it as the paint of a hardware
                // layer on the decor view grays the whole window.
                if (this instanceof MainActivity) {//true 应用灰度
                    try {
                        Paint paint = new Paint();
                        ColorMatrix cm = new ColorMatrix();
                        cm.setSaturation(0);
                        paint.setColorFilter(new ColorMatrixColorFilter(cm));
                        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 切换半透明状态栏及状态栏背景 view 的显示
     */
    private void setTranslucentStatus(boolean on) {
        // Only the FLAG_TRANSLUCENT_STATUS bit is changed: OR sets it and AND with its complement
        // clears it, leaving the other window flags as they were. The status bar background view
        // is shown or hidden to match.
        if (on) {
            if (Build.VERSION.SDK_INT >= 19) {
                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            statusBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads Activity's private mActivityInfo field and sets its screenOrientation to -1
     * (SCREEN_ORIENTATION_UNSPECIFIED). It returns true when that succeeds and false when the
     * field cannot be found or accessed.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the internal Window styleable array by reflection and resolves it against this
     * activity's theme. It then calls the static ActivityInfo.isTranslucentOrFloating on the
     * result. Any reflection failure yields false, so the screen is then treated as an ordinary
     * opaque window.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Only this overload post-processes the layout. It localizes the back label and passes the
     * header, status bar view, title and back arrow to TopMenuManager for coloring. Ids missing
     * from the layout give null views, which are passed on as they are.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        View headLayout = findViewById(R.id.head_layout);
        if (headLayout != null) {
            TextView backTextV = headLayout.findViewById(R.id.back_text);
            if (backTextV != null)
                backTextV.setText(LanguageUtil.getText(this, "return_back"));
        }
        TopMenuManager.getManager().setViewColor(this, headLayout, statusBarView, (TextView) findViewById(R.id.tv_title),
                (LeftArrowView) findViewById(R.id.back_image));
    }

    /**
     * Layouts set from a View object skip the header localization and coloring done by the
     * layout-id overload.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * API 21 is the level where Window.setStatusBarColor and system bar background drawing exist,
     * so this gate guards setStatusBarColorBg.
     */
    public boolean canUseStatueBar() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Builds a full-width view whose height equals the system status bar height and whose color is
     * a fixed blue.
     */
    private View createStatusBar() {
        View mStatusBar = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusHeight());
        mStatusBar.setBackgroundColor(Color.parseColor("#497EFF"));
        mStatusBar.setLayoutParams(layoutParams);
        return mStatusBar;
    }

    /**
     * Looks up the platform dimension named status_bar_height. getIdentifier returns 0 when the
     * name is unknown, so the method then returns 0 instead of throwing.
     */
    public int getStatusHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置状态栏颜色，浅色背景时使用深色状态栏图标
     */
    public void setStatusBarColorBg(final int color) {
        // The window must draw system bar backgrounds and must not use translucent status for
        // setStatusBarColor to take effect. Both flags are therefore adjusted first.
        try {
            if (canUseStatueBar()) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
                // A luminance of 0.5 or more counts as light. For example, white (luminance 1.0)
                // switches on dark status icons, while black (luminance 0) resets to
                // SYSTEM_UI_FLAG_VISIBLE. setSystemUiVisibility replaces all UI flags rather than
                // adding to them.
                boolean isLightColor = ColorUtils.calculateLuminance(color) >= 0.5;
                if (isLightColor) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an OK result for request code 3211 that carries data is handled here. That is the code
     * handed to ActivityUtil.openFaceVertify for the retry below, and every other result goes to
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Activity.RESULT_OK == resultCode && requestCode == 3211 && data != null) {//人脸识别返回结果
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);//是否成功
            if (!isSuccess) {//识别失败

                isFromOnPauseFinish = data.getBooleanExtra("isFromOnPauseFinish", false);

                int vertifyFailedCount = data.getIntExtra("vertifyFailedCount", 0);//人证比较失败次数
                int liveFailedCount = data.getIntExtra("liveFailedCount", 0);//活体识别失败次数
                // The retry dialog is offered when the identity comparison has failed exactly once
                // or liveness has failed one to three times. For example, counts of 0 and 4 give a
                // toast and a logout, and a comparison count of 2 does the same.
                if (vertifyFailedCount == 1 || (liveFailedCount >= 1 && liveFailedCount <= 3)) {
                    // The dialog is built once per activity and reused, so its message stays the
                    // one chosen on the first failure even if a later failure is of the other
                    // kind.
                    if (dialog == null) {
                        dialog = new AlertDialog(this);
                        dialog.builder();
                        if (vertifyFailedCount == 1) {
                            dialog.setMsg(LanguageUtil.getText(this, "face_compare_failed").replace("\\n", ""));
                        } else {
                            dialog.setMsg(getString(R.string.operation_timo_out));
                        }
                        dialog.setTitle(getString(R.string.tip));
                        dialog.setCancelable(false);
                        dialog.setNegativeButton(getString(R.string.quit_vertify), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                facevertyFailed();
                            }
                        });
                        dialog.setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The current failure counts are passed back into the face screen
                                // so it continues counting from them rather than starting over.
                                ActivityUtil.openFaceVertify(BaseActivity.this, 3211, null, vertifyFailedCount, liveFailedCount);
                            }
                        });
                    }
                    dialog.show();

                } else {
                    ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "face_verification_failed"));
                    facevertyFailed();
                }
            } else {//识别成功处理


                // On success a pending push action is marked as in front. It is started
                // immediately only while the XMPP connection is up; otherwise it stays queued in
                // PushActionManager.
                if (PushActionManager.getInstance().getPushAction() != null) {
                    if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                        PushActionManager.getInstance().setFront(true);
                        PushActionManager.getInstance().startPushAction(this);
                    } else {
                        PushActionManager.getInstance().setFront(true);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears the pending push action, then on a background task blanks the saved password for the
     * current account and persists the config. The success and error callbacks both call logOUt,
     * so the user is logged out even when the database or file write throws.
     */
    public void facevertyFailed() {
        PushActionManager.getInstance().clearAction();
        //人脸识别失败，清除本地保存用户名和密码，退出回到应用首页。
        EMobileTask.doAsync(this, LanguageUtil.getText(this, "exit_account"), null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // If config or contacts is null this line throws inside the background call. The
                // exception then goes to the error callback, which still logs out.
                String loginId = WeaverApplication.config.contacts.loginId;
                // 单引号转义，防止拼接 SQL 被注入
                String sql = "update AcountHistory set ojgated ='' where kogh='"
                        + (loginId == null ? null : loginId.replace("'", "''")) + "'";
                CommonSqlHelper.getHelper().execSql(BaseActivity.this, sql);
                // Clearing the in-memory password before writeObject makes the persisted config
                // drop it too.
                if (WeaverApplication.config != null && WeaverApplication.config.contacts != null) {
                    WeaverApplication.config.contacts.password = "";
                }
                ObjectToFile.writeObject(BaseActivity.this, WeaverApplication.config, "config", null);
                return null;
            }
        }, new com.ecology.view.task.Callback<Boolean>() {
            @Override
            public void onCallback(Boolean data) {
                //成功回调
                logOUt();
            }
        }, new com.ecology.view.task.Callback<Exception>() {
            @Override
            public void onCallback(Exception data) {
                //异常回调
                logOUt();
            }
        }, false, true);
    }

    /**
     * Launches the system package installer for the given file in a new task.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileUtils.getFileProvideUri(this, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Takes a View so it can serve as an onClick handler declared in a layout.
     */
    public void back(View view) {
        finish();
    }

    /**
     * The screen is removed from AppClose before finishing, so later closeAll calls do not try to
     * finish it again. The exit transition is set after super.finish so that it applies to this
     * close.
     */
    @Override
    public void finish() {
        AppClose.getInstance().remove(this);
        super.finish();
        //页面关闭动画
        try {
            if (this instanceof PrivacyActivity) {
                overridePendingTransition(R.anim.none,
                        R.anim.none);
            } else {
                // An enter animation of 0 means the revealed screen does not animate; only the
                // closing screen plays push_left_out_ten.
                overridePendingTransition(
                        0,
                        R.anim.push_left_out_ten);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PatternLockUtils is notified on resume, pause and stop so it can track when the app leaves
     * and returns to the foreground for its gesture lock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PatternLockUtils.onScreenResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PatternLockUtils.onScreenStop(this);
    }

    /**
     * When is_open_Anti_hijacking is set, the package of the top task is compared with this app's
     * package each time a screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PatternLockUtils.onScreenPause(this);
        //防劫持：取栈顶应用的包名，与本应用不同即视为被劫持
        if (WeaverApplication.config != null) {
            if (WeaverApplication.config.is_open_Anti_hijacking) {
                try {
                    ActivityManager activityManager = (ActivityManager) WeaverApplication.application.getSystemService(WeaverApplication.ACTIVITY_SERVICE);
                    // Only the single most recent task is requested. A null or empty list, or an
                    // empty package name, skips the check.
                    List<ActivityManager.RunningTaskInfo> runningActivities = activityManager.getRunningTasks(1);
                    if (runningActivities != null && runningActivities.size() != 0) {
                        String topActivityPackage = runningActivities.get(0).topActivity.getPackageName();
                        Log.e("劫持", "topActivityPackage:" + topActivityPackage + "\n" + getPackageName());
                        if (StringUtil.isNotEmpty(topActivityPackage)) {
                            // The comparison ignores case, and packages containing either of the
                            // two listed launcher prefixes are treated as harmless.
                            if (!topActivityPackage.equalsIgnoreCase(getPackageName()) && !topActivityPackage.contains("com.bbk.launcher") && !topActivityPackage.contains("com.sec.android.app")) {
                                // The warning cannot be dismissed by back or outside taps; its
                                // only button closes every activity AppClose tracks.
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                                builder.setTitle((CharSequence) (LanguageUtil.getText(this, "tip")));
                                builder.setCancelable(false); // 设置不能取消
                                builder.setMessage(LanguageUtil.getText(this, "Window_hijacked_detected"));
                                builder.setPositiveButton(LanguageUtil.getText(this, "rc_confirm"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        AppClose.getInstance().closeAll();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Order of teardown: clear the message token and persist the config, turn off face login for
     * this server and user, and set isLogOut. Then drop the access token, open a login screen,
     * close the other screens, and only afterwards disconnect messaging, stop the login thread and
     * close the local database.
     */
    public void logOUt() {
        try {
            WeaverApplication.config.msg_token = "";
            ObjectToFile.writeObject(this, WeaverApplication.config, "config", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes the preferences synchronously, so the flags are on disk before the
        // following screens read them.
        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
        // isLogOut true also stops onCreate from setting FLAG_SECURE on screens created
        // afterwards.
        WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
        try {
            RongIM.getInstance().logoutRtmClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpHelper.getInstance(this).setAccess_token(null);
        // A custom SSO login page takes precedence. Otherwise the header colors are reset and
        // LoginActivity is started with the current language mode and server address.
        if (SsoLoginUtil.isHasCustomLoginPage()) {
            SsoLoginUtil.goToSsoLogin(this);
        } else {
            TopMenuManager.getManager().setColor(
                    "0x000000",
                    -1,
                    "0xFFFFFF");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isOpenMultiLanguage", LanguageUtil.getMutiLanguageStatus(this));
            intent.putExtra("server", WeaverApplication.application.getServerAddress());
            startActivity(intent);
        }

        // The login screen is started before this call, which closes the other tracked screens, so
        // the user is not left with an empty task.
        AppClose.getInstance().closeAllWithOutLogin();
        try {
            RongIM.getInstance().disconnectionXmpp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageService.getInstance().destoryLoginThread();
        EM_DBHelper.getEMDBHelper().closeDB();
    }

    /**
     * Runs on every getResources call. On API 24 and below the font scale is forced into the
     * shared configuration and pushed back with updateConfiguration. Above 24 the same scale is
     * applied once in attachBaseContext instead, so each version takes exactly one of the two
     * paths.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (Build.VERSION.SDK_INT <= 24) {
            Configuration configuration = resources.getConfiguration();
            TextFontUtil.setFontScale(configuration);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }

    //创建一个变量，存储该对象
    public Context newBaseSave;

    /**
     * Above API 24 a new context is created from a configuration with the adjusted font scale. In
     * either case LocalManageUtil.setLocal wraps the context so resources follow the in-app
     * language choice.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        this.newBaseSave = newBase;
        if (Build.VERSION.SDK_INT > 24) {
            Configuration configuration = newBase.getResources().getConfiguration();

            TextFontUtil.setFontScale(configuration);
            //按应用内语言设置生成上下文
            super.attachBaseContext(LocalManageUtil.setLocal(newBase.createConfigurationContext(configuration)));
        } else {
            super.attachBaseContext(LocalManageUtil.setLocal(newBase));
        }
    }

    /**
     * The arguments are copied into fields because the handler and nested callbacks read them
     * later. A second call before the first chain ends overwrites them for both chains.
     */
    public void operateCA(final boolean signOnlyClient, final boolean getCertInfoOnly, final String CApassWord,
                          final OperateCAResult operateCAResultListener, final String h5LoginId) {
        this.operateCAResultListener = operateCAResultListener;
        this.signOnlyClient = signOnlyClient;
        this.getCertInfoOnly = getCertInfoOnly;
        this.CApassWord = CApassWord;
        this.h5LoginId = h5LoginId;
        // The h5LoginId is also persisted under a key prefixed with the server address, so it is
        // kept per server.
        WeaverApplication.mPref.edit().putString(WeaverApplication.application.getServerAddress() + "h5LoginId", h5LoginId).commit();
        //先按本地保存的证书id取证书，取到则直接使用，否则去校验授权并申请证书
        String cId = WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("certId"), "");
        Cert certByID = null;
        // The stored id is parsed with Integer.parseInt, so a non-numeric stored value throws a
        // NumberFormatException out of operateCA.
        if (StringUtil.isNotEmpty(cId)) {
            CertDao certDao = new CertDao(this);
            certByID = certDao.getCertByID(Integer.parseInt(cId));
            if (cId == null) {
                WeaverApplication.mPref.edit().putString(ActivityUtil.getCaPrefKey("certId"), "").commit();
            }
        }
        //如果本地有保存信息
        if (certByID != null) {
            if (getCertInfoOnly) {
                showRenZhengCertDialog();
            } else if (signOnlyClient) {
                showRenZhengCertDialog();
            } else {
                if (WeaverApplication.mPref.getBoolean(ActivityUtil.getCaPrefKey("bindCertToEcologySucess"), false)) {
                    operateCAResultListener.hasBindSuccess();
                } else {
                    //已激活并且未绑定
                    bingCACertToEcology(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("personName"), ""),
                            WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("personID"), ""));
                }
            }
        } else {
            //如果本地没有此用户的证书信息，先验证是否经过授权
            EMobileTask.doAsync(BaseActivity.this, null, null, new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    String address;
                    if (StringUtil.isNotEmpty(h5LoginId)) {
                        address = WeaverApplication.application.getServerAddress() + "/passport/ca/permission?loginid=" + h5LoginId;
                    } else {
                        address = WeaverApplication.application.getServerAddress() + "/api/ca/permission";
                    }
                    JSONObject andGetJson = OkHttpHelper.getInstance(BaseActivity.this).getAndGetJson(address);
                    return andGetJson;
                }
            }, new com.ecology.view.task.Callback<JSONObject>() {
                @Override
                public void onCallback(JSONObject data) {
                    int permission = ActivityUtil.getIntegerDataFromJson(data, "permission");
                    String error = ActivityUtil.getDataFromJson(data, "returnmsg");
                    int errcode = ActivityUtil.getIntegerDataFromJson(data, "errcode");
                    String returnmsg = ActivityUtil.getDataFromJson(data, "returnmsg");
                    // Only permission equal to 1 continues; any other value shows the server's
                    // returnmsg and stops without calling the listener.
                    if (permission == 1) {
                        //已经授权,获取用户
                        String accountuid = WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("accountuid"), "");
                        // With no stored account uid, the uid is fetched first. An empty result or
                        // an exception ends in GETACCOUTUUIDFAILED, which reports operateCAError.
                        if (StringUtil.isEmpty(accountuid)) {
                            //本地为获取账户id,去获取id
                            EMobileTask.doAsync(BaseActivity.this, null, null, new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    String address;
                                    if (StringUtil.isNotEmpty(h5LoginId)) {
                                        address = WeaverApplication.application.getServerAddress() +
                                                "/passport/ca/getaccount?loginid=" + h5LoginId + "&device_id=" + ActivityUtil.getIMEI(BaseActivity.this);
                                    } else {
                                        address = WeaverApplication.application.getServerAddress() +
                                                "/api/ca/getaccount";
                                    }
                                    JSONObject andGetJson = OkHttpHelper.getInstance(BaseActivity.this).getAndGetJson(address);
                                    String accountUID = ActivityUtil.getDataFromJson(andGetJson, "accountUID");
                                    return accountUID;
                                }
                            }, new com.ecology.view.task.Callback<String>() {
                                @Override
                                public void onCallback(String data) {
                                    if (StringUtil.isNotEmpty(data)) {
                                        WeaverApplication.mPref.edit().putString(ActivityUtil.getCaPrefKey("accountuid"), data).commit();
                                        // A license obtained earlier (isGetCALicenseSucc) lets the
                                        // chain skip straight to the login request; otherwise the
                                        // license is fetched first.
                                        boolean isapplyApp = WeaverApplication.mPref.getBoolean("isGetCALicenseSucc", false);
                                        if (isapplyApp) {
                                            GetCALoginRequest();
                                        } else {
                                            getCaLicense();
                                        }
                                    } else {
                                        handler.sendEmptyMessage(GETACCOUTUUIDFAILED);
                                    }
                                }
                            }, new com.ecology.view.task.Callback<Exception>() {
                                @Override
                                public void onCallback(Exception data) {
                                    handler.sendEmptyMessage(GETACCOUTUUIDFAILED);
                                }
                            });
                        } else {
                            // With a known account, a stored certificate id leads to the same
                            // three-way choice as the local-certificate branch, but without
                            // reading the certificate database.
                            String certId = WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("certId"), "");
                            if (StringUtil.isNotEmpty(certId)) {
                                if (getCertInfoOnly) {
                                    showRenZhengCertDialog();
                                } else if (signOnlyClient) {
                                    showRenZhengCertDialog();
                                } else {
                                    if (WeaverApplication.mPref.getBoolean(ActivityUtil.getCaPrefKey("bindCertToEcologySucess"), false)) {
                                        operateCAResultListener.hasBindSuccess();
                                    } else {
                                        //已激活并且未绑定
                                        bingCACertToEcology(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("personName"), ""),
                                                WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("personID"), ""));
                                    }
                                }
                            } else {
                                boolean isapplyApp = WeaverApplication.mPref.getBoolean("isGetCALicenseSucc", false);
                                if (isapplyApp) {
                                    GetCALoginRequest();
                                } else {
                                    //去获取授权
                                    getCaLicense();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(BaseActivity.this,returnmsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new com.ecology.view.task.Callback<Exception>() {
                @Override
                public void onCallback(Exception data) {
                    Toast.makeText(BaseActivity.this, "获取CA证书授权信息异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Message codes 83 to 97, all distinct, used as Message.what between the worker steps and the
     * handler.
     */
    public final int GetCALICENSESUCCESS = 83;
    public final int GetCALICENSEFAILED = 84;
    public final int GetCALOGINREQUESTSUCCESS = 85;
    public final int GetCALOGINREQUESTFAILED = 86;
    public final int CAUSERLOGINSUCCESS = 87;
    public final int CAUSERLOGINFAILED = 88;
    public final int DOWNLOADCERTSUCCESS = 89;
    public final int DOWNLOADCERTFAILED = 90;
    public final int GETCERTLISTSUCCESS = 91;
    public final int GETCERTLISTFAILED = 92;
    public final int BANGDCERTTOECOLOGYSUCCESS = 93;
    public final int BANGDCERTTOECOLOGYFAILES = 94;
    public final int GETACCOUTUUIDFAILED = 95;
    public final int GETCERTSUCCESS = 96;
    public final int GETCERTFAILED = 97;
    /**
     * Set by each background step before it posts its message and shown by the handler in toasts.
     * Steps running at the same time share it, so the last writer wins.
     */
    public String returnMsg = "";

    //获取授权
    public void getCaLicense() {
        // Runs on a new thread and always posts exactly one message. It posts GetCALICENSESUCCESS
        // with the result string when returnCode is 0; a non-zero code or any exception, including
        // a JSON parse failure, posts GetCALICENSEFAILED.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                try {
                    // The signed string holds the raw values in the order appID, appPackageName,
                    // authKeyID, sigAlg, for example
                    // appID=A&appPackageName=P&authKeyID=K&sigAlg=SHA1WithRSA.
                    String md2stringSignli = String.format("%s=%s&%s=%s&%s=%s&%s=%s",
                            URLEncoder.encode("appID"),
                            "YOUR_CA_APP_ID",
                            URLEncoder.encode("appPackageName"),
                            getPackageName(),
                            URLEncoder.encode("authKeyID"),
                            "YOUR_CA_AUTH_KEY_ID",
                            URLEncoder.encode("sigAlg"),
                            "SHA1WithRSA");
                    String sginString = PKIUtil.getSign(md2stringSignli.getBytes("UTF-8"), "YOUR_CA_PRIVATE_KEY");
                    // The posted form uses a different key order, URL-encodes every value and
                    // appends the signature over the raw string, so the receiver must rebuild the
                    // unencoded string to check it.
                    String md5String = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
                            URLEncoder.encode("appID"),
                            URLEncoder.encode("YOUR_CA_APP_ID"),
                            URLEncoder.encode("authKeyID"),
                            URLEncoder.encode("YOUR_CA_AUTH_KEY_ID"),
                            URLEncoder.encode("appPackageName"),
                            URLEncoder.encode(getPackageName()),
                            URLEncoder.encode("sigAlg"),
                            URLEncoder.encode("SHA1WithRSA"),
                            URLEncoder.encode("signature"),
                            URLEncoder.encode(sginString));

                    UniTrust caUniTrust = new UniTrust(BaseActivity.this, false);
                    String licenseJosnStr = caUniTrust.loadLicense(md5String);
                    JSONObject licenseJsonObj = StringUtil.String2Json(licenseJosnStr);

                    int returnCode = licenseJsonObj.getInt("returnCode");
                    returnMsg = ActivityUtil.getDataFromJson(licenseJsonObj, "returnMsg");
                    if (returnCode == 0) {
                        message.obj = ActivityUtil.getDataFromJson(licenseJsonObj, "result");
                        message.what = GetCALICENSESUCCESS;
                    } else {
                        message.what = GetCALICENSEFAILED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnMsg = "获取License 异常";
                    message.what = GetCALICENSEFAILED;
                }
                handler.sendMessage(message);
            }

        }).start();
    }

    //登录请求，获取loginRequest
    public void GetCALoginRequest() {
        // Sends the stored account uid and the app id without a signature. On success the handler
        // extracts loginRequest from the result and passes it to caUserLogin.
        new Thread() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                UniTrust caUniTrust = null;
                try {
                    String str2String = String.format("%s=%s&%s=%s",
                            URLEncoder.encode("accountUID"),
                            URLEncoder.encode(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("accountuid"), "")),
                            URLEncoder.encode("reqAppID"),
                            URLEncoder.encode("YOUR_CA_APP_ID"));

                    caUniTrust = new UniTrust(BaseActivity.this, false);
                    String mStrLoginRequestJsonStr = caUniTrust.getLoginRequest(str2String);
                    JSONObject modelJson = StringUtil.String2Json(mStrLoginRequestJsonStr);
                    int returnCode = modelJson.getInt("returnCode");
                    returnMsg = ActivityUtil.getDataFromJson(modelJson, "returnMsg");
                    if (returnCode == 0) {
                        message.obj = ActivityUtil.getDataFromJson(modelJson, "result");
                        message.what = GetCALOGINREQUESTSUCCESS;
                    } else {
                        message.what = GetCALOGINREQUESTFAILED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnMsg = "获取CA登录信息 异常";
                    message.what = GetCALOGINREQUESTFAILED;
                }
                handler.sendMessage(message);
            }

        }.start();
    }

    //CA登录
    public void caUserLogin(final String mStrLoginRequest) {
        new Thread() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                try {
                    // The string to sign contains accountUID, authKeyID, loginRequest and sigAlg
                    // with their values left unencoded. The posted form carries the same pairs
                    // URL-encoded, plus the signature.
                    String md5String = String.format("%s=%s&%s=%s&%s=%s&%s=%s",
                            URLEncoder.encode("accountUID"),
                            WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("accountuid"), ""),
                            URLEncoder.encode("authKeyID"),
                            "YOUR_CA_AUTH_KEY_ID",
                            URLEncoder.encode("loginRequest"),
                            mStrLoginRequest,
                            URLEncoder.encode("sigAlg"),
                            "SHA1WithRSA");
                    String sginString = "";
                    // A signing failure is only printed; the request is still sent, with an empty
                    // signature value.
                    try {
                        sginString = PKIUtil.getSign(md5String.getBytes("UTF-8"), "YOUR_CA_PRIVATE_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String postStrStrS = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
                            URLEncoder.encode("accountUID"),
                            URLEncoder.encode(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("accountuid"), "")),
                            URLEncoder.encode("authKeyID"),
                            URLEncoder.encode("YOUR_CA_AUTH_KEY_ID"),
                            URLEncoder.encode("loginRequest"),
                            URLEncoder.encode(mStrLoginRequest),
                            URLEncoder.encode("sigAlg"),
                            URLEncoder.encode("SHA1WithRSA"),
                            URLEncoder.encode("signature"),
                            URLEncoder.encode(sginString));

                    UniTrust caUniTrust = new UniTrust(BaseActivity.this, false);
                    String caUserLoginJsonStr = caUniTrust.userLogin(postStrStrS);
                    JSONObject caUserLogin = StringUtil.String2Json(caUserLoginJsonStr);
                    int returnCode = caUserLogin.getInt("returnCode");
                    returnMsg = ActivityUtil.getDataFromJson(caUserLogin, "returnMsg");
                    // On success the handler stores the returned tokenID as caLoginToken and
                    // requests the certificate list with it.
                    if (returnCode == 0) {
                        message.obj = ActivityUtil.getDataFromJson(caUserLogin, "result");
                        message.what = CAUSERLOGINSUCCESS;
                    } else {
                        message.what = CAUSERLOGINFAILED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnMsg = "CA登录 异常";
                    message.what = CAUSERLOGINFAILED;
                }
                handler.sendMessage(message);
            }

        }.start();
    }

    //通过人脸识别去申请证书
    public void applyCertByFace(final String strLoginTokenID) {
        //需要相机权限，没有时去申请
        boolean permission = ActivityUtil.hasPermission(this,
                "android.permission.CAMERA", String.format(LanguageUtil.getText(this, "no_cammer_permission1"), getString(R.string.app_name)));
        // Without the camera permission, the permission is requested with code 100 and the method
        // returns without posting a message, so the listener receives no callback from this call.
        if (!permission) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
            }
            return;
        }
        //登录成功后去下载证书
        new Thread() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                try {
                    String logintokenId = strLoginTokenID;
                    // An empty token argument falls back to the caLoginToken stored by the login
                    // step.
                    if (StringUtil.isEmpty(strLoginTokenID)) {
                        logintokenId = WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("caLoginToken"), "");
                    }
                    // Ten key-value pairs are sent. The person name, id number and their edit and
                    // display flags come from the static ConfigInfo fields, and the certificate
                    // password is sent empty.
                    String strUserInfoParams = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
                            URLEncoder.encode("tokenID"),
                            URLEncoder.encode(logintokenId),
                            URLEncoder.encode("authKeyID"),
                            URLEncoder.encode("YOUR_CA_AUTH_KEY_ID"),
                            URLEncoder.encode("certType"),
                            URLEncoder.encode("个人移动证书_ALDEREL"),
                            URLEncoder.encode("OCRFlag"),
                            URLEncoder.encode("false"),
                            URLEncoder.encode("certPwd"),
                            //签名时传入的密码
                            URLEncoder.encode(""),
                            //客户姓名
                            URLEncoder.encode("personName"),
                            URLEncoder.encode(ConfigInfo.realName),
                            URLEncoder.encode("personID"),
                            URLEncoder.encode(ConfigInfo.certificatenum),
                            URLEncoder.encode("personNameEditFlag"),
                            URLEncoder.encode(ConfigInfo.nameEditable + ""),
                            URLEncoder.encode("personIDEditFlag"),
                            URLEncoder.encode(ConfigInfo.certificatenumEditable + ""),
                            URLEncoder.encode("personIDDisplayFlag"),
                            URLEncoder.encode(ConfigInfo.certificatenumIsHide + ""));
                    final UniTrust dao = new UniTrust(BaseActivity.this, false);
                    //测试环境打开
                    dao.setIsDebug(true);
                    // The color setup is posted to the main thread, and this worker does not wait
                    // for it before starting the face application.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dao.setFaceAuthBGColor("#017afd");
                                dao.setFaceAuthTextColor("#fffff");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    //使用人脸识别 ，申请证书
                    String applyCertJsonStr = dao.applyCertByFace(strUserInfoParams);
                    JSONObject certJson = StringUtil.String2Json(applyCertJsonStr);
                    int certReturnCode = certJson.getInt("returnCode");
                    returnMsg = ActivityUtil.getDataFromJson(certJson, "returnMsg");
                    if (certReturnCode == 0) {
                        message.obj = ActivityUtil.getDataFromJson(certJson, "result");
                        message.what = DOWNLOADCERTSUCCESS;
                    } else {
                        message.what = DOWNLOADCERTFAILED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnMsg = "下载证书 异常";
                    message.what = DOWNLOADCERTFAILED;

                }
                handler.sendMessage(message);
            }

        }.start();
    }

    /**
     * 账户绑定证书
     *
     * @param personName
     * @param personId
     */
    public void bingCACertToEcology(String personName, String personId) {
        // The Message is obtained up front and filled in by whichever callback runs, so exactly
        // one message is sent per call.
        final Message message = handler.obtainMessage();
        EMobileTask.doAsync(BaseActivity.this, "正在绑定证书", null, new Callable<String>() {
            @Override
            public String call() throws Exception {
                String showBindCertUrl;
                if (StringUtil.isNotEmpty(h5LoginId)) {
                    showBindCertUrl = WeaverApplication.application.getServerAddress() + "/passport/ca/savecert";
                } else {
                    showBindCertUrl = WeaverApplication.application.getServerAddress() + "/api/ca/savecert";
                }

                // Certificate item 2 is sent as cert_id, together with the device id and, for the
                // passport endpoints, the loginid.
                String s = getCertInfo("2");

                HashMap<String, Object> params = new HashMap<>();
                if (StringUtil.isNotEmpty(h5LoginId)) {
                    params.put("loginid", h5LoginId);
                }
                params.put("device_id", WeaverUtil.getDeviceId(BaseActivity.this));
                params.put("cert_id",s);
                JSONObject jsonObject = OkHttpHelper.getInstance(BaseActivity.this).postJsonAndGetJson(showBindCertUrl,params);
                return ActivityUtil.getDataFromJson(jsonObject, "errcode");
            }
        }, new com.ecology.view.task.Callback<String>() {
            @Override
            public void onCallback(String data) {
                // Only an errcode of "0" counts as bound; the handler then records
                // bindCertToEcologySucess and calls doAfterBindSuccess.
                if (data.equals("0")) {
                    message.obj = "证书绑定成功";
                    message.what = BANGDCERTTOECOLOGYSUCCESS;
                } else {
                    message.obj = "证书绑定异常";
                    message.what = BANGDCERTTOECOLOGYFAILES;
                }
                handler.sendMessage(message);


            }
        },new com.ecology.view.task.Callback<Exception>() {
            @Override
            public void onCallback(Exception data) {
                message.obj = "证书绑定异常";
                message.what = BANGDCERTTOECOLOGYFAILES;
                handler.sendMessage(message);
            }
        });
    }

    //获取证书列表 返回证书Id，
    public void getCertList(final String mStrLoginTokeID) {
        // Asks for the certificate ids held under the given token. The handler then reuses the
        // locally stored id if it is in the list, and otherwise applies for a new certificate by
        // face.
        new Thread() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                try {
                    String getCertIdsParams = String.format("%s=%s",
                            URLEncoder.encode("tokenID"),
                            URLEncoder.encode(mStrLoginTokeID));
                    final UniTrust caUniTrust = new UniTrust(BaseActivity.this, false);
                    String mStrCertsSTRJSON = caUniTrust.enumCertIDs(getCertIdsParams);
                    JSONObject certsJson = StringUtil.String2Json(mStrCertsSTRJSON);
                    int returnCode = certsJson.getInt("returnCode");
                    returnMsg = ActivityUtil.getDataFromJson(certsJson, "returnMsg");
                    if (returnCode == 0) {
                        message.obj = ActivityUtil.getDataFromJson(certsJson, "result");
                        message.what = GETCERTLISTSUCCESS;
                    } else {
                        message.what = GETCERTLISTFAILED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnMsg = "获取证书 异常";
                    message.what = GETCERTLISTFAILED;
                }
                handler.sendMessage(message);
            }

        }.start();
    }

    /**
     * Listener given to operateCA. Every failure code except GETCERTLISTFAILED ends in
     * operateCAError.
     */
    private OperateCAResult operateCAResultListener;
    public String companyName;
    public String startTime;
    public String endTime;

    public String owner;
    public String signAlg;


    /**
     * Updated by every getCertInfo call, so it holds the certificate fetched most recently.
     */
    public String certBase64;

    /**
     * All methods are called on the main thread from the handler or from dialog buttons.
     * renzhengSure receives either the password given to operateCA or the one typed in the
     * verification dialog.
     */
    public interface OperateCAResult {
        //CA 证书已经绑定到账户
        void hasBindSuccess();

        //操作CA  错误
        void operateCAError();

        //下载证书成功，绑定账户成功
        void doAfterBindSuccess();

        //如果输入了密码并且取保存在本地，点击后验证
        void renzhengSure(final String password);

        //取消操作
        void renzhengCancel();

        //只获取证书信息时的回调
        void returnCertInfo();
    }

    //获取证书信息项
    public String getCertInfo(String sItemNo) throws Exception {
        //--------获取证书信息
        String certInfo = "";
         // Each call fetches the certificate afresh by its stored id before reading one item from
         // it.
         certBase64 = getCertBase64();
        final String strParamsWithSign = String.format("%s=%s&%s=%s",
                URLEncoder.encode("cert"),
                URLEncoder.encode(certBase64),
                URLEncoder.encode("itemNo"),
                URLEncoder.encode(sItemNo));

        UniTrust caUniTrust = new UniTrust(BaseActivity.this, false);
        // The item lives two levels deep: the outer JSON holds a result string that is parsed
        // again to read certItem, so a failed lookup yields whatever getDataFromJson returns for a
        // missing key.
        String strResult = caUniTrust.getCertItem(strParamsWithSign);
        JSONObject json = StringUtil.String2Json(strResult);
        String msg = ActivityUtil.getDataFromJson(json, "returnMsg");
        JSONObject jsonResult = StringUtil.String2Json(ActivityUtil.getDataFromJson(json, "result"));
        certInfo = ActivityUtil.getDataFromJson(jsonResult, "certItem");
        return certInfo;
    }

    /**
     * 通过证书id获取证书 base64
     */
    public String getCertBase64() {
        String strCertBase64 = "";
        // Uses the certId stored after download. A non-zero returnCode leaves the result empty,
        // and a JSON error is printed and also leaves it empty.
        String sCertID = WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("certId"), "");
        final String getCertParamsWithSign = String.format("%s=%s",
                URLEncoder.encode("certID"),
                URLEncoder.encode(sCertID));
        UniTrust caUniTrust = new UniTrust(BaseActivity.this, false);
        String retJSON = caUniTrust.getCertByID(getCertParamsWithSign);
        JSONObject retObj = StringUtil.String2Json(retJSON);
        try {
            int returnCode = retObj.getInt("returnCode");
            String msg = ActivityUtil.getDataFromJson(retObj, "returnMsg");//返回信息
            if (returnCode == 0) {
                JSONObject jsonResult = retObj.getJSONObject("result");
                strCertBase64 = jsonResult.getString("cert");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The regex \\\\ matches one literal backslash, so every backslash is removed; for example
        // ab\/cd becomes ab/cd.
        String strCert = strCertBase64.replaceAll("\\\\", "");
        return strCert;
    }

    /**
     * @param sDoc
     * @return 签名结果
     */
    public String getSignatureValue(String sDoc, String bizSN, String certPwd) {


        // Signs sDoc with the stored certificate. The call uses the stored login token, the app
        // id, the business serial number and the given certificate password, and the raw JSON text
        // returned by UniTrust.sign is passed through unparsed.
        final String strParamsWithSign = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
                URLEncoder.encode("tokenID"),
                URLEncoder.encode(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("caLoginToken"), "")),
                URLEncoder.encode("appID"),
                URLEncoder.encode("YOUR_CA_APP_ID"),
                URLEncoder.encode("bizSN"),
                URLEncoder.encode(bizSN),
                URLEncoder.encode("message"),
                URLEncoder.encode(sDoc),
                URLEncoder.encode("certID"),
                URLEncoder.encode(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("certId"), "")),
                URLEncoder.encode("certPwd"),
                URLEncoder.encode(certPwd));

        UniTrust caUniTrust = new UniTrust(BaseActivity.this, false);
        String strLicense = caUniTrust.sign(strParamsWithSign);
        return strLicense;
    }

    /**
     * Changes the certificate password using the stored login token and certificate id, and
     * returns the raw JSON text from changeCertPwd without checking its returnCode.
     */
    public String modifyCertPass(String oldPassword, String newPassword) {

        String strParamsWithSign = String.format("%s=%s&%s=%s&%s=%s&%s=%s",
                URLEncoder.encode("tokenID"),
                URLEncoder.encode(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("caLoginToken"), "")),
                URLEncoder.encode("certID"),
                URLEncoder.encode(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("certId"), "")),
                URLEncoder.encode("oldCertPwd"),
                URLEncoder.encode(oldPassword),
                URLEncoder.encode("newCertPwd"),
                URLEncoder.encode(newPassword));
        UniTrust caUniTrust = new UniTrust(BaseActivity.this, false);
        String strResult = caUniTrust.changeCertPwd(strParamsWithSign);
        return strResult;
    }

    /**
     * Checks the certificate in the background, then posts GETCERTSUCCESS with the details or
     * shows a toast or dialog for a failure. The first list element doubles as a marker:
     * caCertExpired or caReportFailed at index 0 means failure. Every path adds at least one
     * element, so reading index 0 in the callback is always in range.
     */
    public void showRenZhengCertDialog() {
        final Message message = handler.obtainMessage();
        //获取到下载的证书信息
        EMobileTask.doAsync(BaseActivity.this, null, null, new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                ArrayList<String> resultList = new ArrayList<>();
                //首先验证证书是否在有效期内
                String mStrCertID = WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("certId"), "");
                final String getCertParamsWithSign = String.format("%s=%s",
                        URLEncoder.encode("certID"),
                        URLEncoder.encode(mStrCertID));
                UniTrust caUniTrust = new UniTrust(BaseActivity.this);
                String strResult = caUniTrust.verifyCert(getCertParamsWithSign);//验证证书
                JSONObject jsonResult = StringUtil.String2Json(strResult);//证书验证 结果
                try {
                    int returnCode = jsonResult.getInt("returnCode");
                    // Any non-zero verification code is treated as expiry. A JSON error here is
                    // only printed, and the check goes on to the activation report.
                    if (returnCode != 0) {
                        resultList.add(0, "caCertExpired");
                        return resultList;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //去获取服务器上是否激活
                String strCertBase64 = getCertInfo("2");
                String report = "";
                try {
                    String url;
                    if (StringUtil.isNotEmpty(h5LoginId)) {
                        url = WeaverApplication.application.getServerAddress() + "/passport/ca/report?uuid=" + strCertBase64 + "&loginid=" + h5LoginId;
                    } else {
                        url = WeaverApplication.application.getServerAddress() + "/api/ca/report?uuid=" + strCertBase64;
                    }
                    JSONObject reportJson = OkHttpHelper.getInstance(BaseActivity.this).getAndGetJson(url);
                    report = ActivityUtil.getDataFromJson(reportJson, "report");
                    reportReturnMsg = ActivityUtil.getDataFromJson(reportJson, "returnMsg");

                } catch (Exception e) {
                    e.printStackTrace();
                    reportReturnMsg = "证书激活异常";
                    resultList.add(0, "caReportFailed");
                    return resultList;
                }
                if (StringUtil.isNotEmpty(report)) {
                    // Only a report of "1" counts as activated. The detail items are then added in
                    // the order owner, start time, end time, company, which is the order the
                    // handler reads them by index 0 to 3.
                    if (report.equals("1")) {//已激活
                        //获取 证书信息
                        companyName = getCertInfo("14");
                        startTime = getCertInfo("11");
                        endTime = getCertInfo("12");
                        owner = getCertInfo("17");
                        signAlg = getCertSignAlg();
                        Log.e("renhca", "companyName:" + companyName + "-startTime:" + startTime + "-endTime:" + endTime + "-owner:" + owner);

                        resultList.add(owner);
                        resultList.add(startTime);
                        resultList.add(endTime);
                        resultList.add(companyName);
                    } else {
                        resultList.add(0, "caReportFailed");
                    }
                } else {
                    resultList.add(0, "caReportFailed");
                }
                return resultList;
            }
        }, new com.ecology.view.task.Callback<ArrayList<String>>() {
            @Override
            public void onCallback(ArrayList<String> data) {

                if (data != null) {
                    if (StringUtil.isNotEmpty(data.get(0)) && data.get(0).equals("caReportFailed")) {
                        Toast.makeText(BaseActivity.this, reportReturnMsg, Toast.LENGTH_SHORT).show();
                    } else if (StringUtil.isNotEmpty(data.get(0)) && data.get(0).equals("caCertExpired")) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BaseActivity.this);
                        builder.setMessage("证书已失效,是否重新申请证书？");
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除本地保存证书信息，重新申请
                                WeaverApplication.mPref.edit().putString(ActivityUtil.getCaPrefKey("certId"), "").commit();
                                // Confirming clears the stored certId and restarts operateCA with
                                // the same flags, but with an empty h5LoginId, so the retry uses
                                // the /api/ca/ endpoints even when the first attempt used
                                // /passport/.
                                operateCA(signOnlyClient, getCertInfoOnly, CApassWord, operateCAResultListener, "");
                            }
                        });
                        builder.create().show();
                    } else {//成功的处理
                        // Success passes the four detail strings on to the handler; the same
                        // values are also left in the companyName, startTime, endTime and owner
                        // fields.
                        message.obj = data;
                        message.what = GETCERTSUCCESS;
                        handler.sendMessage(message);
                    }

                } else {
                    message.obj = "获取证书失败，请重新操作";
                    message.what = GETCERTFAILED;
                    handler.sendMessage(message);
                }
            }
        }, new com.ecology.view.task.Callback<Exception>() {
            @Override
            public void onCallback(Exception data) {
                message.obj = "获取证书异常，请重新操作";
                message.what = GETCERTFAILED;
                handler.sendMessage(message);
            }
        });


    }

    //获取签名算法
    public String getCertSignAlg() {
        // Any failure while fetching or reading the certificate is swallowed and yields an empty
        // string.
        String sAlg = "";
        try {
            String strCertBase64 = getCertBase64();
            sAlg = PKIUtil.getCertSignAlg(strCertBase64);
        } catch (Exception e) {
        }
        return sAlg;
    }

    /**
     * Written by the background task in showRenZhengCertDialog and shown by its callback when the
     * report fails.
     */
    String reportReturnMsg = "";


    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, which is the main thread. Worker threads can therefore post here and have UI work
     * and listener calls run safely on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETACCOUTUUIDFAILED) {//获取accountuid失败
                Toast.makeText(BaseActivity.this, "获取accoutuid失败", Toast.LENGTH_SHORT).show();
                operateCAResultListener.operateCAError();
            } else if (msg.what == GETCERTFAILED) {//获取证书信息失败
                String message = (String) msg.obj;
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                operateCAResultListener.operateCAError();
            } else if (msg.what == GETCERTSUCCESS) {//获取证书信息
                // A result arriving after the screen has been destroyed is dropped, so no dialog
                // is shown on a dead window.
                if (ActivityUtil.isActivityDestory(BaseActivity.this)) {
                    return;
                }
                // For info-only calls the details are already in the instance fields, so the
                // listener only needs returnCertInfo.
                if (getCertInfoOnly) {
                    operateCAResultListener.returnCertInfo();
                } else {
                    ArrayList<String> resultList = (ArrayList<String>) msg.obj;
                    // A password given to operateCA bypasses the dialog and goes straight to
                    // renzhengSure.
                    if (StringUtil.isNotEmpty(CApassWord)) {
                        if (StringUtil.isEmpty(CApassWord)) {
                            Toast.makeText(BaseActivity.this, getResources().getString(R.string.please_input_ca_password), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            operateCAResultListener.renzhengSure(CApassWord);
                        }
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BaseActivity.this);
                        View view = View.inflate(BaseActivity.this,
                                R.layout.renzheng_cert, null);
                        TextView cert_owner = (TextView) view.findViewById(R.id.cert_owner);
                        TextView cert_start_time = (TextView) view.findViewById(R.id.cert_start_time);
                        TextView cert_end_time = (TextView) view.findViewById(R.id.cert_end_time);
                        TextView cert_suanfa = (TextView) view.findViewById(R.id.cert_suanfa);
                        TextView company_name = (TextView) view.findViewById(R.id.company_name);
                        cert_owner.setText(resultList.get(0));
                        cert_start_time.setText(resultList.get(1));
                        cert_end_time.setText(resultList.get(2));
                        cert_suanfa.setText("SHA256withRSA");
                        company_name.setText(resultList.get(3));
                        final EditText cert_pass = (EditText) view.findViewById(R.id.cert_pass);
                        builder.setView(view);
                        // The dialog can only be left through its two buttons, so the listener
                        // always receives either renzhengSure with the typed password or
                        // renzhengCancel.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                operateCAResultListener.renzhengSure(cert_pass.getText().toString());
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                operateCAResultListener.renzhengCancel();
                            }
                        });
                        android.app.AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }

            } else if (msg.what == BANGDCERTTOECOLOGYFAILES) {//绑定证书失败
                String message = (String) msg.obj;
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                operateCAResultListener.operateCAError();
            } else if (msg.what == BANGDCERTTOECOLOGYSUCCESS) {//绑定证书成功
                String message = (String) msg.obj;
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                // Persisting the bound flag makes later operateCA calls with an existing
                // certificate answer hasBindSuccess without contacting the server.
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getCaPrefKey("bindCertToEcologySucess"), true).commit();
                operateCAResultListener.doAfterBindSuccess();
            } else if (msg.what == GETCERTLISTFAILED) {//获取证书列表失败，去下载证书
                // A failed list lookup is not reported as an error; the flow falls through to
                // applying for a new certificate by face.
                applyCertByFace(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("caLoginToken"), ""));
            } else if (msg.what == GETCERTLISTSUCCESS) {//获取证书列表成功 ，如果列表中有本地保存的证书，直接使用或绑定，否则去下载证书
                JSONObject resultJson = StringUtil.String2Json((String) msg.obj);
                // A result without a certids key ends the chain here without any listener
                // callback.
                if (resultJson.has("certids")) {
                    JSONArray arrDataFromJson = ActivityUtil.getArrDataFromJson(resultJson, "certids");
                    if (arrDataFromJson.length() == 0) {//证书列表为空 , 下载证书
                        applyCertByFace(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("caLoginToken"), ""));
                    } else {//证书列表不为空
                        List<String> strings = new ArrayList<>();
                        String item;
                        for (int i = 0; i < arrDataFromJson.length(); i++) {
                            try {
                                // Entries that cannot be read as strings become empty strings, so
                                // they can never match a stored certificate id.
                                item = arrDataFromJson.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                item = "";
                            }
                            strings.add(item);
                        }
                        //取出本地保存的证书id，列表中没有时直接下载证书
                        String mStrCertID = WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("certId"), "");
                        // The stored id is reused only if the server still lists it; otherwise, or
                        // when no id is stored, a new certificate is applied for by face.
                        if (StringUtil.isNotEmpty(mStrCertID)) {
                            if (strings.contains(mStrCertID)) {
                                if (getCertInfoOnly) {
                                    //获取证书
                                    showRenZhengCertDialog();
                                } else if (signOnlyClient) {
                                    //认证
                                    showRenZhengCertDialog();
                                } else {
                                    if (WeaverApplication.mPref.getBoolean(ActivityUtil.getCaPrefKey("bindCertToEcologySucess"), false)) {
                                        operateCAResultListener.hasBindSuccess();
                                    } else {
                                        bingCACertToEcology(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("personName"), ""),
                                                WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("personID"), ""));
                                    }
                                }
                            } else {
                                //不包含 需要下载证书
                                applyCertByFace(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("caLoginToken"), ""));
                            }
                        } else {//缺省走到这
                            applyCertByFace(WeaverApplication.mPref.getString(ActivityUtil.getCaPrefKey("caLoginToken"), ""));
                        }

                    }
                }
            } else if (msg.what == CAUSERLOGINSUCCESS) {//登录成功
                // The token is stored before the list request because applyCertByFace,
                // getSignatureValue and modifyCertPass later read it from preferences.
                JSONObject resultJson = StringUtil.String2Json((String) msg.obj);
                String tokenId = ActivityUtil.getDataFromJson(resultJson, "tokenID");
                WeaverApplication.mPref.edit().putString(ActivityUtil.getCaPrefKey("caLoginToken"), tokenId).commit();
                getCertList(tokenId);
            } else if (msg.what == GetCALICENSEFAILED) {//获取授权失败
                // Clearing the license flag makes the next operateCA fetch the license again
                // instead of going straight to the login request.
                WeaverApplication.mPref.edit().putBoolean("isGetCALicenseSucc", false).commit();
                operateCAResultListener.operateCAError();
            } else if (msg.what == CAUSERLOGINFAILED) {//登录失败
                Toast.makeText(BaseActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                operateCAResultListener.operateCAError();
            } else if (msg.what == GetCALOGINREQUESTSUCCESS) {//获取登录信息成功，去登录
                String loginRequest = ActivityUtil.getDataFromJson(StringUtil.String2Json((String) msg.obj), "loginRequest");
                caUserLogin(loginRequest);
            } else if (msg.what == GetCALOGINREQUESTFAILED) {//获取登录信息失败
                Toast.makeText(BaseActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                operateCAResultListener.operateCAError();
            } else if (msg.what == GetCALICENSESUCCESS) {
                // Recording the license lets later runs skip getCaLicense; the chain continues
                // with the login request.
                WeaverApplication.mPref.edit().putBoolean("isGetCALicenseSucc", true).commit();
                GetCALoginRequest();
            } else if (msg.what == DOWNLOADCERTSUCCESS) {//下载证书成功之后，保存id,姓名 和 身份证号
                Toast.makeText(BaseActivity.this, returnMsg, Toast.LENGTH_SHORT).show();

                // The result string is parsed for certID, personName and personID. All three are
                // stored in preferences before binding, so a later operateCA can bind with the
                // same values without downloading again.
                JSONObject resultJson = StringUtil.String2Json((String) msg.obj);
                String certId = ActivityUtil.getDataFromJson(resultJson, "certID");
                personName = ActivityUtil.getDataFromJson(StringUtil.String2Json((String) msg.obj), "personName");
                personID = ActivityUtil.getDataFromJson(StringUtil.String2Json((String) msg.obj), "personID");
                WeaverApplication.mPref.edit().putString(ActivityUtil.getCaPrefKey("certId"), certId).commit();
                WeaverApplication.mPref.edit().putString(ActivityUtil.getCaPrefKey("personName"), personName).commit();
                WeaverApplication.mPref.edit().putString(ActivityUtil.getCaPrefKey("personID"), personID).commit();
                bingCACertToEcology(personName, personID);
            } else if (msg.what == DOWNLOADCERTFAILED) {
                Toast.makeText(BaseActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                operateCAResultListener.operateCAError();
            }
        }
    };
    /**
     * Set when a certificate download succeeds, from the personID and personName in the download
     * result.
     */
    public String personID;
    public String personName;

    /**
     * Keeps the watermark drawn above the content by default.
     */
    protected void setWaterView(boolean isTopScrollView) {
        setWaterView(isTopScrollView, true);
    }

    /**
     * The view with id root_view must be a WaterRelativeLayout when isTopScrollView is true and a
     * WaterLinelayout otherwise; any other type fails with a ClassCastException. Nothing is drawn
     * when config or its watermarkData is null.
     */
    protected void setWaterView(boolean isTopScrollView, boolean isWaterOnTop) {
        if (isTopScrollView) {
            WaterRelativeLayout root_view = findViewById(R.id.root_view);
            if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
                root_view.isWaterOnTop(isWaterOnTop);
                root_view.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_all);
            }
        } else {
            WaterLinelayout root_view = findViewById(R.id.root_view);
            if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
                root_view.isWaterOnTop(isWaterOnTop);
                root_view.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_all);
            }
        }

    }

    public void initHeadLayoutbg(View headLayout, TextView tvTitle,String colorStr, int colorInt){

    }
}
