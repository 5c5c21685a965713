/*
 * Lets the signed-in user switch to another saved account, or sign out to add a new one. loadData
 * reads the AcountHistory table off the UI thread, decrypts stored passwords, flags the row that
 * matches the current account and binds the rows to SelectAdapter. Tapping another row asks for
 * confirmation and then runs changeAccount when a password is stored, or
 * logoutAndGoToNativeOrSsoLogin when it is empty. changeAccount logs out of the current server,
 * fetches settings from the chosen server, logs in there, rebuilds WeaverApplication.config and
 * its contacts, and records the history row again. Every branch that opens ServerActivity or
 * MainActivity then calls AppClose.closeAll, and results reach the rest of the app through
 * WeaverApplication.config, mPref and the OkHttpHelper access token.
 */
package weaver.fw.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.GetSetException;
import com.zalmevel.platform.exception.LogoutException;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.sqlite.EM_DataBase;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.widget.WaterRelativeLayout;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.AlertDialog;
import com.yanzhenjie.loading.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.security.auth.login.LoginException;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.task.ForceRemindUtil;
import weaver.fw.com.util.ConcealManager;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 切换账号的界面
 */
public class SwitchAccountActivity extends BaseActivity {
	private ListView list_view;
	private SelectAdapter selectAdapter;
	/**
	 * Set to true in changeAccount only after the current server has accepted the logout. The
	 * error callback reads it to tell an early failure, which only shows a toast, from a later
	 * one, which must send the user to ServerActivity because the old session is already gone.
	 */
	boolean isLogoutSuccess = false;
	/**
	 * Receives the server's errmsg when the plain logout request in logout() does not return
	 * errcode "0".
	 */
	private String errmsg;
	/**
	 * Holds the response of the latest login call in changeAccount. The result callback reads it
	 * afterwards to see whether a failed login carries an errurl for device binding.
	 */
	private JSONObject loginJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_accout_layout);
		// The title comes from the launching intent's "title" extra.
		setTitle(getIntent().getStringExtra("title"), R.id.tv_title);

		WaterRelativeLayout mainLayout = (WaterRelativeLayout) this.findViewById(R.id.root_view);

		// The watermark is drawn only when both the config and its watermark data exist;
		// enable_all is passed through as the second argument.
		if (null != WeaverApplication.config && null != WeaverApplication.config.watermarkData) {
			mainLayout.isWaterOnTop(true);
			mainLayout.setWarterMart(WeaverApplication.config.watermarkData,
					WeaverApplication.config.watermarkData.enable_all);
		}

		list_view = (ListView) findViewById(R.id.list_view);

		// A right-aligned container, 10 dp from the right edge, is added to the header bar.
		RelativeLayout head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relLayoutParams.rightMargin = (int) Utils.dip2px(this, 10f);
		relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.setLayoutParams(relLayoutParams);
		head_layout.addView(relativeLayout);

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.add);
		// If the configured navigation-button color cannot be parsed, the exception is printed and
		// the icon keeps its drawable's own colors.
		try {
			imageView.setColorFilter(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView textView = (TextView) findViewById(R.id.change_count);
		textView.setText(LanguageUtil.getText(SwitchAccountActivity.this,"add_account",getString(R.string.add_account)));
		// Adding an account works by logging the current user out completely; the user then signs
		// in on ServerActivity.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}


		});

		// History is loaded only after the views exist, because its callback binds the adapter to
		// list_view.
		this.loadData();

	}

	/**
	 * 切换账号，直接注销当前用户，然后去登录页
	 */
	private void logout() {
		// Network and file work runs in the Callable. The success callback ignores the Boolean
		// result, so both an accepted and a rejected logout end on ServerActivity.
		EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				// Chat connections and the login thread are stopped before the logout request is
				// sent.
				RongIM.getInstance().disconnectionXmpp();
				MessageService.getInstance().destoryLoginThread();
				try {
					//清空讨论组成员同步缓存
					RongContext.getInstance().getCacheSyncDiscussionMember().clear();
				} catch (Exception e) {
					e.printStackTrace();
				}


				// server here is the inherited field for the current session, since this method
				// has no parameter of that name.
				String url = server+"/api/passport/logout";
				JSONObject result = OkHttpHelper.getInstance(SwitchAccountActivity.this).getAndGetJson(url,8,8);
				String errcode = ActivityUtil.getDataFromJson(result, "errcode");
				// Only errcode "0" counts as a successful logout; any other value, or none, takes
				// the failure path.
				if("0".equals(errcode)){
					// The per-user database is closed only on success, while the message files and
					// pull_conversations_stamp are reset on both paths.
					EM_DBHelper.getEMDBHelper().closeDB();
					try {
						//注销成功，清空消息的时间戳和消息记录
						FileUtils.cleanCurrentEnvironmentMessgaeDBFiles();
						ObjectToFile.writeObject(SwitchAccountActivity.this,"","pull_conversations_stamp",null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				errmsg = ActivityUtil.getDataFromJson(result, "errmsg");
				try {
					//注销失败也清空消息的时间戳和消息记录
					FileUtils.cleanCurrentEnvironmentMessgaeDBFiles();
					ObjectToFile.writeObject(SwitchAccountActivity.this,"","pull_conversations_stamp",null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		}, new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean pCallbackValue) {
				// The previous user's watermark data is dropped by installing a fresh Watermark
				// object.
				if (null != WeaverApplication.config) {
					WeaverApplication.config.watermarkData = new Watermark();
				}
				try {
					LogUtils.writeLog2File("logout/switchaccoutactivity", Log.getStackTraceString(new Throwable()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// commit() writes synchronously, so isLogOut and the emptied msg_token are stored
				// before the app's activities are closed.
				WeaverApplication.mPref.edit()
						.putBoolean("isLogOut",true)
						.putString("msg_token","")
						.commit();
				try {
					RongIM.getInstance().logoutRtmClient();
				} catch (Exception e) {
					e.printStackTrace();
				}
				OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
				// ServerActivity is started before AppClose.closeAll is called; every exit path in
				// this class keeps that order.
				Intent in = new Intent(SwitchAccountActivity.this, ServerActivity.class);
				startActivity(in);
				AppClose.getInstance().closeAll();

			}

		}, new Callback<Exception>() {

			// If the Callable throws, the user is still sent to ServerActivity. This path skips
			// the watermark reset, the isLogOut flag and the RTM logout done on the success path.
			@Override
			public void onCallback(Exception pCallbackValue) {
				OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
				Intent in = new Intent(SwitchAccountActivity.this, ServerActivity.class);
				startActivity(in);
				AppClose.getInstance().closeAll();
			}

		}, false, true);
	}

	/**
	 * 读取登录历史
	 */
	private void loadData() {
		// The query and decryption run in the Callable, and the callback then binds the rows. The
		// Exception callback is empty, so on failure the loading view stays visible and the list
		// stays empty.
		EMobileTask.doAsync(this, null, null,
				// 获取登录历史
				new Callable<ArrayList<Map<String, String>>>() {

					@Override
					public ArrayList<Map<String, String>> call() throws Exception {
						//加密历史密码
						CommonSqlHelper.getHelper().encryOldPassword(SwitchAccountActivity.this);
						// Rows are ordered by recoderId, highest first. Each row is a map from
						// column name to value and is edited in place below.
						ArrayList<Map<String, String>> historys = CommonSqlHelper.getHelper().queryBySql(
								SwitchAccountActivity.this, "select * from AcountHistory order by recoderId desc ");
						if (historys != null&&!historys.isEmpty()) {
							for (Map<String, String> data: historys) {
								String user1 = data.get("kogh");
								String address1 = data.get("dpue");
								String password1 = data.get("ojgated");
								// Non-empty values in the "ojgated" column are decrypted in place,
								// so the click handler and changeAccount receive the plain value.
								// Empty ones stay empty and later route to
								// logoutAndGoToNativeOrSsoLogin.
								if (StringUtil.isNotEmpty(password1)) {
									String decryptPassword = ConcealManager
											.getInstance(SwitchAccountActivity.this)
											.decrypt(password1,ConcealManager.getsdacssd());
									data.put("ojgated", decryptPassword);
								}
								try {
									if ("isSsoAccount".equals(data.get("extra1"))
											&&WeaverApplication.config.contacts.userName.equals(user1)
											&&WeaverApplication.config.contacts.server.contains
											(address1+"/emp")) {
										//登录过的单点账号
										data.put("isSelected","1");
									}else if(
											StringUtil.isNotEmpty(WeaverApplication.config.contacts.server)
											&&StringUtil.isNotEmpty
											(WeaverApplication.config.contacts.loginId)
											&&WeaverApplication.config.contacts.loginId.equals(user1)
											&& WeaverApplication.config.contacts.server.contains
											(address1+"/emp")) {
										data.put("isSelected","1");
									}
								} catch (Exception e) {}
							}
						}
						return historys;
					}
				},
				// 展示历史帐号
				new Callback<ArrayList<Map<String, String>>>() {
					@Override
					public void onCallback(final ArrayList<Map<String, String>> pCallbackValue) {
						// The adapter keeps the same list object the Callable returned, so the
						// item-click handler and the long-click delete below index one shared
						// list.
						findViewById(R.id.loading_layout).setVisibility(View.GONE);
						selectAdapter = new SelectAdapter(pCallbackValue);
						list_view.setAdapter(selectAdapter);

						list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
								// Positions past the end of the history list are ignored.
								if (position > pCallbackValue.size() - 1) {
									return;
								}
								final Map<String, String> map = pCallbackValue.get(position);
								// The current account is never switched to itself; a toast is
								// shown instead.
								if ("1".equals(map.get("isSelected"))) {
									ActivityUtil.DisplayToast(SwitchAccountActivity.this,
											LanguageUtil.getText(SwitchAccountActivity.this, "aleady_this_count"));
								}else {
									final AlertDialog	dialog = new AlertDialog(SwitchAccountActivity.this).builder();
									dialog.setTitle(
											LanguageUtil.getText(
													SwitchAccountActivity.this, "sure_switch")
									);
									//添加"取消"按钮
									dialog.setNegativeButton(
											LanguageUtil.getText(SwitchAccountActivity.this, "cancel"),
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {}
											});
									dialog.setPositiveButton(LanguageUtil
											.getText(SwitchAccountActivity.this, "sure"), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											//调用切换
											String server = map.get("dpue");
											if (!server.endsWith("emp")) {
												server = server + "/emp";
											}
											final String name = map.get("kogh");
											final String password = map.get("ojgated");
											if (StringUtil.isEmpty(password)) {
												// 密码为空直接走原生登录页面
												logoutAndGoToNativeOrSsoLogin(server, name);
											} else {
												// With a stored password, the whole switch runs in
												// the background through changeAccount.
												changeAccount(server, name, password);
											}

											//更新默认监听
											try {
												// initDefaultListener is called right after the
												// switch is started, without waiting for its
												// outcome. Failures are only printed.
												WeaverApplication.application.initDefaultListener();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									dialog.show();
								}
							}
						});

					}

				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception pCallbackValue) {
					}

				});

		// This listener is set at once, but it reads selectAdapter, which exists only after the
		// history callback; until then the list has no rows to press. Returning true consumes the
		// press so no item click follows it.
		list_view.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final Map<String, String> data = selectAdapter.historys.get(position);
				// Only rows other than the current account offer the delete sheet.
				if (!"1".equals(data.get("isSelected"))) {
					IosDialog iosDialog = new IosDialog(SwitchAccountActivity.this);
					List<SheetItem> sheetItems =  new ArrayList<SheetItem>();
					sheetItems.add(new SheetItem(SwitchAccountActivity.this.getString(R.string.delete), "#f06985", 1));
					iosDialog.setSheetItems(sheetItems
							, new OnSheetMyItemClickListner() {

								@Override
								public void onClickItem(int index) {
									EMobileTask.doAsync(SwitchAccountActivity.this, null,null, new Callable<Boolean>() {

										@Override
										public Boolean call() {
											// The row is removed from AcountHistory by its
											// recoderId in the Callable, and from the in-memory
											// list only after that returns.
											String recoderId = data.get("recoderId");
											CommonSqlHelper.getHelper().delete("AcountHistory","recoderId='"+recoderId+"' ");
											return true;
										}
									}, new Callback<Boolean>() {

										@Override
										public void onCallback(Boolean pCallbackValue) {
											if (selectAdapter != null) {
												// The size check guards against a list that has
												// shrunk since the press. Removing by position keeps
												// the adapter and the item-click handler in step
												// because they share one list.
												if (selectAdapter.historys != null && selectAdapter.historys.size() > position) {
													selectAdapter.historys.remove(position);
												}
												selectAdapter.notifyDataSetChanged();
											}
										}

									}, new Callback<Exception>() {

										@Override
										public void onCallback(Exception pCallbackValue) {
											// A failed delete leaves the list unchanged and shows
											// the exception as a toast.
											ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this, pCallbackValue);
										}

									});
								}
							});
					iosDialog.show();
				}
				return true;
			}
		});

	}

	/**
	 * Signs out without a new login and opens ServerActivity with the chosen server and name, an
	 * empty password, and isFromSwitchAccount and shouldAutoLogin set. It is used for history rows
	 * that hold no password.
	 */
	public void logoutAndGoToNativeOrSsoLogin(final String server, final String name) {

		try {
			// The RTM client is logged out on the calling thread before the async work starts; a
			// failure here is printed and does not stop the sign-out.
			RongIM.getInstance().logoutRtmClient();
		} catch (Exception e) {
			e.printStackTrace();
		}
		EMobileTask.doAsync(this, null, LanguageUtil.getText(SwitchAccountActivity.this,"loggouting"), new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				//清空主题版本缓存
				ObjectToFile.writeObject(SwitchAccountActivity.this,"","theme_version","");
				try {
					LogUtils.writeLog2File("logout/logoutAndGoToNativeOrSsoLogin", Log.getStackTraceString(new Throwable()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// apply() writes isLogOut asynchronously here; both callbacks write it again with
				// commit().
				WeaverApplication.mPref.edit()
						.putBoolean("isLogOut",true)
						.apply();
				RongIM.getInstance().disconnectionXmpp();
				MessageService.getInstance().destoryLoginThread();
				try {
					//清空讨论组成员同步缓存
					RongContext.getInstance().getCacheSyncDiscussionMember().clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unlike logout(), the address comes from WeaverApplication.application and the
				// response is not checked. Any error is printed and the sign-out continues.
				String url = WeaverApplication.application.getServerAddress()+"/api/passport/logout";
				try {
					OkHttpHelper.getInstance(SwitchAccountActivity.this).getAndGetJson(url);
					// The watermark is reset here only when the logout request returns without
					// throwing.
					if (null != WeaverApplication.config) {
						WeaverApplication.config.watermarkData = new Watermark();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				// The per-user database is closed even when the logout request failed.
				EM_DBHelper.getEMDBHelper().closeDB();
				return true;
			}

		}, new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean pCallbackValue) {
				// Both callbacks send the same ServerActivity extras. Only this one stops the
				// attendance force reminder, and only the error callback resets the watermark.
				WeaverApplication.mPref.edit()
						.putBoolean("isLogOut",true).commit();
				try {
					// The notification cache is cleared; failures are printed and ignored.
					RongContext.getInstance().mNotificationCache.map.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ForceRemindUtil.stopAttendanceForceRemind(SwitchAccountActivity.this);
				OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
				Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
				intent.putExtra("server", server);
				intent.putExtra("name", name);
				intent.putExtra("password", "");
				intent.putExtra("isFromSwitchAccount", true);
				intent.putExtra("shouldAutoLogin", true);
				startActivity(intent);
				AppClose.getInstance().closeAll();

			}

		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception pCallbackValue) {
				WeaverApplication.mPref.edit()
						.putBoolean("isLogOut",true).commit();
				if (null != WeaverApplication.config) {
					WeaverApplication.config.watermarkData = new Watermark();
				}
				try {
					RongContext.getInstance().mNotificationCache.map.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
				Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
				intent.putExtra("server", server);
				intent.putExtra("name", name);
				intent.putExtra("password", "");
				intent.putExtra("isFromSwitchAccount", true);
				intent.putExtra("shouldAutoLogin", true);
				startActivity(intent);
				AppClose.getInstance().closeAll();
			}

		}, false, true);

	}

	/**
	 * Performs the whole switch in one Callable and reports failure by returning an exception
	 * object rather than throwing it. It returns LogoutException when the current server rejects
	 * the logout, GetSetException when settings fail or captcha or face login is required,
	 * LoginException when the login fails, and null once everything is stored. Exceptions that are
	 * actually thrown reach the third callback.
	 */
	private void changeAccount(final String server, final String name, final String password) {
		EMobileTask.doAsync(this, null, LanguageUtil.getText(SwitchAccountActivity.this,"switching_account"), new Callable<Object>() {

			@Override
			public Object call() {
				// Each stage starts from a localized prefix. It appends the server's errmsg and
				// errcode as prefix + errmsg + ":" + errcode, or the no_wifi_or_server_error text
				// when the request throws.
				String errorNotice = LanguageUtil.getText(SwitchAccountActivity.this,"count_loginout_failed");
				try {
					LogUtils.writeLog2File("logout/changeAccount", Log.getStackTraceString(new Throwable()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The inherited server field, the session being left, is used here because the
					// parameter server names the account being entered.
					String url = SwitchAccountActivity.this.server+"/api/passport/logout";
					JSONObject result = OkHttpHelper.getInstance(SwitchAccountActivity.this).getAndGetJson(url,8,8);
					String errcode = ActivityUtil.getDataFromJson(result, "errcode");
					if (null != WeaverApplication.config) {
						WeaverApplication.config.watermarkData = new Watermark();
					}
					// Any errcode other than "0" stops the switch before chat, the database and
					// preferences are torn down.
					if (!"0".equals(errcode)) {
						errorNotice = errorNotice + ActivityUtil.getDataFromJson(result, "errmsg")+ ":" + errcode;
						return new LogoutException(errorNotice);
					}

				} catch (Exception e) {
					errorNotice = errorNotice+ LanguageUtil.getText(SwitchAccountActivity.this,"no_wifi_or_server_error");
					return new LogoutException(errorNotice);
				}
				// From here on the old session is gone. The flag tells the error callback to send
				// the user to ServerActivity if a later step throws.
				isLogoutSuccess = true;
				// setisOuting(true) is set before disconnecting, and both callbacks clear it.
				RongIM.getInstance().setisOuting(true);
				RongIM.getInstance().disconnectionXmpp();
				MessageService.getInstance().destoryLoginThread();
				//注销成功，关闭数据库
				EM_DBHelper.getEMDBHelper().closeDB();
				try {
					//清空讨论组成员同步缓存
					RongContext.getInstance().getCacheSyncDiscussionMember().clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				RongIM.resetChatIdAndPwd();
				WeaverApplication.mPref.edit()
						.putBoolean("isLogOut",true)
						.commit();
				try {
					RongIM.getInstance().logoutRtmClient();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ForceRemindUtil.stopAttendanceForceRemind(SwitchAccountActivity.this);

				// 获取服务器配置
				String error = LanguageUtil.getText(SwitchAccountActivity.this,"get_config_failed");
				JSONObject resultObj = null;
				try {
					// Settings are read from the new server. resultObj stays in scope because its
					// switches are copied into the config after login.
					String settingUrl = server+"/passport/getsetting?em_client_type=3";
					resultObj = OkHttpHelper.getInstance(SwitchAccountActivity.this).getAndGetJson(settingUrl);

					String errcode = ActivityUtil.getDataFromJson(resultObj, "errcode");
					if (!"0".equals(errcode)) {
						error = error + ActivityUtil.getDataFromJson(resultObj, "errmsg")+ ":" + errcode;
						return new GetSetException(error);
					}
					// A server that requires a login captcha cannot be logged into silently. The
					// returned GetSetException carries the safe-verify flag, not shouldToLogin, so
					// the callback shows a toast, clears the token and opens ServerActivity.
					boolean enable_login_captcha = "1".equals(ActivityUtil.getDataFromJson(
							resultObj,
							"enable_login_captcha"));
					//保存setting数据到变量中
					try {
						// The full settings response is also parsed into SettingInfo; a parse
						// failure is printed and leaves the previous settingInfo in place.
						WeaverApplication.settingInfo = new Gson().fromJson(resultObj.toString(), SettingInfo.class);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (enable_login_captcha) {
						GetSetException mException = new GetSetException(LanguageUtil.getText(SwitchAccountActivity.this,"to_login_activity"));
						mException.setServerOpenSafeVertify(true);
						return mException;
					}

				} catch (Exception e) {
					error = error + LanguageUtil.getText(SwitchAccountActivity.this,"no_wifi_or_server_error");
					return new GetSetException(error);
				}

				// 登录
				error = LanguageUtil.getText(SwitchAccountActivity.this,"login_failure") + ":";
				try {
					// Login sends the history name and decrypted password plus two empty
					// arguments, and the response is kept in the loginJson field.
					loginJson = WeaverUtil.Login(
							SwitchAccountActivity.this,
							server + "/passport/login",
							name, password, "",
							"");
					String errcode = ActivityUtil.getDataFromJson(loginJson, "errcode");
					if (!"0".equals(errcode)) {
						error = error + ActivityUtil.getDataFromJson(loginJson, "errmsg")+ ":" + errcode;
						return new LoginException(error);
					}
					// face_login "1" means this account must go through the login screen, and
					// shouldToLogin sends the callback to its first GetSetException branch.
					if ("1".equals(ActivityUtil.getDataFromJson(loginJson, "face_login"))){
						GetSetException mException = new GetSetException(LanguageUtil.getText(SwitchAccountActivity.this,"to_login_activity"));
						mException.shouldToLogin = true;
						return mException;
					}

				} catch (Exception e) {
					error = error + LanguageUtil.getText(SwitchAccountActivity.this,"no_wifi_or_server_error");
					return new LoginException(error);
				}

				// 存储帐号信息
				WeaverApplication.application.setServerAddress(server);
				WeaverApplication.application.setCurrentUserName(name);
				WeaverApplication.application.setBaseUserId(ActivityUtil.getDataFromJson(
						loginJson, "base_user_id"));
				try {
					// The saved config file replaces the in-memory config, or a new Config is
					// created when there is none. If reading throws, the current config is kept.
					WeaverApplication.config = (Config) ObjectToFile.readObject(
							SwitchAccountActivity.this, "config", null);
					if (WeaverApplication.config == null) {
						WeaverApplication.config = new Config();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each flag is true only when the settings response holds "1" for it; any other
				// value, or a missing key, gives false.
				WeaverApplication.config.enable_register = "1".equals(
						ActivityUtil.getDataFromJson(resultObj, "enable_register"));

				WeaverApplication.config.enable_retrieve = "1".equals(
						ActivityUtil.getDataFromJson(resultObj, "enable_retrieve"));

				WeaverApplication.config.custom_retrieve_page = ActivityUtil.getDataFromJson(
						resultObj, "custom_retrieve_page");

				WeaverApplication.config.enable_login_captcha = "1".equals(
						ActivityUtil.getDataFromJson(resultObj, "enable_login_captcha"));

				WeaverApplication.config.enable_register_captcha = "1".equals(
						ActivityUtil.getDataFromJson(resultObj, "enable_register_captcha"));

				WeaverApplication.config.enable_sms_captcha = "1".equals(
						ActivityUtil.getDataFromJson(resultObj, "enable_sms_captcha"));

				WeaverApplication.config.enable_update_baseinfo = "1".equals(
						ActivityUtil.getDataFromJson(resultObj, "enable_update_baseinfo"));

				WeaverApplication.config.enable_update_password = "1".equals(
						ActivityUtil.getDataFromJson(resultObj, "enable_update_password"));

				// The new access token is installed on the shared HTTP client and also kept as
				// config.msg_token.
				String access_token = ActivityUtil.getDataFromJson(loginJson, "access_token");
				OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(access_token);
				Contacts contacts = new Contacts();
				contacts.operationLogId = ActivityUtil.getDataFromJson(loginJson,
						"operationLogId");
				contacts.gender = ActivityUtil.getDataFromJson(loginJson, "gender");
				contacts.nickName = ActivityUtil.getDataFromJson(loginJson, "base_nick_name");
				contacts.mobile = ActivityUtil.getDataFromJson(loginJson, "mobile");
				contacts.avatar = ActivityUtil.getDataFromJson(loginJson, "avatar");
				contacts.userName = ActivityUtil.getDataFromJson(loginJson, "base_user_name");
				contacts.userId = ActivityUtil.getDataFromJson(loginJson, "base_user_id");
				contacts.email = null;
				contacts.birthday = ActivityUtil.getDataFromJson(loginJson, "birthday");
				contacts.enable_redpacket = ActivityUtil.getDataFromJson(loginJson,"enable_redpacket");
				contacts.work_status_icon = ActivityUtil.getDataFromJson(loginJson,"work_cond_icon");
				contacts.work_status_text = ActivityUtil.getDataFromJson(loginJson,"work_cond_txt");
				contacts.work_status_edit = ActivityUtil.getDataFromJson(loginJson,"work_status_edit");

				//记录登录账号，密码加密后存储
				contacts.loginId = name;
				// The plain password is encrypted again before it goes into the config that is
				// written to disk.
				contacts.password =
						ConcealManager.getInstance(SwitchAccountActivity.this).encrypt(
								password,
								ConcealManager.getsdacssd());
				contacts.psStatue = 1;
				contacts.server = server;
				WeaverApplication.config.contacts = contacts;
				WeaverApplication.config.msg_token = access_token;
				// User id and name are set a second time from contacts, so base_user_name from the
				// login response replaces the name set earlier from the history row.
				WeaverApplication.application.setBaseUserId(contacts.userId);
				WeaverApplication.application.setCurrentUserName(contacts.userName);
				RongContext.getInstance().setEnableRedpacket(contacts.enable_redpacket);
				// The config is persisted only after contacts and msg_token are in place.
				ObjectToFile.writeObject(SwitchAccountActivity.this, WeaverApplication.config, "config", null);

				String serverString11 = server + "/api/theme/client/get?client_type=3";
				WeaverUtil.cacheServerConfigData(SwitchAccountActivity.this,server, serverString11);
				// 获取RongIM令牌
				RongIM.getSwToken(server,false,SwitchAccountActivity.this);

				String dbName = (server+contacts.userId).replace(".", "").replace("/","").replace(":","").replace("https","").replace("http","");
				//检查当前用户的数据库
				EM_DataBase.checkSHUDB(SwitchAccountActivity.this, dbName);

				//保存登录历史
				String serverKey = server;
				if (serverKey.endsWith("/emp")) {
					try {
						serverKey = serverKey.substring(0, serverKey.lastIndexOf("/emp"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The plain password is handed to insertAccountHistory.
				CommonSqlHelper.getHelper().insertAccountHistory(SwitchAccountActivity.this, serverKey, name, password);
				// null is the success signal that the result callback checks first.
				return null;
			}

		}, new Callback<Object>() {

			@Override
			public void onCallback(Object result) {
				// WebView cache, cookies and the outing flag are reset for every returned outcome
				// before it is dispatched.
				WebViewUtil.getInstance().clearWebViewCache(SwitchAccountActivity.this);
				WebViewUtil.getInstance().clearWebViewCookie(SwitchAccountActivity.this);
				RongIM.getInstance().setisOuting(false);
				// On success isLogOut is set back to false, and MainActivity opens for the new
				// server with FLAG_ACTIVITY_CLEAR_TOP.
				if (result == null) {
					//保存设置并且去下载
					PictureUrlUtil.saveSettingAndDownPic(SwitchAccountActivity.this);
					WeaverApplication.mPref.edit()
							.putBoolean("isLogOut",false).commit();
					Intent intent = new Intent(SwitchAccountActivity.this, MainActivity.class);
					intent.putExtra("server", server);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					AppClose.getInstance().closeAll();
				} else if (result instanceof LogoutException) {
					LogoutException logoutException = (LogoutException) result;
					ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this, logoutException);
				}  else if (result instanceof GetSetException) {
					GetSetException getSetException = (GetSetException) result;
					//需要回到登录页
					if (getSetException.shouldToLogin) {
						ActivityUtil.DisplayToast(SwitchAccountActivity.this,getSetException.getMessage());
						TopMenuManager.getManager().setColor("0x000000", -1, "0xFFFFFF");
						Intent in = new Intent(SwitchAccountActivity.this,
								ServerActivity.class);
						in.putExtra("server", server);
						in.putExtra("name", name);
						in.putExtra("password", password);
						in.putExtra("isFromSwitchAccount", true);

						startActivity(in);
						AppClose.getInstance().closeAll();
						return;
					}
					ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this,
							getSetException);
					// Other GetSetException cases, such as a settings failure or a required
					// captcha, clear the token and reopen ServerActivity with the chosen server,
					// name and password.
					OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
					Intent in = new Intent(SwitchAccountActivity.this,
							ServerActivity.class);
					in.putExtra("server", server);
					in.putExtra("name", name);
					in.putExtra("password", password);
					in.putExtra("isFromSwitchAccount", true);

					startActivity(in);
					AppClose.getInstance().closeAll();
				} else if (result instanceof LoginException) {
					LoginException loginException = (LoginException) result;
					ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this,
							loginException);
					OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
					// A non-empty errurl in the login response hands control to
					// SsoLoginUtil.toBindDevice instead of ServerActivity, and closeAll runs in
					// both cases.
					if (loginJson != null && loginJson.length() > 0 && loginJson.has("errurl") && !TextUtils.isEmpty(ActivityUtil.getDataFromJson(loginJson, "errurl"))) {
						SsoLoginUtil.toBindDevice(loginJson);
					}else{
						Intent in = new Intent(SwitchAccountActivity.this,
								ServerActivity.class);
						in.putExtra("server", server);
						in.putExtra("name", name);
						in.putExtra("password", password);
						in.putExtra("isFromSwitchAccount", true);

						startActivity(in);
					}

					AppClose.getInstance().closeAll();

				}
			}

		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception pCallbackValue) {
				RongIM.getInstance().setisOuting(false);
				// Only a throw after the old session ended forces navigation; an earlier throw
				// just shows the exception.
				if (isLogoutSuccess) {
					ActivityUtil.DisplayToast(SwitchAccountActivity.this,
							LanguageUtil.getText(SwitchAccountActivity.this, "new_failed"));
					OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
					Intent in = new Intent(SwitchAccountActivity.this,
							ServerActivity.class);
					in.putExtra("server", server);
					in.putExtra("name", name);
					in.putExtra("password", password);
					in.putExtra("isFromSwitchAccount", true);

					startActivity(in);
					AppClose.getInstance().closeAll();
					return;
				}
				ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this,
						pCallbackValue);
			}

		}, false, true);
	}

	/**
	 * Binds history rows to list items. It keeps the caller's list rather than a copy, so removals
	 * made by the activity appear after notifyDataSetChanged. A null list becomes an empty one.
	 */
	class SelectAdapter extends BaseAdapter {
		ArrayList<Map<String, String>> historys;

		public SelectAdapter(ArrayList<Map<String, String>> historys) {
			this.historys = historys;
			if (historys == null) {
				this.historys = new ArrayList<Map<String, String>>();
			}
		}

		@Override
		public int getCount() {
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			// The activity's listeners read rows from historys directly, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused through a Holder stored as the view tag, so findViewById runs
			// only when a new row is inflated.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(SwitchAccountActivity.this, R.layout.switch_list_item, null);
				holder.switch_list_item_user = (TextView) convertView.findViewById(R.id.switch_list_item_user);
				holder.switch_list_item_server = (TextView) convertView.findViewById(R.id.switch_list_item_server);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.last_logined = (TextView) convertView.findViewById(R.id.last_logined);
				holder.server_add = (TextView) convertView.findViewById(R.id.server_add);
				holder.all_line = convertView.findViewById(R.id.all_line);
				holder.line = convertView.findViewById(R.id.line);
				holder.selected = convertView.findViewById(R.id.selected);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Both labels are localized and cleaned on every bind, and each ends with a single
			// full-width colon.
			String userStr = LanguageUtil.getText(SwitchAccountActivity.this, "login_user");
			String server = LanguageUtil.getText(SwitchAccountActivity.this, "serverAdd");
			if (server != null) {
				// Removes "&#160;" runs, full- and half-width colons, and non-breaking and plain
				// spaces, then appends one full-width colon. For example, "Server : " becomes
				// "Server：".
				server = server.replace("&#160;&#160;&#160;&#160;", "").replace("\u00a0& # 160;& # 160;& # 160;","");
				server = server.replace("：", "");
				server = server.replace(":", "");
				server = server.replace("\u00a0", "");
				server = server.replace(" ", "");
				server = server + "：";
			}

			// The user label gets the same cleanup, except that non-breaking spaces are not
			// removed.
			if (userStr != null) {
				userStr = userStr.replace("&#160;&#160;&#160;&#160;", "").replace("\u00a0& # 160;& # 160;& # 160;","");
				userStr = userStr.replace("：", "");
				userStr = userStr.replace(":", "");
				userStr = userStr.replace(" :", "");
				userStr = userStr.replace(" ", "");
				userStr = userStr + "：";
			}
			holder.switch_list_item_user.setText(userStr);
			holder.switch_list_item_server.setText(server);

			Map<String, String> data = historys.get(position);
			String user = data.get("kogh");
			String address = data.get("dpue");
			String last_logined = data.get("time");
			holder.user_name.setText(user);
			holder.server_add.setText(address);
			// An empty time shows as blank. Otherwise it is read as epoch milliseconds and shown
			// as yyyy-MM-dd HH:mm:ss in the device's time zone.
			if (StringUtil.isEmpty(last_logined)) {
				holder.last_logined.setText("");
			} else {
				try {
					// NumberUtils.toLong returns 0 for text that is not a number, so such text
					// shows as the 1970 epoch instead of reaching the catch.
					long time = NumberUtils.toLong(last_logined);

					last_logined = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date(time));
					holder.last_logined.setText(last_logined);
				} catch (Exception e1) {
					holder.last_logined.setText("");
				}

			}
			// The last row shows the full-width divider and hides the short one; every other row
			// does the reverse.
			if (position == historys.size() - 1) {
				holder.all_line.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
			} else {
				holder.all_line.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
			}
			// The marker shows only on the row that loadData flagged as the current account.
			if ("1".equals(data.get("isSelected"))) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches one row's views so that reused rows skip the lookups.
		 */
		class Holder {

			TextView switch_list_item_user;

			TextView switch_list_item_server;

			TextView user_name;

			TextView last_logined;

			TextView server_add;

			View all_line;

			View line;

			View selected;

		}
	}
}
