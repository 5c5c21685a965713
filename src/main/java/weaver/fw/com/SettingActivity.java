/*
 * Builds the settings screen: onCreate wires each row of R.layout.setting_layout, mostly to
 * onClick, and hides rows according to flags in WeaverApplication.config. It also starts a
 * background server query that decides whether the language row shows and fills server_version and
 * privacyInfo for the About page. The log rows follow file permission, and uploadLogView re-checks
 * them when the permission requests with codes 103 and 108 come back. Cache clearing, HRM sync and
 * logout each confirm through an IosDialog sheet whose single item has id 1; the heavier ones then
 * run through EMobileTask.doAsync, with a background Callable and a result callback. Both logout
 * and clear-all finish in logoutVPN, which ends VPN sessions as configured, opens the next login
 * screen and closes the other activities through AppClose.
 */
package weaver.fw.com;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecology.view.task.EMobileTask;
import com.garsadex.sdk.SFUemSDK;
import com.topsec.sslvpn.IVPNHelper;
import com.topsec.sslvpn.OnAcceptResultListener;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.common.AppPushConfigManager;
import com.talrilia.common.FileUtils;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.message.FileMessage;
import com.talrilia.push.PushActionManager;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.Rx2Utils.RxBindingUtils;
import weaver.fw.com.bean.MapSelect;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.fragment.UploadLogDialogFragment;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.task.ForceRemindUtil;
import weaver.fw.com.util.DealFilePath;
import weaver.fw.com.util.EmLogFileUtils;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.ServiceUtil;
import weaver.fw.com.util.ShareUtils;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements OnAcceptResultListener so the TopVPN service can report its results back to this
 * activity, which onAcceptExecResultListener then forwards to topVPNHelper.
 */
public class SettingActivity extends BaseActivity implements OnClickListener, OnAcceptResultListener{
	private Activity context;
	private TextView tv_title;
	private String server;
	private String server_version = "";
	/**
	 * Selector values passed to ShowClearDialog: 2 clears files and image caches, and 3 clears
	 * WebView data. Any other value leaves the dialog title null, and its confirm item then does
	 * nothing.
	 */
	private int CLEAR_FILE = 2;
	private int CLEAR_WEBVIEW = 3;
	private LinearLayout mLlMultiLanguage;
	/**
	 * Written only from the background Callable in decideLanguageViewShowOrHide. It becomes true
	 * when the server returns two or more languages and false when the list is missing or empty; a
	 * single language leaves it unchanged.
	 */
	private boolean isOpenMultiLanguage = false;
	/**
	 * Filled from the privacy_info object of the getsetting response and passed to
	 * SettingAboutActivity. Until that response arrives, or if it has no privacy_info, the About
	 * page receives this freshly constructed instance.
	 */
	private PrivacyInfo privacyInfo = new PrivacyInfo();
	private String errmsg;
	private Menu menu;
	/**
	 * Static, so every instance of this activity shares it. initTopVPN sets it from
	 * topVPNHelper.getInstance and registers this activity as its result listener.
	 */
	public static IVPNHelper topVPNService;
	private TopVPNHelper topVPNHelper;

