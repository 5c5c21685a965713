/*
 * Hosts one web page fragment inside an activity and routes the activity's events to it. The
 * static startActivity overloads pack extras into an Intent, and onCreate reads them, sets up the
 * window (full screen, the secure flag, theme), copies them into a Bundle and adds the fragment
 * from WebViewUtil to fragment_layout. The back key, the header back button, activity results and
 * two permission request codes are passed on to that fragment. finish() may pass the page URL to
 * SuspensionManager, clears HandSighManager and SaveDrawPath, and sets a result;
 * finishWithAnimation plays a circular shrink before finish(). onDestroy may send an unread
 * request in the background, and changeOrientation records the last orientation it set in
 * orientationState.
 */
package com.zalmevel.platform;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.zalmevel.platform.fragment.BaseFragment;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.fragment.WebViewFragment;
import com.zalmevel.platform.listener.WebViewFunction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.HandSighManager;
import com.zalmevel.platform.util.LocationValue;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.SuspensionManager;
import com.zalmevel.platform.widget.SaveDrawPath;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

public class WebViewActivity extends BaseActivity {
    /**
     * Created in onCreate by WebViewUtil and typed as BaseFragment; callers use instanceof checks
     * before calling WebViewFunction, WebViewFragment or BaseViewPagerFragment methods.
     */
    public BaseFragment webViewFragment;
    public String titleTextColor;
    public String logo;
    public String url;
    /**
     * Read from the "locationValue" extra; finishWithAnimation uses its X and Y as the centre of
     * the circular shrink.
     */
    public LocationValue locationValue;
    private RelativeLayout webview_top;
    private View fragment_layout;
    private View activity_root;
    public String title;
    private String targetId;
    private String corpid ;
    private String encrpty_targetId;
    private String agentid;
    /**
     * Together with count_type, decides whether onDestroy sends the unread request.
     */
    private String conversation_click_targetId;
    private String count_type;
    public boolean isSsoLogin;
    private String offlineAppData;
    private boolean hideHead;
    private boolean isfromSus;
    private boolean shouldGetUrlFroamServer;
    /**
     * When non-empty at finish(), it is returned to the caller with RESULT_OK under the same extra
     * name.
     */
    public String changeAgreeStatusJson;
    /**
     * Starts as portrait; changeOrientation updates it and reads it when handling "0".
     */
    private int orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Set only in onCreate from the URL; when true, canUseStatueBar returns false.
     */
    private boolean isFullScreen= false;

    public WebViewActivity(){
        super();
    }

