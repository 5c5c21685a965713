/*
 * Runs a VPN login screen: it takes a server address, user name and password, authenticates
 * through SFUemSDK and keeps the result in the shared preferences of WeaverApplication. A login
 * click normalises the address, shows a loading dialog and calls startPasswordAuth. The SDK then
 * reports back through onAuthSuccess, onAuthFailed or onAuthProgress. onAuthProgress opens a
 * second-factor dialog built per SFAuthType; its confirm button collects fields with
 * buildAuthParams and calls doSecondaryAuth, which leads back into the same callbacks. The single
 * loading dialog in the dialog field is shared by all these steps, and closeWaitDialog is the one
 * place that dismisses it.
 */
package weaver.fw.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFChangePswMessage;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFSmsMessage;
import com.garsadex.sdk.utils.SFLogN;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.widget.LeftArrowView;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.helper.SFDialogHelper;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements the SDK listener interfaces, so authentication results, image-code refreshes and SMS
 * resends are delivered to this activity. The activity registers itself in onCreate and
 * unregisters in onDestroy.
 */
public class SanForVPNLoginActivity extends BaseActivity implements
		View.OnClickListener, SFAuthResultListener,
		SFRegetRandCodeListener, SFRegetSmsListener {

	private EditText vpn_ip, vpn_name, vpn_password;
	private Button vpn_login, vpn_logout;
	private LinearLayout layout_vpn_login, layout_vpn_logout;
	private TextView logined_vpnname, tv_vpn_version, sanfor_tel, sanfor_url, sanfor_version, modifyVpnPassWord;
	private ImageView img_clear_psw;
	private RelativeLayout ll_title;


	/** 个人VPN服务地址(如：https://192.168.8.9) */
	public String vpnIP;
	/** 个人VPN服务端口(默认为443) */
	public int VPN_PORT = 443;
	/** 个人VPN用户名 */
	public String vpnusername;
	/** 个人VPN密码 */
	public String vpnpassword;
	/**
	 * New password typed in the renew-password step. afterVPNSuccess saves it in place of
	 * vpnpassword when it is non-empty, and every failure path resets it to "" so a rejected
	 * renewal is never saved.
	 */
	public String newVpnpassword;
	public String TAG = "VPNTAG";
	private URL VpnIpUrl;

	// 短信验证码
	private static final int DEFAULT_SMS_COUN_TDOWN_TIME = 30; // 秒

	// 证书文件选择
	private static final int DIALOG_CERTFILE_REQUEST_CODE = 34;
	private int mSmsRefreshTime = DEFAULT_SMS_COUN_TDOWN_TIME;
	private AlertDialog mDialog = null;
	/**
	 * Loading dialog for the request in flight, whether login, logout or a second-factor submit.
	 * Each new request replaces it, and closeWaitDialog dismisses it and sets it back to null.
	 */
	private Dialog dialog;

	/**
	 * Holds the most recently built second-factor dialog. The confirm listener works on its own
	 * captured copy rather than on this field.
	 */
	private AlertDialog mAuthDialog = null;

	private EditText mCertPathDialogEditView = null;
	/**
	 * Set by createDialogView so the asynchronous onRegetRandCode and onRegetSmsCode callbacks can
	 * find the image and button views. Each stays null until a dialog of its type has been built.
	 */
	private View mRandCodeDialogView = null;
	private View mSmsCodeDialogView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_vpn_login);
		WeaverUtil.initSanFor(this);
		initView();
		// Registered after initView, so any result that arrives already finds the views bound;
		// onDestroy sets the listener back to null.
		setSanForListener();
		if (getWindow() != null) {
			// When the config flag is on, FLAG_SECURE blocks screenshots and screen recording of
			// the credential fields; otherwise the flag is cleared explicitly.
			if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			} else {
				//清除FLAG_SECURE标记
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
	}

	private void setSanForListener() {
		SFUemSDK.getInstance().setAuthResultListener(this);
	}

	/**
	 * Restores the login panel after a logout, closes the loading dialog from the logout click and
	 * resets vpnstatus and isusevpn through clearSxfVpn. The password field is emptied only when
	 * the clear-on-logout option is on.
	 */
	public void afterLogout() {
		closeWaitDialog();
		layout_vpn_login.setVisibility(View.VISIBLE);
		layout_vpn_logout.setVisibility(View.GONE);
		clearSxfVpn();
		if (getClearSxfVpvPsw()) {
			vpn_password.setText("");
		}
		DisplayToast(LanguageUtil.getText(this, "logout_success"));
	}

	/**
	 * Binds views and localised labels, fills the fields from saved preferences and chooses
	 * between the login panel and the logged-in panel from vpnstatus.
	 */
	private void initView() {
		findViewById(R.id.tv_set_spa).setOnClickListener(this);
		TextView vpntitle = (TextView) findViewById(R.id.vpn_title);
		vpntitle.setText(LanguageUtil.getText(this,"vpn_login"));
		LeftArrowView back_image = (LeftArrowView) findViewById(R.id.back_image);
		back_image.setColor("#ffffff");
		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_vpn_ip)).setText(LanguageUtil.getText(this,"vpn_ip"));
		((TextView) findViewById(R.id.tv_vpn_name)).setText(LanguageUtil.getText(this,"vpn_name"));
		((TextView) findViewById(R.id.tv_vpn_password)).setText(LanguageUtil.getText(this,"vpn_password"));
		((TextView) findViewById(R.id.tv_after_sale_phone)).setText(LanguageUtil.getText(this,"after_sales_phone"));
		((TextView) findViewById(R.id.tv_website)).setText(LanguageUtil.getText(this,"website"));
		((TextView) findViewById(R.id.back_text)).setText(LanguageUtil.getText(this,"return_back"));
		modifyVpnPassWord = (TextView) findViewById(R.id.modify_vpn_password);
		sanfor_tel = (TextView) findViewById(R.id.sanfor_tel);
		sanfor_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dial intent is started only if isExistIntentCanResponse reports that some
				// app can handle it, which avoids a crash on devices that cannot dial.
				Uri uri = Uri.parse("tel:" + sanfor_tel.getText().toString().trim());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				boolean existIntent = ActivityUtil.isExistIntentCanResponse(intent, SanForVPNLoginActivity.this);
				if (existIntent) {
					startActivity(intent);
				}

			}
		});
		sanfor_url = (TextView) findViewById(R.id.sanfor_url);
		sanfor_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity throws when no app handles the parsed URI; the catch turns that
				// into a logged stack trace instead of a crash.
				try {
					Intent intent= new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(sanfor_url.getText().toString().trim());
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		sanfor_version = (TextView) findViewById(R.id.sanfor_version);
		sanfor_version.setText(LanguageUtil.getText(this,"garsadex") + LanguageUtil.getText(this,"version_") + SFUemSDK.getInstance().getSdkVersion());

		layout_vpn_login = (LinearLayout) findViewById(R.id.layout_vpn_login);
		layout_vpn_logout = (LinearLayout) findViewById(R.id.layout_vpn_logout);
		vpn_ip = (EditText) findViewById(R.id.vpn_ip);
		if (StringUtil.isNotEmpty(ActivityUtil.getPreVpnIp())) {
			vpn_ip.setText(WeaverApplication.mPref.getString("vpnIP", ""));
		}
		vpn_name = (EditText) findViewById(R.id.vpn_name);
		if (StringUtil.isNotEmpty(WeaverApplication.mPref.getString("vpnusername", ""))) {
			vpn_name.setText(WeaverApplication.mPref.getString("vpnusername", ""));
		}
		vpn_password = (EditText) findViewById(R.id.vpn_password);
		if (StringUtil.isNotEmpty(WeaverApplication.mPref.getString("vpnpassword", ""))) {
			// isvpnpassenc is written as true by afterVPNSuccess when it stores the value through
			// getEncString, so here the value is reversed with getDesString. If decoding throws,
			// the field is left empty.
			if (WeaverApplication.mPref.getBoolean("isvpnpassenc", false)) {
				try {
					vpn_password.setText(ActivityUtil.getDesString(WeaverApplication.mPref.getString("vpnpassword", "")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				vpn_password.setText(WeaverApplication.mPref.getString("vpnpassword", ""));
			}
		}
		vpn_login = (Button) findViewById(R.id.vpn_login);
		vpn_login.setText(LanguageUtil.getText(this,"sure"));
		logined_vpnname = (TextView) findViewById(R.id.logined_vpnname);
		vpn_logout = (Button) findViewById(R.id.vpn_logout);
		ll_title = (RelativeLayout) findViewById(R.id.divider_vpn);
		String color = "#017afd";
		int iColor = Color.parseColor(color);
		ll_title.setBackgroundColor(iColor);
		// A stored vpnstatus of true means a session is already up, so the logout panel is shown
		// with the saved user name.
		if (WeaverApplication.mPref.getBoolean("vpnstatus", false)) {
			layout_vpn_login.setVisibility(View.GONE);
			layout_vpn_logout.setVisibility(View.VISIBLE);
			logined_vpnname.setText(WeaverApplication.mPref.getString("vpnusername", ""));
		} else {
			layout_vpn_login.setVisibility(View.VISIBLE);
			layout_vpn_logout.setVisibility(View.GONE);
		}
		setStatusBarColorBg(iColor);
		// Must run after vpn_login, vpn_logout and modifyVpnPassWord are bound above, because it
		// attaches listeners to them.
		initViewAction();
		img_clear_psw = (ImageView) findViewById(R.id.img_clear_psw);
		updateClearPswView();
		img_clear_psw.setOnClickListener(this);
		((TextView) findViewById(R.id.tev_clear_psw)).setText(LanguageUtil.getText(this, "clear_vpn_psw"));
	}

	private void initViewAction() {
		vpn_logout.setOnClickListener(this);
		vpn_login.setOnClickListener(this);
		modifyVpnPassWord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		} else if (v.getId() == R.id.modify_vpn_password) {
			Intent intent = new Intent();
			intent.putExtra("isModifyVpnPassTcp", true);
			intent.setClass(this, ModifyPasswordActivity.class);
			startActivityForResult(intent, 2345);
		} else if (v.getId() == R.id.vpn_login) {
			vpnIP = vpn_ip.getText().toString().trim();
			if (StringUtil.isEmpty(vpnIP)) {
				DisplayToast(LanguageUtil.getText(this,"please_input_vpn_serverAdd"));
				return;
			}
			if (!vpnIP.startsWith("http://") && !vpnIP.startsWith("https://")) {
				vpnIP = "https://" + vpnIP;
			}
			if (vpnIP.startsWith("http://")){
				vpnIP =  vpnIP.replace("http://","https://");
			}else if (vpnIP.startsWith("https://") && vpnIP.contains("http://")){   //处理https://http://+IP形式
				vpnIP =  vpnIP.replace("http://","");
			}
			vpnusername = vpn_name.getText().toString().trim();
			// Both values are trimmed. Checks run in order: address, then user name, then
			// password. The first empty one shows a toast and stops the login.
			vpnpassword = vpn_password.getText().toString().trim();
			if (StringUtil.isEmpty(vpnusername)) {
				DisplayToast(LanguageUtil.getText(this,"please_input_vpn_username"));
				return;
			}
			if (StringUtil.isEmpty(vpnpassword)) {
				DisplayToast(getString(R.string.please_input_vpn_password));
				return;
			}

			// Stored in the shared dialog field so that whichever auth callback fires can close it
			// through closeWaitDialog.
			dialog = ActivityUtil.createLoadingDialog(this,LanguageUtil.getText(this,"vpn_login_loading"));
			dialog.show();
			startPrimaryAuth();
		} else if (v.getId() == R.id.vpn_logout) {
			dialog = ActivityUtil.createLoadingDialog(this,getString(R.string.loging_out));
			dialog.show();
			// The result comes back asynchronously. The loading dialog stays up until afterLogout
			// calls closeWaitDialog.
			SFUemSDK.getInstance().logout();
		} else if (v.getId() == R.id.img_clear_psw) {
			// Flips the logoutClearSxfPsw preference read by afterLogout and clearSxfVpn, then
			// redraws the checkbox image to match.
			setClearSxfVpnPsw(!getClearSxfVpvPsw());
			updateClearPswView();
		} else if (v.getId() == R.id.tv_set_spa) {
			showSetSPADialog();
		}
	}

	/**
	 * Dialog for the address and security code used by setSpaConfig. It is prefilled with the
	 * trimmed login address, but the confirmed address is taken untrimmed and overwrites vpnIP. It
	 * is also reached from the network-error dialog.
	 */
	private void showSetSPADialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_safely_code, null);
		builder.setView(view);
		final Dialog setSPADialog = builder.create();
		setSPADialog.setCanceledOnTouchOutside(false);
		setSPADialog.setTitle(LanguageUtil.getText(this,"set_security_code"));
		final EditText garsadex_ip = (EditText) view.findViewById(R.id.garsadex_ip);
		vpnIP = vpn_ip.getText().toString().trim();
		garsadex_ip.setText(vpnIP);
		final EditText garsadex_safelycode = (EditText) view.findViewById(R.id.garsadex_safelycode);
		view.findViewById(R.id.tv_confim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpnIP = garsadex_ip.getText().toString();
				String safelycode = garsadex_safelycode.getText().toString();
				if (StringUtil.isEmpty(vpnIP)) {
					Toast.makeText(SanForVPNLoginActivity.this, LanguageUtil.getText(SanForVPNLoginActivity.this, "please_input_vpn_serverAdd"), Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isEmpty(safelycode)) {
					Toast.makeText(SanForVPNLoginActivity.this, LanguageUtil.getText(SanForVPNLoginActivity.this,"please_input") + LanguageUtil.getText(SanForVPNLoginActivity.this,"security_code"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject json = null;
				try {
					json = new JSONObject();
					json.put("loginAddress", vpnIP);
					json.put("spaSecret", safelycode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SFUemSDK.setSpaConfig(json.toString(), new SFSetSpaConfigListener() {
					@Override
					public void onSetSpaConfig(String s, SFBaseMessage sfBaseMessage) {
						vpn_ip.setText(vpnIP);
						long error = sfBaseMessage.mErrCode;
						// An mErrCode of 0 is treated as success and closes the dialog. Any other
						// value keeps the dialog open and shows mErrStr followed directly by the
						// code.
						if (error == 0L) {
							Toast.makeText(SanForVPNLoginActivity.this, LanguageUtil.getText(SanForVPNLoginActivity.this, "set_the_security_code_successfully"), Toast.LENGTH_SHORT).show();
							setSPADialog.dismiss();
						} else {
							Toast.makeText(SanForVPNLoginActivity.this, LanguageUtil.getText(SanForVPNLoginActivity.this,"failed_to_set_the_security_code")+ ":" + sfBaseMessage.mErrStr + error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSPADialog.dismiss();
			}
		});
		setSPADialog.show();
	}

	/**
	 * The checkbox image mirrors the logoutClearSxfPsw preference; the on image is shown when the
	 * password will be cleared on logout.
	 */
	private void updateClearPswView() {
		if (getClearSxfVpvPsw()) {
			img_clear_psw.setImageResource(R.drawable.chat_item_select_on);
		} else {
			img_clear_psw.setImageResource(R.drawable.chat_item_select_off);
		}
	}

	/**
	 * 登录VPN成功以后
	 */
	public void afterVPNSuccess() {
		// Each preference is written with commit, which is synchronous, so the values are on disk
		// before finish. Personal VPN is marked in use and IS_TOP_VPN is marked off, so only one
		// VPN mode is recorded as active.
		WeaverApplication.application.setGarsadexLogoutListener();
		WeaverApplication.mPref.edit().putBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false).commit();
		WeaverApplication.mPref.edit().putBoolean("isusevpn", true).commit();// 是否使用个人vpn
		WeaverApplication.mPref.edit().putString("vpnIP", vpnIP).commit();
		WeaverApplication.mPref.edit().putString("vpnusername", vpnusername).commit();
		// When isAutoModifyVpnPass is set, the flag is consumed and the stored password is left as
		// it is. Otherwise the renewed password, or else the typed one, is stored through
		// getEncString, together with the isvpnpassenc marker that initView checks.
		if (WeaverApplication.mPref.getBoolean("isAutoModifyVpnPass", false)) {
			WeaverApplication.mPref.edit().putBoolean("isAutoModifyVpnPass", false).commit();
		} else {
			if(StringUtil.isNotEmpty(newVpnpassword)){
				vpnpassword = newVpnpassword;
			}
			WeaverApplication.mPref.edit().putString("vpnpassword", ActivityUtil.getEncString(vpnpassword)).commit();
			WeaverApplication.mPref.edit().putBoolean("isvpnpassenc", true).commit();
		}
		// 个人vpn登录成功 个人vpn登陆状态为true
		WeaverApplication.mPref.edit().putBoolean("vpnstatus", true).commit();
		closeWaitDialog();
		finish();
	}

	/**
	 * Records vpnstatus as false, shows the SDK message if there is one, hides the keyboard and
	 * closes the loading dialog. The activity stays open so the user can retry.
	 */
	public void afterVPNFailed(String errorMsg) {
		newVpnpassword = "";
		WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
		if (StringUtil.isNotEmpty(errorMsg)) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		closeWaitDialog();
	}

	/**
	 * Static, so it can reset the stored VPN state without an activity instance. apply writes
	 * asynchronously. The saved password is wiped only when the clear-on-logout option is on.
	 */
	public static void clearSxfVpn() {
		WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).apply();
		WeaverApplication.mPref.edit().putBoolean("isusevpn", false).apply();
		if (getClearSxfVpvPsw()) {
			WeaverApplication.mPref.edit().putString("vpnpassword", "").apply();
		}
	}

	public static void setClearSxfVpnPsw(boolean isClear) {
		WeaverApplication.mPref.edit().putBoolean("logoutClearSxfPsw", isClear).apply();
	}

	public static boolean getClearSxfVpvPsw() {
		return WeaverApplication.mPref.getBoolean("logoutClearSxfPsw", false);
	}

	/**
	 * Dismisses only a dialog that is still showing, and sets the field to null only in that case.
	 * Exceptions, for example from a dialog whose window has already gone, are caught and printed.
	 */
	private void closeWaitDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * First step of authentication. Its result arrives through onAuthSuccess, onAuthFailed or
	 * onAuthProgress.
	 */
	private void startPrimaryAuth() {
		// 启动第一重账户认证，需要传入vpn的帐号、密码
		SFUemSDK.getInstance().startPasswordAuth(vpnIP, vpnusername, vpnpassword);
	}


	/**
	 * Posted to the UI thread because afterVPNSuccess touches views and finishes the activity.
	 */
	@Override
	public void onAuthSuccess(final SFBaseMessage authResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				afterVPNSuccess();
			}
		});
	}


	/** 认证失败 */
	@Override
	public void onAuthFailed(final SFBaseMessage authResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newVpnpassword = "";
				// Two error codes get dedicated dialogs: 2205 shows a fixed error text with
				// contact links, and 2001 opens the dialog that offers security-code setup. Both
				// close the loading dialog and store vpnstatus as false. Every other code goes to
				// afterVPNFailed with the SDK's message.
				switch ((int)authResult.mErrCode) {
					case 2205:
						closeWaitDialog();
						WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
						showGarsadexErrorDialog("启用了中国商用密码接入选项，且未升级OP包，请联系深信服公司处理！");
						return;
					case 2001:
						closeWaitDialog();
						WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
						showErrorNetDialog();
						return;
					default:
						afterVPNFailed(authResult.mErrStr);
						return;
				}
			}
		});
	}

	/**
	 * Network-failure dialog. It cannot be dismissed by touching outside; one button closes it and
	 * moves on to showSetSPADialog, the other simply closes it.
	 */
	private void showErrorNetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_garsadex_net_error, null);
		builder.setView(view);
		final Dialog errorNetDialog = builder.create();
		errorNetDialog.setCanceledOnTouchOutside(false);
		errorNetDialog.setTitle(LanguageUtil.getText(this,"vpn_login_failure"));
		view.findViewById(R.id.tv_to_set_safely_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorNetDialog.dismiss();
				showSetSPADialog();
			}
		});
		view.findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorNetDialog.dismiss();
			}
		});
		errorNetDialog.show();
	}

	/**
	 * 如果进行的是二重认证，那么当SDK收到服务器端推送的二重认证请求时会回调这个方法，
	 * */
	@Override
	public void onAuthProgress(final SFAuthType authType, final SFBaseMessage authResult) {
		// Dismisses the first-step loading dialog before showing the prompt for the second factor.
		closeWaitDialog();
		showAuthDialog(authType, authResult);
	}

	/** 启动二重认证对话框 */
	public void showAuthDialog(final SFAuthType authType, final SFBaseMessage authResult) {
		// 注意：需要到主线程中启动
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 1. 获取对话框标题，注意：某些认证方式不支持
				String title = SFDialogHelper.getDialogTitle(authType);
				// An empty title means SFDialogHelper has no dialog for this type; the user gets a
				// toast naming the type, and no dialog is shown.
				if (StringUtil.isEmpty(title)) {
					Toast.makeText(SanForVPNLoginActivity.this, LanguageUtil.getText(SanForVPNLoginActivity.this,"does_not_support_this_authentication_method") + "(" + authType.toString() + ")", Toast.LENGTH_SHORT).show();
					return;
				}
				// 2. 获取对应对话框视图ID，注意：某些认证方式不支持
				int id = SFDialogHelper.getAuthDialogViewId(authType);
				// 3. 创建并显示对话框视图
				final View view = createDialogView(authType, id, authResult);

				mAuthDialog = new AlertDialog.Builder(SanForVPNLoginActivity.this)
						.setTitle(title).setView(view).setCancelable(false)
						.setPositiveButton(LanguageUtil.getText(SanForVPNLoginActivity.this,"app_confirm"), null)
						.setNegativeButton(LanguageUtil.getText(SanForVPNLoginActivity.this,"app_cancel"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).create();
				mAuthDialog.show();
				// Captured locally so the listener dismisses the dialog it belongs to, even if
				// mAuthDialog is later replaced by another second-factor request.
				final AlertDialog shownAuthDialog = mAuthDialog;
				// Set on the shown button, so the dialog stays open while a required field is
				// empty.
				shownAuthDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, String> args = new HashMap<String, String>();
						String errmsg = buildAuthParams(authType, view, args);
						// An empty message from buildAuthParams means args is complete. Otherwise
						// the message is shown as a toast and the dialog stays open for
						// correction.
						if (StringUtil.isEmpty(errmsg)) {
							shownAuthDialog.dismiss();
							// A fresh loading dialog goes into the shared field so the callback
							// for doSecondaryAuth can dismiss it.
							SanForVPNLoginActivity.this.dialog = ActivityUtil.createLoadingDialog(SanForVPNLoginActivity.this,LanguageUtil.getText(SanForVPNLoginActivity.this,"vpn_login_loading"));
							SanForVPNLoginActivity.this.dialog.show();
							// 4. 启动二重认证
							SFUemSDK.getInstance().doSecondaryAuth(authType, args);
						} else {
							Toast.makeText(SanForVPNLoginActivity.this,
									errmsg, Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		});
	}

	/**
	 * 创建二重认证对话框视图
	 */
	private View createDialogView(SFAuthType authType, int viewId, final SFBaseMessage authResult) {
		// Inflates the layout for the auth type and prepares it: a policy text for password
		// renewal, a throttled image code for AUTH_TYPE_RAND, and the phone number and resend
		// countdown for SMS. Other types get the bare layout.
		View view = getLayoutInflater().inflate(viewId, null);
		switch (authType) {
			case AUTH_TYPE_RENEW_PASSWORD:
				// 获取密码策略
				TextView tv_policy = (TextView) view.findViewById(R.id.tv_policy);
				String msg = "";
				// Policy text is read only when the message really is an SFChangePswMessage;
				// otherwise the fallback text is shown.
				if (authResult instanceof SFChangePswMessage) {
					SFChangePswMessage changePswMessage = (SFChangePswMessage)authResult;
					msg = changePswMessage.policyMsg;
				}
				if (StringUtil.isEmpty(msg)) {
					tv_policy.setText("暂无相关密码策略");
				} else {
					tv_policy.setText("密码策略:\n" + msg);
				}
				break;
			case AUTH_TYPE_RAND:
				mRandCodeDialogView = view;
				// 初始化验证码控件
				final ImageView randcode_imgError = (ImageView) view
						.findViewById(R.id.randcode_imgError);
				final ImageView iv_graphCode = (ImageView) view
						.findViewById(R.id.iv_graphCode);
				View.OnClickListener refreshRandCode = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long timestamp = (Long) iv_graphCode.getTag();
						if (System.currentTimeMillis() - timestamp >= 3000) {
							SFMobileSecuritySDK.getInstance();
							// 重新获取验证码
							SFMobileSecuritySDK.getInstance().regetRandCode(SanForVPNLoginActivity.this);
							iv_graphCode.setTag(System.currentTimeMillis());
						}
					}
				};
				// 设置异常时刷新
				randcode_imgError.setOnClickListener(refreshRandCode);
				// 设置点击刷新
				iv_graphCode.setOnClickListener(refreshRandCode);
				// 获取认证单的验证码
				SFMobileSecuritySDK.getInstance();
				SFMobileSecuritySDK.getInstance().regetRandCode(SanForVPNLoginActivity.this);
				iv_graphCode.setTag(System.currentTimeMillis());
				break;
			case AUTH_TYPE_SMS:
				mSmsCodeDialogView = view;
				TextView tv_tel = (TextView) view.findViewById(R.id.tv_tel);
				final Button bt_getVerficationCode = (Button) view.findViewById(R.id.bt_getVerficationCode);
				bt_getVerficationCode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 先禁用按钮
                                v.setEnabled(false);
                                SFMobileSecuritySDK.getInstance().regetSmsCode(SanForVPNLoginActivity.this);
                            }
                        });
				// 手机号码
				SFSmsMessage smsMessage = (SFSmsMessage)authResult;
				String phoneNum = smsMessage.getPhoneNum();
				if (StringUtil.isEmpty(phoneNum)) {
					tv_tel.setText("获取手机号失败");
				} else {
					tv_tel.setText(LanguageUtil.getText(this, "cellphone_number")+phoneNum);
				}
				// 检查短信是否在有效期，在有的话需要提示给用户
				boolean flag = smsMessage.isStillValid();
				if (flag) {
					Toast.makeText(SanForVPNLoginActivity.this,
							"上次发送的短信验证码仍在有效期", Toast.LENGTH_SHORT).show();
				}
				// 设置倒计时
				int time = smsMessage.getCountDown();
				smsCountDownTimer(bt_getVerficationCode, time);
				break;
			default:
				break;
		}
		return view;
	}

	/** 创建二重认证参数 */
	private String buildAuthParams(SFAuthType authType, View view,
								   Map<String, String> args) {
		// Fills args with the svpn_* keys (or pripsw/newpsw for renewal) that doSecondaryAuth
		// expects. It returns "" when the input is valid, or a user-facing message otherwise. For
		// AUTH_TYPE_RAND the credentials are put into args before the code is checked, so args can
		// be partly filled when a message is returned.
		String errMsg = "";
		switch (authType) {
			case AUTH_TYPE_PASSWORD: {
				EditText et_username = (EditText) view.findViewById(R.id.et_username);
				EditText et_password = (EditText) view.findViewById(R.id.et_password);
				String username = et_username.getText().toString();
				String password = et_password.getText().toString();
				if (StringUtil.isEmpty(username)) {
					errMsg = LanguageUtil.getText(this,"please_input_username");
				} else if (StringUtil.isEmpty(password)) {
					errMsg = LanguageUtil.getText(this,"please_input_password");
				} else {
					args.put("svpn_name", username);
					args.put("svpn_password", password);
				}
				break;
			}
			case AUTH_TYPE_RENEW_PASSWORD: {
				EditText et_newpwd = (EditText) view.findViewById(R.id.et_newpwd);
				EditText et_oldpwd = (EditText) view.findViewById(R.id.et_oldpwd);
				EditText et_renewpwd = (EditText) view.findViewById(R.id.et_renewpwd);
				String oldpwd = et_oldpwd.getText().toString();
				String newpwd = et_newpwd.getText().toString();
				String renewpwd = et_renewpwd.getText().toString();
				// Only the new password and its repeat are required and compared; the old password
				// is sent as typed, even if empty.
				if (StringUtil.isEmpty(newpwd) || StringUtil.isEmpty(renewpwd)) {
					errMsg = LanguageUtil.getText(this,"please_input_new_password");
				} else if (!newpwd.equals(renewpwd)) {
					errMsg = LanguageUtil.getText(this,"new_passwork_not_equals");
				} else {
					// Saved before submission so that afterVPNSuccess stores the renewed password
					// if the server accepts it.
					newVpnpassword = newpwd;
					args.put("pripsw", oldpwd);
					args.put("newpsw", newpwd);
				}
				break;
			}
			case AUTH_TYPE_RAND: {
				// 设置发送的用户名和密码
				args.put("svpn_name", vpnusername);
				args.put("svpn_password", vpnpassword);
				// 验证码
				EditText et_graphCode = (EditText) view.findViewById(R.id.et_graphCode);
				String graphCode = et_graphCode.getText().toString();
				if (StringUtil.isEmpty(graphCode)) {
					errMsg = LanguageUtil.getText(this,"please_enter_the_graphics_verification_code");
				} else {
					args.put("svpn_rand_code", graphCode);
				}
				break;
			}
			case AUTH_TYPE_TOKEN: {
				//动态口令
				EditText et_dynamicToken = (EditText) view.findViewById(R.id.et_dynamicToken);
				String pwdToken = et_dynamicToken.getText().toString();
				if (StringUtil.isEmpty(pwdToken)) {
					errMsg = LanguageUtil.getText(this,"please_enter_the_dynamic_password");
				} else {
					args.put("svpn_inputtoken", pwdToken);
				}
				break;
			}
			case AUTH_TYPE_SMS: {
				// 短信验证码
				EditText password_edit = (EditText) view.findViewById(R.id.et_verficationCode);
				String verficationCode = password_edit.getText().toString();
				if (StringUtil.isEmpty(verficationCode)) {
					errMsg = LanguageUtil.getText(this,"verify_code");
				} else {
					args.put("svpn_inputsms", verficationCode);
				}
				break;
			}
			case AUTH_TYPE_RADIUS: {
				//动态口令+认证问答
				EditText et_authAnswer = (EditText) view.findViewById(R.id.et_authAnswer);
				String authAnswer = et_authAnswer.getText().toString();
				if (StringUtil.isEmpty(authAnswer)) {
					errMsg = "认证答案不能为空";
				} else {
					args.put("svpn_inputradius", authAnswer);
				}
				break;
			}
			// Types not handled above always return a message, so their dialog can never be
			// submitted.
			default:
				errMsg = LanguageUtil.getText(this,"does_not_support_this_authentication_method");
				break;
		}
		return errMsg;
	}


	/**
	 * Counts down countDown seconds, ticking each second and disabling the button on every tick;
	 * onFinish re-enables it. The label shows whole seconds left, for example 14500 ms remaining
	 * shows "14s". A negative input becomes the 30-second default, so -1 gives a 30000 ms timer.
	 */
	private void smsCountDownTimer(final Button bt_getVerficationCode,
								   int countDown) {
		countDown = countDown < 0 ? DEFAULT_SMS_COUN_TDOWN_TIME : countDown;
		CountDownTimer timer = new CountDownTimer(countDown * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				bt_getVerficationCode.setText(millisUntilFinished / 1000 + "s "+LanguageUtil.getText(SanForVPNLoginActivity.this, "resend"));
				bt_getVerficationCode.setTextColor(Color.parseColor("#708090"));
				bt_getVerficationCode.setEnabled(false);
			}

			@Override
			public void onFinish() {
				bt_getVerficationCode.setText(LanguageUtil.getText(SanForVPNLoginActivity.this, "resend"));
				bt_getVerficationCode.setTextColor(Color.parseColor("#000000"));
				bt_getVerficationCode.setEnabled(true);
			}
		};
		timer.start();
	}



	/**
	 * Opens the system content picker for openable files of any type; the chosen file is returned
	 * to onActivityResult under requestType.
	 */
	private void selectCertFile(int requestType) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, requestType);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistered so the SDK does not deliver results to a destroyed activity.
		SFUemSDK.getInstance().setAuthResultListener(null);
		super.onDestroy();
	}

	@Override
	public void onRegetRandCode(boolean result, final byte[] randCode, int errcode) {
		final Drawable yourD;
		if (result) {
			yourD = Drawable.createFromStream(new ByteArrayInputStream(randCode), "rand_code");
		} else {
			yourD = null;
			SFLogN.error2(TAG,"get RandCode failed", "maybe network is wrong");
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRandCodeDialogView == null) {
					Toast.makeText(SanForVPNLoginActivity.this,
							"图形校验码对话框视图未加载", Toast.LENGTH_SHORT).show();
					return;
				}
				ImageView randcode_imgError = (ImageView) mRandCodeDialogView
						.findViewById(R.id.randcode_imgError);
				ImageView iv_graphCode = (ImageView) mRandCodeDialogView
						.findViewById(R.id.iv_graphCode);

				randcode_imgError.setVisibility(yourD == null ? View.VISIBLE : View.GONE);
				iv_graphCode.setVisibility(yourD == null ? View.GONE : View.VISIBLE);
				iv_graphCode.setImageDrawable(yourD);
				iv_graphCode.setTag(System.currentTimeMillis());
			}
		});
	}

	@Override
	public void onRegetSmsCode(final boolean result, final SFSmsMessage authResult) {
		// On success the countdown restarts from the server value and the user is told the SMS was
		// sent. On failure the button is re-enabled at once and mErrStr is shown.
		SFLogN.info(TAG,"onRegetSmsCode result: "+result+", msg: "+authResult.mErrStr);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSmsCodeDialogView == null) {
					Toast.makeText(SanForVPNLoginActivity.this,
							"短信验证码对话框视图未加载", Toast.LENGTH_SHORT).show();
					return;
				}
				// 设置倒计时逻辑
				final Button bt_getVerficationCode = (Button) mSmsCodeDialogView.findViewById(R.id.bt_getVerficationCode);
				if (result) {
					int time = authResult.getCountDown();
					smsCountDownTimer(bt_getVerficationCode, time);
					Toast.makeText(SanForVPNLoginActivity.this,
							LanguageUtil.getText(SanForVPNLoginActivity.this,"send_success"), Toast.LENGTH_SHORT).show();
				} else {
					bt_getVerficationCode.setEnabled(true);
					Toast.makeText(SanForVPNLoginActivity.this,
							LanguageUtil.getText(SanForVPNLoginActivity.this, "Send_failed") + authResult.mErrStr, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Blocking error dialog showing the given text, with tappable phone and URL views handled the
	 * same way as on the main screen. The confirm button only closes the dialog.
	 */
	private void showGarsadexErrorDialog(String errorinfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_sanfor_error, null);
		TextView tv_error_content = (TextView) view.findViewById(R.id.tv_error_content);
		final TextView sanfor_tel = (TextView) view.findViewById(R.id.sanfor_tel);
		view.findViewById(R.id.sanfor_tel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + sanfor_tel.getText().toString().trim());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				boolean existIntent = ActivityUtil.isExistIntentCanResponse(intent, SanForVPNLoginActivity.this);
				if (existIntent) {
					startActivity(intent);
				}
			}
		});
		final TextView sanfor_url = (TextView) view.findViewById(R.id.sanfor_url);
		view.findViewById(R.id.sanfor_url).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent= new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(sanfor_url.getText().toString().trim());
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_error_content.setText(errorinfo);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
}