	private LinearLayout ll_turn_log;
	private LinearLayout ll_upload_log;
	private View ll_share_log;
	/**
	 * Storage permissions that hasFilePermission checks one by one on API 23 to 29, and that the
	 * turn-on dialog requests with code 103 below API 30.
	 */
	private String[] arr = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		setWaterView(false,true);
		Intent intent = getIntent();
		// server is the base address that decideLanguageViewShowOrHide appends
		// /passport/getsetting to, and several child screens receive it as an extra. menu supplies
		// the header colors and may be null.
		server = intent.getStringExtra("server");
		menu = (Menu) intent.getSerializableExtra("menu");
		context = this;
		// Header coloring is guarded so that a menu with unusable colors cannot abort onCreate; a
		// failure here only prints.
		try {
			if(menu != null){
				findViewById(R.id.head_layout).setBackgroundColor(menu.top_bgcolor);
				setStatusBarColorBg(menu.top_bgcolor);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Title color: a null menu takes the TopMenuManager color, and an empty top_txtcolor gives
		// black; otherwise Color.parseColor is used. A string such as "12345", with no leading #
		// and no known color name, makes it throw IllegalArgumentException, and the catch falls
		// back to Color.BLACK.
		try {
			if(menu == null) {
				tv_title.setTextColor(TopMenuManager.getManager().getTitleColor());
			} else if (StringUtil.isEmpty(menu.top_txtcolor)) {
				tv_title.setTextColor(getResources().getColor(R.color.black));
			} else {
				tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_title.setTextColor(Color.BLACK);
		}
		findViewById(R.id.send_style).setOnClickListener(this);
		TextView tv_send_style = (TextView) findViewById(R.id.tv_send_style);
		tv_send_style.setText(LanguageUtil.getText(this,"set_message"));
		findViewById(R.id.ll_gesture_pass).setOnClickListener(this);

		findViewById(R.id.ll_change_textsize).setOnClickListener(this);
		findViewById(R.id.ll_file_clear).setOnClickListener(this);
		findViewById(R.id.ll_brower_clear).setOnClickListener(this);
		findViewById(R.id.ll_clear).setOnClickListener(this);
		findViewById(R.id.ll_schedule_sync).setOnClickListener(this);
		findViewById(R.id.ll_phone_call).setOnClickListener(this);
		findViewById(R.id.ll_laboratory).setOnClickListener(this);
		findViewById(R.id.ll_update).setOnClickListener(this);
		// The update row is hidden for one specific config.cid value. The about and switch-account
		// rows below are hidden by their own config flags but still keep their click listeners.
		if (WeaverApplication.config != null && "1467943".equals(WeaverApplication.config.cid)) {
			findViewById(R.id.ll_update).setVisibility(View.GONE);
		}
		View acout_layout = findViewById(R.id.ll_about);
		acout_layout.setOnClickListener(this);
		if (WeaverApplication.config != null && WeaverApplication.config.hideAboutPage) {
			acout_layout.setVisibility(View.GONE);
		}
		LinearLayout ll_switch_account = (LinearLayout) findViewById(R.id.ll_switch_account);
	    if(WeaverApplication.config!=null&&WeaverApplication.config.ifHideChangeAccount) {
	    	ll_switch_account.setVisibility(View.GONE);
	    }
		ll_switch_account.setOnClickListener(this);
		findViewById(R.id.logout_layout).setOnClickListener(this);
		findViewById(R.id.ll_reset_password).setOnClickListener(this);
		findViewById(R.id.ll_change_theme).setOnClickListener(this);
		findViewById(R.id.ll_bida).setOnClickListener(this);
		findViewById(R.id.eteams).setOnClickListener(this);
		findViewById(R.id.browse_setting).setOnClickListener(this);
		TextView tv_video_setting = (TextView) findViewById(R.id.tv_video_setting);
		tv_video_setting.setText(LanguageUtil.getText(this,"set_video"));

		LinearLayout video_setting = (LinearLayout) findViewById(R.id.video_setting);

		if(WeaverApplication.config!=null&&WeaverApplication.config.video_play_online) {
			video_setting.setVisibility(View.VISIBLE);
		} else {
			video_setting.setVisibility(View.GONE);
		}
		video_setting.setOnClickListener(this);
		LinearLayout ll_sync_hrm = (LinearLayout) findViewById(R.id.ll_sync_hrm);
		LinearLayout ll_clear_hrm =  (LinearLayout) findViewById(R.id.ll_clear_hrm);
		// The sync and clear HRM rows both depend on config.enable_sync, and they get click
		// listeners only when they are shown.
		if (WeaverApplication.config!=null && WeaverApplication.config.enable_sync) {
			ll_sync_hrm.setVisibility(View.VISIBLE);
			ll_clear_hrm.setVisibility(View.VISIBLE);
			ll_sync_hrm.setOnClickListener(this);
			ll_clear_hrm.setOnClickListener(this);
		} else {
			ll_sync_hrm.setVisibility(View.GONE);
			ll_clear_hrm.setVisibility(View.GONE);
		}
		ll_turn_log = (LinearLayout) findViewById(R.id.ll_turn_log);
		TextView tv_turn_log = (TextView) findViewById(R.id.tv_turn_log);
		tv_turn_log.setText(LanguageUtil.getText(this, "turn_on_log"));

		ll_upload_log = (LinearLayout) findViewById(R.id.ll_upload_log);
		// The upload row does not go through onClick; RxBindingUtils binds it directly to
		// uploadLog with an interval argument of one second. The share row further down is bound
		// the same way to shareLog.
		RxBindingUtils.setViewClicks(ll_upload_log, 1, TimeUnit.SECONDS, new Consumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				uploadLog();
			}
		});

        TextView tv_share_log = (TextView) findViewById(R.id.tv_share_log);
        tv_share_log.setText(LanguageUtil.getText(this,"share_log"));
        ll_share_log = findViewById(R.id.ll_share_log);

        // Sets the initial log-row state. With file permission, the turn-on row hides and the
        // upload row follows Constants.client_log_report_flag, while the share row keeps its
        // layout visibility. Without permission, only the turn-on row shows. uploadLogView applies
        // the full rule, including showing the share row, once a permission request returns.
        if (hasFilePermission()) {
        	ll_turn_log.setVisibility(View.GONE);
			if (Constants.client_log_report_flag) {
				ll_upload_log.setVisibility(View.VISIBLE);
			} else {
				ll_upload_log.setVisibility(View.GONE);
			}
		} else {
        	ll_turn_log.setVisibility(View.VISIBLE);
        	// Tapping the turn-on row asks for confirmation and then requests storage access; the
        	// cancel button does nothing.
        	ll_turn_log.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog(context);
					dialog.builder();
					dialog.setMsg(LanguageUtil.getText(context, "log_file_permission_tio"));
					dialog.setTitle(LanguageUtil.getText(context, "tip"));
					dialog.setCancelable(false);
					dialog.setNegativeButton(LanguageUtil.getText(context, "rc_dialog_cancel"), new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					dialog.setPositiveButton(LanguageUtil.getText(context, "rc_dialog_ok"), new OnClickListener() {
						@Override
						public void onClick(View v) {
							// On API 30 and up, hasFilePermission checks
							// Environment.isExternalStorageManager, so this opens the system
							// all-files-access screen for this package, and the result comes back
							// in onActivityResult with code 108. Older versions use the runtime
							// permission dialog, which comes back in onRequestPermissionsResult
							// with code 103.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
								Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
								intent.setData(Uri.parse("package:" + getPackageName()));
								startActivityForResult(intent, 108);
							} else {
								requestPermissions(arr, 103);
							}
						}
					});
					dialog.show();
				}
			});
			ll_upload_log.setVisibility(View.GONE);
        	ll_share_log.setVisibility(View.GONE);
		}
		RxBindingUtils.setViewClicks(ll_share_log, 1, TimeUnit.SECONDS, new Consumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				shareLog();
			}
		});
		findViewById(R.id.location_setting).setOnClickListener(this);
		LinearLayout notification_setting = (LinearLayout) findViewById(R.id.notification_setting);
		notification_setting.setOnClickListener(this);
		if (WeaverApplication.config != null && WeaverApplication.config.isShowNotificationSetting) {
			notification_setting.setVisibility(View.VISIBLE);
		} else {
			notification_setting.setVisibility(View.GONE);
		}

		TextView tv_browse_setting = (TextView) findViewById(R.id.tv_browse_setting);
        tv_browse_setting.setText(LanguageUtil.getText(this,"browse_set"));
        ((TextView) findViewById(R.id.text_vpn_setting)).setText(LanguageUtil.getText(this,"Vpn"));
        ((TextView) findViewById(R.id.locationset)).setText(LanguageUtil.getText(this,"locationset"));
        ((TextView) findViewById(R.id.notification_setting_text)).setText(LanguageUtil.getText(this,"notificationset"));
		mLlMultiLanguage = (LinearLayout) findViewById(R.id.ll_muti_language);
		mLlMultiLanguage.setOnClickListener(SettingActivity.this);
		// The no-disturb row becomes visible and clickable only when config.msg_dont_disturb is
		// set. As a result, the no_push_layout branch in onClick only ever runs with a non-null
		// config.
		if(WeaverApplication.config!=null&&WeaverApplication.config.msg_dont_disturb) {
			View no_push_layout = findViewById(R.id.no_push_layout);
			no_push_layout.setVisibility(View.VISIBLE);
			no_push_layout.setOnClickListener(this);
		}
		//多语言控制
		decideLanguageViewShowOrHide();
		// Runs while the getsetting request started just above is still pending. It only localizes
		// the fixed labels and the title.
		initMultiLanguage();
		((LinearLayout) findViewById(R.id.ll_vpn_setting)).setOnClickListener(this);

		findViewById(R.id.shareLogs).setOnClickListener(this);

		// TopVPN wiring is set up only when the stored IS_TOP_VPN flag is true; otherwise
		// topVPNHelper stays null.
		try {
			boolean isTopVPN = WeaverApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false);
			if(isTopVPN){
				initTopVPN();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageView redPointView = (ImageView) findViewById(R.id.iv_redpoint_update);
		// The update red point is shown only when the application flag is set; otherwise it keeps
		// its layout visibility.
		if(WeaverApplication.application.showUpdateRedPoint){
			redPointView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the helper with its dialog turned off, fetches the shared service and registers this
	 * activity as the listener, so that onAcceptExecResultListener receives the service's results.
	 * The listener is set only when both the helper and the service are non-null, and any
	 * exception simply prints.
	 */
	private void initTopVPN() {
		try {
			topVPNHelper = new TopVPNHelper();
			topVPNHelper.setShowDialog(false);
			topVPNService = topVPNHelper.getInstance(this);
			if (topVPNHelper != null && topVPNService != null) {
				topVPNService.setOnAcceptResultListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes the three log rows after a permission request returns, and the null guard covers
	 * a call made before onCreate has assigned them. When access is granted, the turn-on row
	 * hides, the share row shows, and the upload row shows only if
	 * Constants.client_log_report_flag is true. When it is not granted, only the turn-on row
	 * shows.
	 */
	private void uploadLogView() {
		if (ll_turn_log == null || ll_share_log == null || ll_upload_log == null) {
			return;
		}
		// API 30 and up test Environment.isExternalStorageManager directly; lower levels go
		// through hasFilePermission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				ll_turn_log.setVisibility(View.GONE);
				ll_share_log.setVisibility(View.VISIBLE);
				if (Constants.client_log_report_flag) {
					ll_upload_log.setVisibility(View.VISIBLE);
				} else {
					ll_upload_log.setVisibility(View.GONE);
				}
			} else {
				ll_turn_log.setVisibility(View.VISIBLE);
				ll_upload_log.setVisibility(View.GONE);
				ll_share_log.setVisibility(View.GONE);
			}
		} else if (hasFilePermission()) {
			ll_turn_log.setVisibility(View.GONE);
			ll_share_log.setVisibility(View.VISIBLE);
			if (Constants.client_log_report_flag) {
				ll_upload_log.setVisibility(View.VISIBLE);
			} else {
				ll_upload_log.setVisibility(View.GONE);
			}
		} else {
			ll_turn_log.setVisibility(View.VISIBLE);
			ll_share_log.setVisibility(View.GONE);
			ll_upload_log.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 108 is the all-files-access screen opened from the turn-on dialog. It is consumed
		// here without calling super, and resultCode is ignored because the grant is read back
		// from the system.
		if (requestCode == 108) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				uploadLogView();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 103 is the runtime request from the turn-on dialog. grantResults is not read,
		// because uploadLogView re-checks the permissions itself.
		if (requestCode == 103) {
			uploadLogView();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * On API 30 and up this returns the all-files-access grant. On API 23 to 29 it returns true
	 * only if every entry in arr is granted, so a single denial returns false. Below 23, or if a
	 * check throws, it returns false.
	 */
	private boolean hasFilePermission() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				return Environment.isExternalStorageManager();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				for (String str : arr) {
					if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetches the client settings from the server in the background and shows the language row
	 * only when more than one language is offered. Along the way it fills privacyInfo and
	 * server_version, and it stores server_version and security_version in mPref under keys formed
	 * from the current server-and-user prefix, such as that prefix followed by "_server_version".
	 */
	private void decideLanguageViewShowOrHide() {
		try {
			EMobileTask.doAsync(
					this, null, LanguageUtil.getText(this, "vertify_server"),
					new Callable<Boolean>() {
						public Boolean call() throws Exception {
							String str = server + "/passport/getsetting?em_client_type=3";
							JSONObject json = OkHttpHelper.getInstance(SettingActivity.this).getAndGetJson(str);
							String code = ActivityUtil.getDataFromJson(json, "errcode");
							// Any errcode other than "0" aborts with a ServerMessageException
							// whose text is errmsg, a colon, then the code; for example, errmsg
							// "denied" with errcode "5" gives "denied:5". The error callback below
							// does nothing, so the row keeps its layout visibility and privacyInfo
							// stays as it was.
							if (!"0".equals(code)) {
								throw new ServerMessageException(ActivityUtil.getDataFromJson(json, "errmsg") + ":" + code);
							}
							if (json.has("privacy_info")) {
								JSONObject privacyObject = ActivityUtil.getJSONFromJson(json, "privacy_info");
								privacyInfo.login_txt = ActivityUtil.getDataFromJson(privacyObject, "login_txt");
								privacyInfo.login_link = ActivityUtil.getDataFromJson(privacyObject, "login_link");
								privacyInfo.enable_login = ActivityUtil.getDataFromJson(privacyObject, "enable_login");
								privacyInfo.login_color = ActivityUtil.getDataFromJson(privacyObject, "login_color");
								privacyInfo.about_txt = ActivityUtil.getDataFromJson(privacyObject, "about_txt");
								privacyInfo.enable_about = ActivityUtil.getDataFromJson(privacyObject, "enable_about");
								privacyInfo.login_check = ActivityUtil.getDataFromJson(privacyObject, "login_check");
								// login_default is always set to "0" rather than read from the
								// response.
								privacyInfo.login_default = "0";
								privacyInfo.login_tips = ActivityUtil.getDataFromJson(privacyObject, "login_tips");
								privacyInfo.about_link = ActivityUtil.getDataFromJson(privacyObject, "about_link");
							}
							SettingActivity.this.server_version = ActivityUtil.getDataFromJson(json, "server_version");
							WeaverApplication.mPref.edit().putString(ActivityUtil.getServerAndCurrentUserNameStringDefault() + "_server_version", server_version).commit();
							String  security_version = ActivityUtil.getDataFromJson(json, "security_version");
							WeaverApplication.mPref.edit().putString(ActivityUtil.getServerAndCurrentUserNameStringDefault() + "_security_version", security_version).commit();
							JSONArray languageMembers = ActivityUtil.getArrDataFromJson(json, "langlist");
							// Outcomes by list size: a missing or empty list saves false and hides
							// the row. Exactly one entry saves true but still returns false, so
							// the row hides. Two or more entries save true, set
							// isOpenMultiLanguage and show the row.
							if (languageMembers != null && languageMembers.length() > 0) {
								SPUtil.getInstance(SettingActivity.this).saveHasOpenedMultiLanguage(true);
								if (languageMembers.length() == 1) {
									return false;
								}
								isOpenMultiLanguage = true;
								return true;
							} else {
								SPUtil.getInstance(SettingActivity.this).saveHasOpenedMultiLanguage(false);
								isOpenMultiLanguage = false;
								return false;
							}
						}
					}, new com.ecology.view.task.Callback<Boolean>() {
						public void onCallback(Boolean result) {
							if (result) {
								//显示多语言的View
								mLlMultiLanguage.setVisibility(View.VISIBLE);
							} else {
								mLlMultiLanguage.setVisibility(View.GONE);
							}
						}
					}, new com.ecology.view.task.Callback<Exception>() {
						public void onCallback(Exception result) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the title and every fixed label from LanguageUtil by key, without waiting for the
	 * server query.
	 */
	private void initMultiLanguage() {
		tv_title.setText(LanguageUtil.getText(this, "settings_mobile"));
		TextView mutiLanguageTv = (TextView) findViewById(R.id.muti_language_text);
		mutiLanguageTv.setText(LanguageUtil.getText(this, "multi_language"));
		TextView securitySetttingTv = (TextView) findViewById(R.id.tev_security_settings);
		securitySetttingTv.setText(LanguageUtil.getText(this, "security_settings"));
		TextView changeTextSizeTv = (TextView) findViewById(R.id.tev_change_text_size);
		changeTextSizeTv.setText(LanguageUtil.getText(this, "change_text_size"));
		TextView clearFileCacheTv = (TextView) findViewById(R.id.tev_clear_file_cache);
		clearFileCacheTv.setText(LanguageUtil.getText(this, "clear_file_cache"));
		TextView clearBrowserHisTv = (TextView) findViewById(R.id.tev_clear_browser_history);
		clearBrowserHisTv.setText(LanguageUtil.getText(this, "clear_browser_history"));
		TextView clearTotalHisTv = (TextView) findViewById(R.id.tev_clear_total_history);
		clearTotalHisTv.setText(LanguageUtil.getText(this, "clear_total_history"));
		TextView updateTv = (TextView) findViewById(R.id.tev_update);
		updateTv.setText(LanguageUtil.getText(this, "update"));
		TextView aboutTv = (TextView) findViewById(R.id.tev_about);
		aboutTv.setText(LanguageUtil.getText(this, "about"));
		TextView tevSwitchAccount = (TextView) findViewById(R.id.tev_switch_account);
		tevSwitchAccount.setText(LanguageUtil.getText(this, "switch_account"));
		TextView tevExitAccount = (TextView) findViewById(R.id.tev_exit_account);
		tevExitAccount.setText(LanguageUtil.getText(this, "exit_account"));
		TextView tevUploadLog = (TextView) findViewById(R.id.tev_upload_log);
		tevUploadLog.setText(LanguageUtil.getText(this, "upload_log"));
		TextView tevShareLog = (TextView) findViewById(R.id.tev_share_log);
		tevShareLog.setText(LanguageUtil.getText(this, "share_log"));
	}

	/**
	 * Asks the user to confirm one clear action, then runs it on the main thread when the single
	 * sheet item, id 1, is picked. Dismissing the sheet runs nothing.
	 */
	private void ShowClearDialog(final int clearType) {
		IosDialog dialog = new IosDialog(this).builder();
		String fileText = null;
		if (clearType == CLEAR_FILE) {
			fileText = LanguageUtil.getText(this, "ensure_clear_file_cache");
		} else if (clearType == CLEAR_WEBVIEW) {
			fileText = LanguageUtil.getText(this, "ensure_clear_browser_history");
		}
		dialog.setTitle(fileText);
		dialog.setCancelable(true);
		SheetItem sure = new SheetItem(LanguageUtil.getText(this, "sure"), "#f06985", 1);
		List<SheetItem> items = new ArrayList<SheetItem>();
		items.add(sure);
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				if (which == 1) {
					if (clearType == CLEAR_FILE) {
						// Clears app files, the internal and external caches, the ImageLoader disk
						// cache and the Glide cache, in that order. The success toast sits inside
						// the same try, so it appears only if every step returned without
						// throwing.
						try {
							FileUtils.cleanFiles(SettingActivity.this);
							FileUtils.cleanInternalCache(SettingActivity.this);
							FileUtils.cleanExternalCache(SettingActivity.this);
							ImageLoader.getInstance().getDiskCache().clear();
							FileUtils.clearGlideCache(SettingActivity.this);
							String display = LanguageUtil.getText(SettingActivity.this, "file_cache_cleared_successfully");
							DisplayToast(display);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (clearType == CLEAR_WEBVIEW) {
						// A throwaway WebView is created only to reach the engine-wide calls:
						// clearCache(true) also removes the on-disk cache shared by the app's
						// WebViews, and WebStorage.deleteAllData drops web storage. Password
						// saving is turned off and the named JavaScript interfaces are removed
						// only on this temporary instance.
						try {
							final WebView webView = new WebView(SettingActivity.this);
							webView.getSettings().setSavePassword(false);
							webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
							webView.clearCache(true);
							webView.clearHistory();
							webView.removeJavascriptInterface("searchBoxJavaBridge_");
							webView.removeJavascriptInterface("accessibility");
							webView.removeJavascriptInterface("accessibilityTraversal");
							WebStorage.getInstance().deleteAllData();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The same steps run on the com.tencent.smtt WebView in a separate try, so
						// a failure in one engine does not stop the other. The browser toast below
						// is shown either way.
						try {
							final com.tencent.smtt.sdk.WebView tbsWebView = new com.tencent.smtt.sdk.WebView(SettingActivity.this);
							tbsWebView.getSettings().setSavePassword(false);
							tbsWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
							tbsWebView.clearCache(true);
							tbsWebView.clearHistory();
							tbsWebView.removeJavascriptInterface("searchBoxJavaBridge_");
							tbsWebView.removeJavascriptInterface("accessibility");
							tbsWebView.removeJavascriptInterface("accessibilityTraversal");
							com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();
						} catch (Exception e) {
							e.printStackTrace();
						}
						String display = LanguageUtil.getText(SettingActivity.this, "browser_cache_cleared_successfully");
						DisplayToast(display);
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * A type of 1 clears the local HRM data; any other value, which onClick passes as 2, starts a
	 * sync. Both paths confirm through a sheet item with id 1.
	 */
	private void showHrmDialog(final int type) {
		IosDialog dialog = new IosDialog(this).builder();
		if (type == 1) {
			dialog.setTitle(LanguageUtil.getText(context, "clear_local_hrm_data") + "?");
		} else {
			dialog.setTitle(LanguageUtil.getText(context, "sync_hrm_data") + "?");
		}
		SheetItem sure = new SheetItem(LanguageUtil.getText(this, "sure"), "#f06985", 1);
		List<SheetItem> items = new ArrayList<SheetItem>();
		items.add(sure);
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				if (which == 1) {
					if (type == 1) {
						HrmUtil.saveSyncHrmStamp("");
						HrmUtil.deleteTableDatas(context);
						ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "clear_succes"));
					} else {
						HrmUtil.getInstance();
						HrmUtil.syncHrmResourceData(SettingActivity.this, true);
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Only views registered with this listener reach this method, so
		// rows hidden before registration, such as the HRM rows without config.enable_sync, never
		// arrive here.
		int index = v.getId();
		if (index == R.id.ll_sync_hrm) {
			showHrmDialog(2);
		} else if (index == R.id.ll_clear_hrm) {
			showHrmDialog(1);
		} else if (index == R.id.send_style) {
			Intent intent = new Intent(this, MessageSetActivity.class);
			intent.putExtra("server", server);
			intent.putExtra("menu", menu);
			startActivity(intent);
		} else if(index==R.id.ll_gesture_pass) {
			PatternLockActivity.startActivity(this);
		} else if (index == R.id.ll_change_textsize) {
			SetTextSizeActivity.startActivity(this);
		} else if (index == R.id.ll_file_clear) {
			ShowClearDialog(CLEAR_FILE);
		} else if (index == R.id.ll_brower_clear) {
			ShowClearDialog(CLEAR_WEBVIEW);
		} else if (index == R.id.ll_clear) {
			ShowTipDialog();
		} else if (index == R.id.ll_schedule_sync) {

		} else if (index == R.id.ll_phone_call) {

		} else if (index == R.id.ll_laboratory) {

		} else if (index == R.id.location_setting) {
			chooseLocationSDK();
		} else if (index == R.id.notification_setting) {
			toNotificationSettingActivity();
		} else if (index == R.id.ll_update) {
			updateDataFromServer(null, true, true);
		} else if (index == R.id.ll_about) {
			Intent intent = new Intent(this, SettingAboutActivity.class);
			// server_version and privacyInfo come from decideLanguageViewShowOrHide. If that
			// request has not finished or has failed, the About page receives "" and an unfilled
			// PrivacyInfo.
			intent.putExtra("server_version", server_version);
			intent.putExtra("privacyInfo", privacyInfo);
			startActivity(intent);
		} else if (index == R.id.ll_switch_account) {
			Intent intent = new Intent(this, SwitchAccountActivity.class);
			intent.putExtra("title", LanguageUtil.getText(this, "switch_account"));
			intent.putExtra("server", server);
			startActivity(intent);
		} else if (index == R.id.logout_layout) {
			logout();
		} else if (v.getId() == R.id.eteams) {
			Intent intent = new Intent(this, com.zalmevel.teams.im.ettalk.LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_reset_password) {
			resetPassword();
		} else if (v.getId() == R.id.ll_change_theme) {
			changeTheme();
		} else if (v.getId() == R.id.ll_bida) {
			Intent intent = new Intent(this, DingActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_muti_language) {
			if (Constants.can_unite_forward) {
				MessageItemLongClickActionManager.getInstance().removeMessageLongClickUniteItem(this);
			}
			ChangeLanguageFromInternetActivity.enter(this, false, server);
		} else if (v.getId() == R.id.ll_vpn_setting) {
			VpnSettingActivity.startActivity(this);
		} else if (v.getId() == R.id.shareLogs) {
			// Builds the log zip and opens it with an outside app through openWithThird. An empty
			// path opens nothing, and on failure the path passed to onFail is deleted.
			EmLogFileUtils.getZipFilePath(context, new CommonRequestCallback<String, String>() {
				@Override
				public void onSuccess(String str) {
					if (!TextUtils.isEmpty(str)) {
						openWithThird(str);
					}
				}

				@Override
				public void onFail(String str) {
					FileUtils.deleteFile(str);
				}
			});
		} else if (v.getId() == R.id.browse_setting) {
			Intent intent = new Intent(this, BrowserSelectActivity.class);
			intent.putExtra("server", server);
			startActivity(intent);
		}  else if (v.getId() == R.id.no_push_layout) {
			// replaceFirst drops the first "/emp" from the contacts server and then
			// /client/disturb is appended, so a server value of X/emp becomes X/client/disturb.
			// config is non-null here because this row only gets its listener when
			// config.msg_dont_disturb is true.
			String url = WeaverApplication.config.contacts.server.replaceFirst("/emp", "") + "/client/disturb";
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		} else if (v.getId() == R.id.video_setting) {
			Intent intent = new Intent(this, VideoSetActivity.class);
			intent.putExtra("server", server);
			intent.putExtra("menu", menu);
			startActivity(intent);
		}
	}

	//客户端请求数据日志上传
	private void uploadLog() {
		// Asks for confirmation, then zips the log files and shows UploadLogDialogFragment with
		// the resulting zip path.
		IosDialog dialog = new IosDialog(this)
				.setTitle(LanguageUtil.getText(context, "sure_upload_log"))
				.setTitleColor(context.getResources().getColor(R.color.unitrust_listtab_off))
				.setCancleColor(Color.BLACK)
				.setCancelable(true);
		SheetItem sure = new SheetItem(LanguageUtil.getText(this, "sure"), "#108ee9", 1);
		List<SheetItem> items = new ArrayList<>();
		items.add(sure);
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				if(which==1){
					EmLogFileUtils.getZipFilePath(context,new CommonRequestCallback<String, String>() {
						@Override
						public void onSuccess(String str) {
							// The zip path arrives asynchronously, so the activity may already be
							// destroyed by then. Showing a fragment on a destroyed activity
							// throws, which is why isActivityDestory is checked first.
							if (!TextUtils.isEmpty(str) && !ActivityUtil.isActivityDestory(SettingActivity.this)) {
								new UploadLogDialogFragment().setFilePath(str).show(context.getFragmentManager(), "upload_log");
							}
						}

						@Override
						public void onFail(String str) {
							FileUtils.deleteFile(str);
						}
					});
				}
			}
		});
		dialog.show();
	}

	//客户端请求数据日志分享
	private void shareLog() {
		// Offers two targets. Item 1, sharing the zip inside the app, appears only when
		// RongContext.hasMsg() is true; item 2 hands the zip to other apps. The zip is built only
		// after a choice is made, and the branch is chosen by item id rather than list position,
		// so leaving out item 1 does not shift item 2.
		IosDialog dialog = new IosDialog(this).setCancelable(true)
				.setCancleColor(Color.BLACK);
		List<SheetItem> items = new ArrayList<>();
		if(RongContext.hasMsg())
			items.add(new SheetItem(LanguageUtil.getText(context, "share_log_msg"), "#333333", 1));
		items.add(new SheetItem(LanguageUtil.getText(context, "share_log_other_app"), "#333333", 2));
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(final int which) {
				EmLogFileUtils.getZipFilePath(context, new CommonRequestCallback<String, String>() {
					@Override
					public void onSuccess(String str) {
						try {
							if(which==1){
								FileMessage fileMessage = new FileMessage();
								fileMessage.setContent(FileUtils.getFileName(str));
								File file = new File(str);
								JSONObject ext = new JSONObject();
								ext.put("fileSize",file.length()+"");
								fileMessage.setExtra(ext.toString());
								// Item 1 opens ResendListActivity with a share caption and the zip
								// path.
								ResendListActivity.startActivity(context,LanguageUtil.getText(context, "doc_share_text"),str);
							}else if(which==2){
								// Item 2 gets a content URI from DealFilePath for ShareUtils. Any
								// exception in either branch is printed, and nothing is shown to
								// the user.
								Uri uri = DealFilePath.getUriForFile(context, new File(str));
								ShareUtils.shareFile(context,uri);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String str) {
						FileUtils.deleteFile(str);
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * 跳转到通知设置页面，失败时跳转到App详情页面
	 */
	private void toNotificationSettingActivity() {
		// Tries the app's notification settings page, putting the package name under both
		// EXTRA_APP_PACKAGE and the literal key app_package. If starting it throws, for example
		// because no activity handles the action, it falls back to the app details page built from
		// a package URI.
		try {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
			intent.putExtra("app_package", getPackageName());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}
	}

	private void openWithThird(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(getUri(intent, new File(filePath)), "*/*");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ActivityUtil.DisplayToast(this, "调用系统应用打开失败");
		}
	}

	/**
	 * From API 24, a file URI handed to another app throws FileUriExposedException, so a
	 * FileProvider URI is used and the intent gets FLAG_GRANT_READ_URI_PERMISSION; earlier
	 * versions pass the plain file URI. The intent is modified in place, so it must be the same
	 * intent that is later started.
	 */
	private Uri getUri(Intent intent, File file) {
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileUtils.getFileProvideUri(this, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	/**
	 * Clears all cached data after confirmation and then logs out. The background part wipes
	 * files, databases and stored settings. The callback then clears web data, the session token
	 * and the domain setting before logoutVPN(true) leaves this screen for a login page.
	 */
	private void ShowTipDialog() {
		IosDialog dialog = new IosDialog(this).builder();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setTitle(LanguageUtil.getText(this, "ensure_clear_total_history"));
		List<SheetItem> items = new ArrayList<SheetItem>();
		items.add(new SheetItem(LanguageUtil.getText(this, "clear"), "#f06985", 1));
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				if (which == 1) {
					EMobileTask.doAsync(
							SettingActivity.this, null, LanguageUtil.getText(SettingActivity.this, "clearing_cache"),
							new Callable<Boolean>() {
								public Boolean call() throws Exception {
									AppPushConfigManager.clearAppPushConfigCache(SettingActivity.this);
									// first_SyncHrm is set to true for the current server and
									// user, and syncUserStamp is set 6 * 60 * 60 * 1000 =
									// 21,600,000 ms, which is six hours, before now.
									WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getKeyWithServerAndUser("first_SyncHrm"), true).commit();
									WeaverApplication.mPref.edit().putLong(ActivityUtil.getServerAndUserString() + "syncUserStamp", System.currentTimeMillis() - 6 * 60 * 60 * 1000).commit();
									// These steps share one try, so the first one that throws
									// skips all the rest. For example, a failing cleanDatabases
									// leaves the config folder, the download folder and the image
									// caches in place. closeDB below still runs in every case.
									try {
										FileUtils.cleanMessageData(SettingActivity.this);
										RongIM.getInstance().disconnectionXmpp();
										FileUtils.cleanFiles(SettingActivity.this);
										FileUtils.cleanInternalCache(SettingActivity.this);
										FileUtils.cleanExternalCache(SettingActivity.this);
										FileUtils.cleanDatabases(SettingActivity.this);
										HrmUtil.saveSyncHrmStamp("");
										SetTextSizeActivity.setIndex(false);
										// clearUserInfoData has its own try, so its failure does
										// not stop the folder deletions that follow.
										try {
											MessageUtils.clearUserInfoData();
										} catch (Exception e) {
											e.printStackTrace();
										}
										//清除config文件夹
										File configFile = new File(WeaverApplication.application.getFilesDir().getAbsoluteFile() + "/config");
										FileUtils.deleteFilesByDirectory(configFile);

										// The download folder path is getDeviceRootPath followed
										// directly by app/download. It is removed with removeDir,
										// whereas the config folder goes through
										// deleteFilesByDirectory.
										String deleteStr = ActivityUtil.getDeviceRootPath() + "app/download";
										File deleteFile = new File(deleteStr);
										FileUtils.removeDir(deleteFile);

										ImageLoader.getInstance().getDiskCache().clear();
										FileUtils.clearGlideCache(SettingActivity.this);
									} catch (Exception e) {
										e.printStackTrace();
									}

									// closeDB runs after the try no matter what happened inside
									// it. The Callable returns null, and the callback below does
									// not read the result.
									EM_DBHelper.getEMDBHelper().closeDB();
									return null;
								}
							}, new com.ecology.view.task.Callback<Boolean>() {
								// Runs after the background part finishes. Each external call has
								// its own try, so a single failure does not skip the token reset,
								// the isLogOut flag or the final logoutVPN call.
								public void onCallback(Boolean result) {
									try {
										ForceRemindUtil.stopAttendanceForceRemind(SettingActivity.this);
									} catch (Exception e) {
										e.printStackTrace();
									}

									try {
										final WebView webView = new WebView(SettingActivity.this);
										webView.getSettings().setSavePassword(false);
										webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
										webView.clearCache(true);
										webView.clearHistory();
										webView.removeJavascriptInterface("searchBoxJavaBridge_");
										webView.removeJavascriptInterface("accessibility");
										webView.removeJavascriptInterface("accessibilityTraversal");
										WebStorage.getInstance().deleteAllData();
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										final com.tencent.smtt.sdk.WebView tbsWebView = new com.tencent.smtt.sdk.WebView(SettingActivity.this);
										tbsWebView.getSettings().setSavePassword(false);
										tbsWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
										tbsWebView.clearCache(true);
										tbsWebView.clearHistory();
										tbsWebView.removeJavascriptInterface("searchBoxJavaBridge_");
										tbsWebView.removeJavascriptInterface("accessibility");
										tbsWebView.removeJavascriptInterface("accessibilityTraversal");
										com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// Records the current call stack in the log file under a
										// fixed tag.
										LogUtils.writeLog2File("logout/clearAllCache2", Log.getStackTraceString(new Throwable()));
									} catch (Exception e) {
										e.printStackTrace();
									}
									OkHttpHelper.getInstance(SettingActivity.this).setAccess_token(null);
									WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
									try {
										RongIM.getInstance().logoutRtmClient();
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										RongContext.getInstance().mNotificationCache.map.clear();
									} catch (Exception e) {
										e.printStackTrace();
									}

									OkHttpHelper.getInstance(SettingActivity.this).setAccess_token(null);
									WeaverApplication.mPref.edit().putString(ActivityUtil.getServerAndUserString() + "_server_coo_domain", "").commit();
									// Forced logout: both VPN blocks in logoutVPN run regardless
									// of VPN settings, and then it opens a login screen and closes
									// the other activities.
									logoutVPN(true);
									DisplayToast(LanguageUtil.getText(SettingActivity.this, "all_cache_success"));
								}
							}, new com.ecology.view.task.Callback<Exception>() {
								public void onCallback(Exception ex) {
								}
							}, false, true);
				}
			}
		});
		dialog.show();
	}

	private void changeTextSize() {
	}

	private void changeTheme() {
		LinearLayoutRecyclerActivity.enter(this, menu);
	}

	private void resetPassword() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("server", server);
		intent.putExtra("type", 1);
		intent.putExtra("menu",menu);
		startActivity(intent);
	}

	/**
	 * Confirms with a single sheet item, id 1, and then starts the logout task. The SSO flag is
	 * cleared first, and the two fingerprint flags for the current server and user are written
	 * after logoutAndGoToNativeOrSsoLogin returns.
	 */
	public void logout() {
		IosDialog dialog = new IosDialog(this).builder();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		List<SheetItem> items = new ArrayList<SheetItem>();
		dialog.setTitle(LanguageUtil.getText(this, "exit_hint"));
		items.add(new SheetItem(LanguageUtil.getText(this, "exit_account"), null, 1));
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				if (which == 1) {
					try {
						SsoLoginUtil.setSSoLogin(false);
						logoutAndGoToNativeOrSsoLogin(SettingActivity.this, true);
						// These flags share the try with the call above, so if that call throws
						// they are left unchanged.
						WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false).commit();
						WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		dialog.show();

	}

	/**
	 * Logs out in two stages. The background Callable disconnects messaging, calls
	 * /api/passport/logout, stops services and cleans the message data. The success callback
	 * resets the watermark, the face flag, the token and the top menu colors, then calls
	 * logoutVPN(false), so VPN sessions end only when the settings call for it. If the background
	 * stage throws, the error callback shows the exception, clears the token, opens ServerActivity
	 * and closes all activities.
	 */
	private void logoutAndGoToNativeOrSsoLogin(final Activity activity, final boolean logoutVpnForce) throws Exception {
		// A one-element array so that the anonymous Callable can assign it. It receives errmsg
		// from the logout response when errcode is not "0".
		final String[] errmsg = {null};
		EMobileTask.doAsync(
				activity, null, LanguageUtil.getText(activity, "loggouting"),
				new Callable<Boolean>() {
					public Boolean call() throws Exception {
						try {
							LogUtils.writeLog2File("logout/settingactivity1", Log.getStackTraceString(new Throwable()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						ObjectToFile.writeObject(activity, "", "theme_version", "");
						// isLogOut is set at the very start of the background work with apply, and
						// again in the success callback with commit.
						WeaverApplication.mPref.edit().putBoolean("isLogOut", true).apply();

						//断开连接
						RongIM.getInstance().disconnectionXmpp();
						MessageService.getInstance().destoryLoginThread();
						try {
							RongContext.getInstance().getCacheSyncDiscussionMember().clear();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The request goes to the application's current server address rather than
						// the server extra. A failed request only prints, which leaves json null
						// when errcode is read.
						String url = WeaverApplication.application.getServerAddress() + "/api/passport/logout";
						JSONObject json = null;
						try {
							json = OkHttpHelper.getInstance(activity).getAndGetJson(url,8,8);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String code = ActivityUtil.getDataFromJson(json, "errcode");
						//停止服务
						try {
							// The service is stopped only when ServiceUtil reports it is running.
							// Push actions are cleared in either case, unless that check throws.
							if (ServiceUtil.isServiceRunning(SettingActivity.this.context, "com.zalmevel.platform.service.EService")) {
								EService.stopEService();
							}
							PushActionManager.getInstance().clearAction();
						} catch (Exception e) {
							e.printStackTrace();
						}


						// The database is closed before the message database files are cleaned
						// below.
						EM_DBHelper.getEMDBHelper().closeDB();

						if (!"0".equals(code)) {
							errmsg[0] = ActivityUtil.getDataFromJson(json, "errmsg");
						}
						try {
							FileUtils.cleanCurrentEnvironmentMessgaeDBFiles();
							ObjectToFile.writeObject(SettingActivity.this.context, "", "pull_conversations_stamp", null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				}, new com.ecology.view.task.Callback<Boolean>() {
					// The Callable always returns true, so this callback runs whenever the
					// background stage did not throw.
					public void onCallback(Boolean result) {
						if (WeaverApplication.config != null) {
							//退出登录
							WeaverApplication.config.watermarkData = new Watermark();
						}

						WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
						WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
						try {
							RongIM.getInstance().logoutRtmClient();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							RongContext.getInstance().mNotificationCache.map.clear();
						} catch (Exception e) {
							e.printStackTrace();
						}
						OkHttpHelper.getInstance(activity).setAccess_token(null);
						// The top menu colors go back to fixed defaults; the error callback below
						// does the same.
						TopMenuManager.getManager().setColor("0x000000", Color.WHITE, "0xFFFFFF");
						logoutVPN(false);
					}
				}, new com.ecology.view.task.Callback<Exception>() {
					// Error path: the VPN is left as it is, and the user is sent to ServerActivity
					// instead of a login screen.
					public void onCallback(Exception ex) {
						TopMenuManager.getManager().setColor("0x000000", Color.WHITE, "0xFFFFFF");
						ExceptionWorkAndToast.ExceptionToast(activity, ex);
						OkHttpHelper.getInstance(activity).setAccess_token(null);
						Intent intent = new Intent(activity, ServerActivity.class);
						activity.startActivity(intent);
						AppClose.getInstance().closeAll();
					}
				}, false, logoutVpnForce);
	}

	/**
	 * 退出VPN
	 * @param logoutVpnForce
	 */
	private void logoutVPN(boolean logoutVpnForce) {
		// && binds tighter than ||, so this reads logoutVpnForce || (isLogoutExitVPN() &&
		// getSxfVPNStatus()). A forced logout always enters this block; otherwise both calls must
		// return true. The SDK logout has its own try, so clearSxfVpn still runs if it throws.
		if(logoutVpnForce || VpnSettingActivity.isLogoutExitVPN() && VpnSettingActivity.getSxfVPNStatus()){
			//退出三方VPN
			try{
				SFUemSDK.getInstance().logout();
			} catch(Exception e){
				e.printStackTrace();
			}
			SanForVPNLoginActivity.clearSxfVpn();
		}

		//退出topVpn
		try {
			// The same rule applies to TopVPN using getTopVPNStatus. Both calls share one try, so
			// if closeService throws, vpnLoginOut is skipped.
			if(logoutVpnForce || VpnSettingActivity.isLogoutExitVPN() && VpnSettingActivity.getTopVPNStatus()){
				topVPNHelper.closeService();
				topVPNHelper.vpnLoginOut();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With a custom login page, and when the logout is forced or isLogoutExitVPN() is true,
		// the choice is: ServerActivity followed by SanForVPNLoginActivity if isUseSxfVPN(), else
		// ServerActivity followed by TopVPNLoginActivity if getTopVPNStatus(), else ServerActivity
		// alone. When neither condition holds, goToSsoLogin runs. Activities started back to back
		// stack in order, so the VPN login screen sits on top of ServerActivity.
		if (SsoLoginUtil.isHasCustomLoginPage()) {
			//如果有自定义登录页面，则优先跳转到此登录页面。
			if(logoutVpnForce || VpnSettingActivity.isLogoutExitVPN()){
				if(VpnSettingActivity.isUseSxfVPN()){
					//跳转到三方VPN登录页面
					ServerActivity.startActivity(this);
					Intent intent = new Intent();
					intent.setClass(this, SanForVPNLoginActivity.class);
					startActivity(intent);
				} else if(VpnSettingActivity.getTopVPNStatus()){
					//跳转到TopVPN登录页面
					ServerActivity.startActivity(this);
					TopVPNLoginActivity.startActivity(this, false);
				} else {
					Intent intent = new Intent(context, ServerActivity.class);
					context.startActivity(intent);
				}
			} else {
				SsoLoginUtil.goToSsoLogin(context);
			}
		} else {
			// Without a custom login page, LoginActivity always opens. When the logout is forced
			// or isLogoutExitVPN() is true, and getTopVPNStatus() also holds, TopVPNLoginActivity
			// opens on top and the method returns before closeAll. For example, an unforced logout
			// with isLogoutExitVPN() false runs toLoginActivity and then closeAll.
			if(logoutVpnForce || VpnSettingActivity.isLogoutExitVPN()){
				if(VpnSettingActivity.getTopVPNStatus()) {
					toLoginActivity();
					TopVPNLoginActivity.startActivity(this, false);
					return;
				} else {
					toLoginActivity();
				}
			} else {
				toLoginActivity();
			}
		}
		// Reached on every path except the early TopVPN return above.
		AppClose.getInstance().closeAll();
	}

	/**
	 * 跳转到普通登录页面
	 */
	private void toLoginActivity() {
		// Passes the application's current server address and the stored multi-language status to
		// LoginActivity.
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("server", WeaverApplication.application.getServerAddress());
		intent.putExtra("isOpenMultiLanguage", LanguageUtil.getMutiLanguageStatus(context));
		context.startActivity(intent);
	}

	@Override
	public void onAcceptExecResultListener(int requestCode, int resultCode, Object response, Object handle) {
		// Forwards TopVPN service results to the helper, and ignores them when initTopVPN never
		// created the helper.
		if (topVPNHelper != null) {
			topVPNHelper.dealAcceptExecResult(requestCode, resultCode, response, handle);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any TopVPN login or logout dialog the helper still shows, so that none
		// outlives this activity's window. A null helper, meaning TopVPN was never set up, skips
		// this step.
		super.onDestroy();
		try {
			if(topVPNHelper != null) {
				topVPNHelper.dismissLoginDialog();
				topVPNHelper.dismissLogoutDialog();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Lets the user pick the location SDK, stored as an int under the locationSDK key. Each entry
	 * carries a fixed index, 0, 1 or 2, for the three map names, and index 1 is offered only when
	 * config.baiduMapKey is non-empty.
	 */
	private void chooseLocationSDK() {
		int selectedIndex = 0;
		MapSelect gaodemap = new MapSelect(LanguageUtil.getText(this, "gaodemap"), 0);
		MapSelect baidumap = new MapSelect(LanguageUtil.getText(this, "baidumap"), 1);
		MapSelect googlemap = new MapSelect(LanguageUtil.getText(this, "googlemap"), 2);
		MapSelect items[] = {gaodemap,googlemap};
		//判断是否有百度地图
		if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.baiduMapKey)) {
			items = new MapSelect[]{gaodemap, baidumap, googlemap};
		} else {
			// Without that key, a stored 1 is reset to 0 so that the stored value matches an
			// offered entry.
			if(WeaverApplication.mPref.getInt("locationSDK", 0) == 1){
				WeaverApplication.mPref.edit().putInt("locationSDK", 0).commit();
			}
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, 0);
		builder.setTitle(LanguageUtil.getText(this, "choosesdk"));
		// Preselects the entry whose index equals the stored value, falling back to
		// ActivityUtil.getlocationSDKdefValue() when nothing is stored; with no match,
		// selectedIndex stays 0. For example, without the key the items are {0, 2}, so a stored 2
		// gives selectedIndex 1.
		int defValue = WeaverApplication.mPref.getInt("locationSDK", ActivityUtil.getlocationSDKdefValue());
		for(int i =0;i<items.length;i++){
			if(defValue == items[i].index){
				selectedIndex = i;
				break;
			}
		}
		// items is reassigned above, so the anonymous listener cannot capture it directly and
		// captures this final copy instead.
		final MapSelect items2  [] = items;
		// A tap saves the choice at once, so it persists even if the dialog is dismissed without
		// pressing the confirm button, which only closes it.
		builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					MapSelect select = items2[which];
					WeaverApplication.mPref.edit().putInt("locationSDK", select.index).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setPositiveButton(LanguageUtil.getText(this, "rc_confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		android.app.AlertDialog dialog = builder.create();
		// When config.and_no_screenshot is set, FLAG_SECURE keeps this dialog window out of
		// screenshots and screen recordings.
		if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		dialog.show();
	}

}