    /**
     * Each overload starts the activity with only the extras it sets; onCreate gives every other
     * extra its default, such as needFragmentHeader true and localApptype -1.
     */
    public static void startActivity(Context context, String server, String u, boolean isOnlinePre) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("url", u);
        intent.putExtra("isOnlinePre", isOnlinePre);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String server, String u, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("url", u);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    /**
     * conversation_type is stored under "reqType"; onCreate copies it, alert_title and isEsearch
     * into the fragment's arguments unchanged.
     */
    public static void startActivity(Context context, String server, String u, String title,String targetid,String conversation_type,String alert_title,boolean isEsearch) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("url", u);
        intent.putExtra("title", title);
        intent.putExtra("targetId", targetid);
        intent.putExtra("reqType", conversation_type);
        intent.putExtra("alert_title", alert_title);
        intent.putExtra("isEsearch", isEsearch);
        context.startActivity(intent);
    }


    /**
     * Extra key used both on the Intent and in the fragment Bundle; when missing, onCreate passes
     * false.
     */
    public static final String IS_OPEN_H5 = "IS_OPEN_H5";
    public static void startActivity(Context context, String server, String u, String title, boolean needFragmentHeader,boolean isSsoLogin,boolean and_no_screenshot) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("url", u);
        intent.putExtra("title", title);
        intent.putExtra("needFragmentHeader", needFragmentHeader);
        intent.putExtra("isSsoLogin", isSsoLogin);
        intent.putExtra("and_no_screenshot", and_no_screenshot);
        context.startActivity(intent);
    }


    @Override
    public boolean canUseStatueBar(){
       if(isFullScreen)return false;
        return super.canUseStatueBar();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before super.onCreate so the field already holds the extra's value while the base
        // class's onCreate runs.
        isSsoLogin = intent.getBooleanExtra("isSsoLogin", false);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.url = intent.getStringExtra("url");
        // Substring match on the whole URL: "page?hidestatusbar=1" turns on full screen, and so
        // does "hidestatusbar=10", while "hidestatusbar=0" does not.
        if(url!=null&&url.contains("hidestatusbar=1")){
            isFullScreen = true;
        }
        if(isFullScreen) {
            //全屏
            Window window = getWindow();
            final WindowManager.LayoutParams attrs = window.getAttributes();
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Drawing into the display cutout and the layout flags need API 28 or later; on older
            // devices only FLAG_FULLSCREEN applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attrs);
                window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        boolean and_no_screenshot = intent.getBooleanExtra("and_no_screenshot", false);
        // Screenshots are blocked only when both the caller's extra and the app-wide config ask
        // for it; a null config leaves them allowed.
        if(and_no_screenshot && WeaverApplication.config!=null&& WeaverApplication.config.and_no_screenshot){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (isSsoLogin) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
            PushManager.getInstance().updatePhoneWindowNum(this, 0);
        }
        // The content view is set after the optional theme change, so the SSO theme applies to the
        // inflated layout.
        setContentView(R.layout.webview_layout);
        boolean isAnim = intent.getBooleanExtra("hideAnima", false);
        if (isAnim) {
            overridePendingTransition(R.anim.none, R.anim.none);
        }
        activity_root = findViewById(R.id.activity_root);
        webview_top = (RelativeLayout) findViewById(R.id.parent);
        this.fragment_layout = findViewById(R.id.fragment_layout);
        isfromSus = intent.getBooleanExtra("isfromSus", false);
        hideHead = intent.getBooleanExtra("hideHead", false);
        logo = intent.getStringExtra("logo");
        targetId = intent.getStringExtra("targetId");
        locationValue = (LocationValue) intent.getSerializableExtra("locationValue");

        corpid = intent.getStringExtra("corpid");
        agentid = intent.getStringExtra("agentid");
        encrpty_targetId = intent.getStringExtra("encrpty_targetId");
        shouldGetUrlFroamServer = intent.getBooleanExtra("shouldGetUrlFroamServer", false);
        // With no URL the activity finishes at once and shows a toast, and the return skips the
        // fragment setup below, so webViewFragment stays null.
        if (StringUtil.isEmpty(this.url)) {
            finish();
            ActivityUtil.DisplayToast(this, "url 为空");
            return;
        }
        server = intent.getStringExtra("server");
        titleTextColor = intent.getStringExtra("titleTextColor");
        title = intent.getStringExtra("title");
        String toHeaders = intent.getStringExtra("toheaders");
        conversation_click_targetId = intent.getStringExtra("conversation_click_targetId");
        count_type = intent.getStringExtra("count_type");
        boolean isforceTop = intent.getBooleanExtra("isforceTop", false);
        boolean shouldShowWater = intent.getBooleanExtra("shouldShowWater", false);
        boolean isFromWebView = intent.getBooleanExtra("isFromWebView", false);
        Bundle argument = new Bundle();
        // The cast is in a try so a "recentPersonData" extra of another type is only logged; the
        // argument is then left unset.
        try {
            PersonNode pn = (PersonNode) intent.getSerializableExtra("recentPersonData");
            argument.putSerializable("recentPersonData", pn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean notifyLastWeb = intent.getBooleanExtra("notifyLastWeb", false);
        boolean is_open_h5 = intent.getBooleanExtra(IS_OPEN_H5, false);
        argument.putBoolean("notifyLastWeb",notifyLastWeb);
        argument.putBoolean("shouldShowWater",shouldShowWater);
        argument.putBoolean("isFromWebView",isFromWebView);
        argument.putString("encrpty_targetId",encrpty_targetId);
        argument.putBoolean("isfromSus",isfromSus);
        argument.putString("server",server);
        argument.putBoolean(IS_OPEN_H5,is_open_h5);
        argument.putString("url", url);
        argument.putString("title", title);
        argument.putString("titleTextColor", titleTextColor);
        argument.putString("server", server);
        argument.putString("logo", logo);
        argument.putString("targetId", targetId);
        argument.putString("corpid", corpid);
        argument.putString("agentid", agentid);

        offlineAppData = intent.getStringExtra("offlineAppData");
        argument.putString("offlineAppData", offlineAppData);

        argument.putBoolean("isFromActivity", true);
        argument.putBoolean("hideHead", hideHead);

        argument.putBoolean("shouldGetUrlFroamServer", shouldGetUrlFroamServer);

        // Defaults to true, unlike the other boolean extras, so the fragment shows its header
        // unless a caller asks otherwise.
        boolean needFragmentHeader = intent.getBooleanExtra("needFragmentHeader", true);
        argument.putBoolean("needFragmentHeader", needFragmentHeader);
        argument.putBoolean("isSsoLogin", intent.getBooleanExtra("isSsoLogin", false));
        argument.putBoolean("isEsearch", intent.getBooleanExtra("isEsearch", false));
        argument.putString("reqType",intent.getStringExtra("reqType"));
        argument.putString("alert_title", intent.getStringExtra("alert_title"));
        argument.putBoolean("needClose",intent.getBooleanExtra("needClose",false));
        argument.putBoolean("isOnlinePre", intent.getBooleanExtra("isOnlinePre", false));
        argument.putBoolean("save_cloud", intent.getBooleanExtra("save_cloud", false));

        argument.putInt("localApptype", intent.getIntExtra("localApptype", -1));

        argument.putString("conversation_click_targetId", conversation_click_targetId);
        argument.putBoolean("isforceTop",isforceTop);
        if(StringUtil.isNotEmpty(toHeaders)) {
            argument.putString("toheaders",toHeaders);
        }

        argument.putBoolean("isQYSAuth", intent.getBooleanExtra("isQYSAuth", false));
        argument.putBoolean("isCloseQYS", intent.getBooleanExtra("isCloseQYS", false));

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //添加webViewFragment
        webViewFragment = WebViewUtil.getInstance().getWebFragment();
        webViewFragment.setArguments(argument);
        fragmentTransaction.add(R.id.fragment_layout,webViewFragment);
        // Allowing state loss means the add does not throw if the activity state was already
        // saved, though the transaction may then be lost.
        fragmentTransaction.commitAllowingStateLoss();

        // When opened from the floating entry, SuspensionManager is paused while this page is in
        // front; finish() resumes it.
        if(isfromSus){
            SuspensionManager.getInstance().onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the activity never closes on its own; the
        // fragment's backKeyDown decides what happens, and nothing happens if the fragment is not
        // a WebViewFunction.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webViewFragment!=null&&webViewFragment instanceof WebViewFunction){
                ((WebViewFunction)webViewFragment).backKeyDown();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void finishWithAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Takes the second-to-last activity in AppClose's list as the screen underneath; with
            // fewer than two activities there is nothing to show, so it just finishes.
            int previousIndex = AppClose.getInstance().getActivitys().size() - 2;
            if (previousIndex < 0) {
                finish();
                return;
            }
            Window window = AppClose.getInstance().getActivitys().get(previousIndex).getWindow();
            View decorView = window.getDecorView();
            final View rootView = decorView.getRootView();
            int statusHeight = getStatusHeight();
            rootView.setDrawingCacheEnabled(true);

            Bitmap rootViewBitmap = rootView.getDrawingCache();
            // Crops the status bar off the top of the snapshot: a 1080x2340 capture with a status
            // height of 72 gives a 1080x2268 bitmap starting at y 72.
            Bitmap staturBitmap = Bitmap.createBitmap(rootViewBitmap, 0, statusHeight, rootViewBitmap.getWidth(), rootViewBitmap.getHeight() - statusHeight);
            rootView.setDrawingCacheEnabled(false);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(staturBitmap);
            // The snapshot becomes the background of webview_top, so the screen underneath shows
            // through as fragment_layout shrinks.
            webview_top.setBackground(bitmapDrawable);

            // Shrinks fragment_layout from radius 2000 to 0 around the saved touch point, both
            // coordinates shifted by the status bar height, over 700 ms.
            Animator animator = ViewAnimationUtils.createCircularReveal(fragment_layout, (int) (locationValue.getX()+statusHeight), (int) (locationValue.getY()+statusHeight), 2000, 0);
            animator.setDuration(700);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // At the start of the shrink the floating entry gets this page's data; the
                    // fragment's current URL replaces the start URL when it is a WebViewFragment
                    // and has one.
                    SuspensionManager instance = SuspensionManager.getInstance();
                    instance.setData(url, titleTextColor, server, title, logo, agentid, corpid);
                    if (webViewFragment instanceof WebViewFragment) {
                        WebViewFragment currentFragment = (WebViewFragment) webViewFragment;
                        if (currentFragment != null && !TextUtils.isEmpty(currentFragment.getCurrentUrl())) {
                            instance.setData(currentFragment.getCurrentUrl(), titleTextColor, server, title, logo, agentid, corpid);
                        }
                    }
                    instance.onResume();
                    instance.showSuspension(getApplication(), WebViewActivity.this);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the root, the header and every ancestor view before finishing, so the
                    // page is not drawn again during the close transition.
                    activity_root.setVisibility(View.GONE);
                    webview_top.setVisibility(View.GONE);
                    ViewParent parent = activity_root.getParent();
                    while (parent!=null){
                        if(parent instanceof View){
                            ((View)parent).setVisibility(View.GONE);
                        }
                        parent = parent.getParent();
                    }
                    finish();
                    // Replaces the system close transition with none_lib, since the circular
                    // shrink already played.
                    overridePendingTransition(R.anim.none_lib, R.anim.none_lib);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            finish();
        }
    }

    @Override
    public void back(View view) {
        // Exceptions from the fragment's backListener are only logged, so the header back button
        // never crashes the activity.
        try {
            if (webViewFragment != null && webViewFragment instanceof WebViewFunction) {
               ((WebViewFunction)webViewFragment).backListener(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a fragment exists, results go only to it and the activity's own handling is
        // skipped; super runs only when onCreate returned early.
        if(webViewFragment!=null){
            webViewFragment.onActivityResult(requestCode,resultCode,data);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only for a conversation target with count_type "2"; the request runs on an IO
        // thread and the empty subscriber ignores its completion.
        if(StringUtil.isNotEmpty(conversation_click_targetId)&&"2".equals(count_type)){
            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                // Fills agentid and corpid from the offline app JSON only when they are empty; a
                // parse error or a missing "tenant_info" object is logged, leaving those values as
                // they were.
                if (StringUtil.isNotEmpty(offlineAppData)) {
                    try {
                        JSONObject offLineJson = new JSONObject(offlineAppData);
                        if(StringUtil.isEmpty(agentid)){
                            agentid = ActivityUtil.getDataFromJson(offLineJson, "agentid");
                        }

                        if(StringUtil.isEmpty(corpid)){
                            JSONObject tenant_info = offLineJson.getJSONObject("tenant_info");
                            corpid = ActivityUtil.getDataFromJson(tenant_info, "tenant_corpid");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sent even when agentid or corpid are still empty after the lookup above.
                MessageUtils.requestUrlByUnread(WeaverApplication.application, agentid, conversation_click_targetId, corpid, null);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {

            });
        }

    }


    @Override
    public void finish() {
        // When opened from the floating entry, closing shows that entry again, but only if
        // SuspensionManager already has a URL; the fragment's current URL is used when it is a
        // BaseViewPagerFragment and has one.
        if(isfromSus){
            SuspensionManager instance = SuspensionManager.getInstance();
            if(!StringUtil.isEmpty(instance.url)){
                instance.setData(url, titleTextColor, server, title, logo, agentid, corpid);
                if(webViewFragment instanceof BaseViewPagerFragment){
                    BaseViewPagerFragment baseViewPagerFragment= (BaseViewPagerFragment)webViewFragment;
                    if(baseViewPagerFragment!=null&&!TextUtils.isEmpty(baseViewPagerFragment.getCurrentUrl())) {
                        String currentUrl= baseViewPagerFragment.getCurrentUrl();
                        instance.setData(currentUrl, titleTextColor, server, title, logo, agentid, corpid);
                    }
                }
                instance.onResume();
                instance.showSuspension(getApplication(), WebViewActivity.this);
            }
        }
        // Clears the shared state of HandSighManager and SaveDrawPath each time the page closes.
        HandSighManager.getInstance().removeAll();
        SaveDrawPath.getInstantce().clear();
        if(StringUtil.isNotEmpty(changeAgreeStatusJson)) {
            Intent intent = new Intent();
            intent.putExtra("changeAgreeStatusJson", changeAgreeStatusJson);
            setResult(RESULT_OK, intent);
        }
        // Set after the RESULT_OK result, so when both values are non-empty the caller gets result
        // code 505 with only encrpty_targetId.
        if(StringUtil.isNotEmpty(encrpty_targetId)) {
            Intent intent = new Intent();
            intent.putExtra("encrpty_targetId", encrpty_targetId);
            setResult(505, intent);
        }
        // Runs for every close path, including finishWithAnimation and the empty URL case in
        // onCreate.
        super.finish();
    }

	/**
	 * Called with a string code; position must not be null, because each check calls equals on it.
	 */
	public void changeOrientation(String position) {

		if (position.equals("0")) {
			// "0" forces portrait only when the last state set here was landscape or user, or the
			// requested orientation is unspecified (-1). Strings other than "0", "1", "2" and "-1"
			// change nothing.
			if (orientationState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientationState == ActivityInfo.SCREEN_ORIENTATION_USER || getRequestedOrientation() == -1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		// "1", "2" and "-1" always apply their orientation and record it, whatever the current
		// state.
		if (position.equals("1")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		if (position.equals("2")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			orientationState = ActivityInfo.SCREEN_ORIENTATION_USER;
		}
		if (position.equals("-1")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			orientationState = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request codes 1010 and 103 go to the fragment, and only when it exists; all others,
        // and these when no fragment exists, go to the activity's default handling.
        if(requestCode == 1010 || requestCode == 103){
            if(webViewFragment != null){
                webViewFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
