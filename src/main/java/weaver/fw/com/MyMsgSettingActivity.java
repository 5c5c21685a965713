/*
 * Shows the signed-in user's profile (avatar, name, gender, nickname, email, birthday and a
 * QR-code link) and lets the user edit it. Most values come from
 * WeaverApplication.config.contacts, but the email is fetched from the server when the screen is
 * created. Each edit dialog writes its new value into the matching TextView and then calls
 * modifyMeg. modifyMeg reads every TextView plus sexValue and media_id, posts them to the update
 * API, and on success copies them back into config and saves config to a file. A new avatar is
 * picked and cropped with PictureSelector, uploaded in onActivityResult, and the upload then
 * chains into modifyMeg.
 */
package weaver.fw.com;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.listener.InputListener;
import com.zalmevel.platform.listener.SelectedListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

//设置
public class MyMsgSettingActivity extends BaseActivity implements OnClickListener
{
	private TextView tv_title;
	private TextView nick_name;
	private ImageView ivHeader;
	private RoundText head_text;
	private TextView user_name;
	private TextView sex_name;
	/**
	 * Gender code sent to the server: "1" man, "2" woman, "-1" not set. It is set in onCreate and
	 * changed by the gender dialog.
	 */
	private String sexValue = "1";
	private TextView email_name, birthday_name;
	private RelativeLayout email_layout;
	private String errmsg;
	/**
	 * Holds the id of an avatar uploaded on this screen. It is assigned only by a successful
	 * upload and stays null until then; the local variables of the same name in onCreate and
	 * onClick shadow it.
	 */
	private String media_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_msg_setting);
		findViewById(R.id.head_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ivHeader = (ImageView) findViewById(R.id.ivHeader);
		head_text = (RoundText) findViewById(R.id.head_text);
		ivHeader.setOnClickListener(this);
		head_text.setOnClickListener(this);
		findViewById(R.id.user_head).setOnClickListener(this);

		try {
			// The avatar is stored as a JSON string. A null or malformed value throws, and the
			// catch below leaves the default header views unchanged.
			String avatarJson= WeaverApplication.config.contacts.avatar;
			JSONObject avatar = new JSONObject(avatarJson);
			String media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
			if (StringUtil.isNotEmpty(media_id)) {
				head_text.setVisibility(View.GONE);
				ivHeader.setVisibility(View.VISIBLE);
				String url = server + "/api/media/get?media_id=" + media_id;
				GlideUtil.getInstance().loadCicle(this, ivHeader, url, R.drawable.rc_default_portrait, new RequestListener() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
						// Once the remote image fails to load, taps on the avatar no longer open
						// the full-size viewer (see onClick).
						MyMsgSettingActivity.this.enableHeadIconClick = false;
						return false;
					}

					@Override
					public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
						return false;
					}
				});

			} else {
				// With no uploaded media, the avatar is drawn as a text badge from the stored
				// display name and colour.
				String show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
				String show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
				head_text.setText(show_name);
				head_text.setBackgroundColor(show_color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		user_name = (TextView) findViewById(R.id.user_name);
		findViewById(R.id.name_layout).setOnClickListener(this);
		try
		{
			user_name.setText(WeaverApplication.config.contacts.userName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		findViewById(R.id.sex_layout).setOnClickListener(this);
		sex_name = (TextView) findViewById(R.id.sex_name);
		String sex = WeaverApplication.config.contacts.gender;
		try
		{
			// A null or unknown gender falls into the last branch and is treated as "1" (man).
			// Only "-1" shows the not-set label.
			if ("-1".equals(sex))
			{
				sexValue = "-1";
				sex_name.setText(LanguageUtil.getText(this, "not_setting"));
			} else if ("2".equals(sex))
			{
				sexValue = "2";
				sex_name.setText(LanguageUtil.getText(this,"sex_woman"));
			} else
			{
				sexValue = "1";
				sex_name.setText(LanguageUtil.getText(this,"sex_man"));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		email_layout = (RelativeLayout) findViewById(R.id.email_layout);
		email_layout.setOnClickListener(this);
		email_name = (TextView) findViewById(R.id.email_name);
		// The email row's visibility is decided later, by the server reply handled in
		// getUserEmailDataFromServer.
		getUserEmailDataFromServer(this, WeaverApplication.config.contacts.userId);
		RelativeLayout birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
		birthday_layout.setOnClickListener(this);
		birthday_name = (TextView) findViewById(R.id.birthday_name);
		try
		{
			// The row is hidden when there is no birthday, so the birthday date picker can only be
			// reached when one is already stored.
			if (TextUtils.isEmpty(WeaverApplication.config.contacts.birthday)) {
				birthday_layout.setVisibility(View.GONE);
			} else {
				birthday_layout.setVisibility(View.VISIBLE);
				birthday_name.setText(WeaverApplication.config.contacts.birthday);
			}
		} catch (Exception e)
		{
			birthday_layout.setVisibility(View.GONE);
			e.printStackTrace();
		}
		RelativeLayout nick_layout = (RelativeLayout) findViewById(R.id.nickName_layout);
		nick_layout.setOnClickListener(this);
		nick_name = (TextView) findViewById(R.id.nick_name);
		try
		{
			// The nickname row, and its edit dialog, is likewise available only when a nickname is
			// already stored.
			if (TextUtils.isEmpty(WeaverApplication.config.contacts.nickName))
			{
				nick_layout.setVisibility(View.GONE);
			} else
			{
				nick_layout.setVisibility(View.VISIBLE);
				nick_name.setText(WeaverApplication.config.contacts.nickName);
			}
		} catch (Exception e)
		{
			nick_name.setText("");
			nick_layout.setVisibility(View.GONE);
			e.printStackTrace();
		}
		
		findViewById(R.id.rel_qr_code).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMsgSettingActivity.this, MyQrCodeActivity.class);
				intent.putExtra("server", server);
				startActivity(intent);
			}
		});
		//=================================================多语言处理==================================================================
		initMultiLanguage();
		//=================================================多语言处理==================================================================
	}
	//=================================================多语言处理==================================================================
	private void initMultiLanguage() {
		String title =LanguageUtil.getText(this,"my_information");
		tv_title.setText(title);
		//用户头像
		TextView tev_user_head = (TextView) findViewById(R.id.tev_user_head);
		tev_user_head.setText(LanguageUtil.getText(this,"user_head"));
		//姓名
		TextView tev_user = (TextView) findViewById(R.id.tev_user);
		tev_user.setText(LanguageUtil.getText(this,"user_name"));
		//性别
		TextView tev_sex = (TextView) findViewById(R.id.tev_sex);
		tev_sex.setText(LanguageUtil.getText(this,"sex"));
		//昵称
		TextView tev_nick = (TextView) findViewById(R.id.tev_nick);
		tev_nick.setText(LanguageUtil.getText(this,"nick"));
		//邮箱
		TextView tev_email = (TextView) findViewById(R.id.tev_email);
		tev_email.setText(LanguageUtil.getText(this,"myemail"));
		//生日
		TextView tev_birthday = (TextView) findViewById(R.id.tev_birthday);
		tev_birthday.setText(LanguageUtil.getText(this,"birthday"));
		//我的二维码
		TextView tev_qr_code_hint = (TextView) findViewById(R.id.tev_qr_code_hint);
		tev_qr_code_hint.setText(LanguageUtil.getText(this,"qr_code_hint"));
	}

	//=================================================多语言处理==================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only a successful pick from the gallery request is handled here. Every other result,
		// or a failure while starting the upload, falls through to super.
		if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
			try {
				List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
				// Index 0 is the only item because the picker is opened in SINGLE mode. The cut
				// path exists because cropping is enabled.
				final String path = localMedias.get(0).getCutPath();
				// The upload runs off the UI thread. The call returns true only when the reply has
				// errcode "0".
				EMobileTask.doAsync(this, null, "图片上传中", new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						String url = server + "/api/media/upload?type=image";
						OkHttpHelper okHttpHelper=OkHttpHelper.getInstance(MyMsgSettingActivity.this);
						JSONObject jsonObject=okHttpHelper.uploadImage(url, new File(path),null,new HashMap<String, String>());
						String resultCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
						if ("0".equals(resultCode)) {
							// Writes the field, not a local variable, so the success callback and
							// the later modifyMeg call can read the new id.
							media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
							PictureFileUtils.deleteCacheDirFile(MyMsgSettingActivity.this, PictureMimeType.ofImage());
							return true;
						}
						return false;
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean aBoolean) {
						// false means a non-zero errcode; an exception goes to the third callback
						// instead.
						if (aBoolean) {
							MyMsgSettingActivity.this.head_text.setVisibility(View.GONE);
							MyMsgSettingActivity.this.ivHeader.setVisibility(View.VISIBLE);
							// The preview is loaded from the local cropped file, so the new avatar
							// appears without another request to the server.
							GlideUtil.getInstance().loadFileRound(MyMsgSettingActivity.this, MyMsgSettingActivity.this.ivHeader, new File(path), -1);
							try {
								if (StringUtil.isNotEmpty(media_id)) {
									String avatarJson = WeaverApplication.config.contacts.avatar;
									JSONObject avatar = new JSONObject(avatarJson);
									avatar.put("media_id", media_id);
									String avatarReplace = avatar.toString();
									// Rebuilds the IM user entry with the new avatar URL and an
									// avatar JSON that carries the new media_id. This keeps chat
									// screens in step before config itself is updated.
									UserInfo userinfo = new UserInfo(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""), user_name.getText().toString(), Uri.parse(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id));
									userinfo.work_cond_txt = WeaverApplication.config.contacts.work_status_text;
									userinfo.work_cond_icon = WeaverApplication.config.contacts.work_status_icon;
									RongIM.getInstance().refreshUserInfoCache(userinfo, avatarReplace);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sends the new media_id together with all other fields, which
							// persists the avatar change on the server and in config.
							MyMsgSettingActivity.this.modifyMeg();
						} else {
							ActivityUtil.DisplayToast(MyMsgSettingActivity.this, "图片上传失败");
						}
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception e) {
						ExceptionWorkAndToast.ExceptionToast(MyMsgSettingActivity.this, e);
					}
				}, false, true);
				// Returning here skips super for a gallery result whose upload started. super runs
				// only if reading the result throws.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	//修改个人信息
	private void modifyMeg()
	{
		// The values are read on the UI thread before the background work starts, so the request
		// sends the text exactly as shown at the moment of the call.
		final String user_name_str = user_name.getText().toString();
		final String email_name_str = email_name.getText().toString();
		final String birthday_name_str = birthday_name.getText().toString();
		final String nick_name_str = nick_name.getText().toString();
		EMobileTask.doAsync(this, null, "修改中", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String url = server + "/api/baseuser/update";
				Map<String,Object> params=new HashMap<>();
				params.put("base_user_name",user_name_str);
				// This is null unless an avatar was uploaded on this screen.
				params.put("avatar",media_id);
				params.put("gender",sexValue);
				params.put("base_nick_name",nick_name_str);
				params.put("email",email_name_str);
				params.put("birthday",birthday_name_str);
				OkHttpHelper okHttpHelper=OkHttpHelper.getInstance(MyMsgSettingActivity.this);
				JSONObject resultObj=okHttpHelper.postJsonAndGetJson(url,params);
				String errCode = ActivityUtil.getDataFromJson(resultObj, "errcode");
				// A non-zero errcode becomes a ServerMessageException with the text
				// "errmsg:errcode", for example "name exists:1002". It reaches the error callback,
				// which shows a toast, and config is left unchanged.
				if (!"0".equals(errCode)) {
					String message = ActivityUtil.getDataFromJson(resultObj, "errmsg") + ":" + errCode;
					throw new ServerMessageException(message);
				}
				return true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean aBoolean) {
				try {
					String avatarJson = WeaverApplication.config.contacts.avatar;
					JSONObject avatar = new JSONObject(avatarJson);
					// putOpt stores nothing when media_id is null, so an edit to a text field
					// keeps the stored avatar id.
					avatar.putOpt("media_id", media_id);
					WeaverApplication.config.contacts.avatar = avatar.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				WeaverApplication.config.contacts.userName = user_name_str;
				WeaverApplication.config.contacts.gender = sexValue;
				WeaverApplication.config.contacts.nickName = nick_name_str;
				// The stored email is cleared rather than updated. This screen always reads the
				// email from the server instead.
				WeaverApplication.config.contacts.email = null;
				WeaverApplication.config.contacts.birthday = birthday_name_str;
				// Saves the whole config under the name "config", so the edited values outlast the
				// process.
				ObjectToFile.writeObject(MyMsgSettingActivity.this, WeaverApplication.config, "config", null);
				ActivityUtil.DisplayToast(MyMsgSettingActivity.this, "操作成功");
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				ExceptionWorkAndToast.ExceptionToast(MyMsgSettingActivity.this, e);
			}
		}, false, true);
	}

	//点击事件
	private boolean enableHeadIconClick = true;
	@Override
	public void onClick(View v)
	{
		try
		{
			// Viewing the avatar is checked before the enable_update_baseinfo gate, so it works
			// even when editing is turned off.
			if (v.getId() == R.id.ivHeader || v.getId() == R.id.head_text)
			{
				String avatarJson= WeaverApplication.config.contacts.avatar;
				JSONObject avatar = new JSONObject(avatarJson);
				String media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
				if (StringUtil.isNotEmpty(media_id)) {
					head_text.setVisibility(View.GONE);
					ivHeader.setVisibility(View.VISIBLE);
					// The view switch above still happens when viewing is blocked; only the viewer
					// launch is skipped.
					if(!enableHeadIconClick) return;
					String imageUrl = server + "/api/media/get?media_id=" + media_id;
					ShowSinglePictureActivity.startActivity(this,imageUrl);
				} else {
					String show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
					String show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
					ShowSinglePictureActivity.startActivity(this,show_name,show_color);
				}
			}
			// When profile editing is disabled in config, every edit branch below is skipped,
			// including the avatar picker.
			if(!WeaverApplication.config.enable_update_baseinfo) return;
			if (v.getId() == R.id.btn_rtc)
			{
				modifyMeg();
			}else if (v.getId() == R.id.nickName_layout)
			{
				String title = "修改昵称";
				// The nickname accepts any input, including an empty string. The name and email
				// dialogs reject empty input.
				ActivityUtil.createInputDialog(this,title,nick_name.getText().toString(), new InputListener()
				{
					@Override
					public void callBack(String result)
					{
						nick_name.setText(result);
						modifyMeg();
					}
				}).show();
			} else if (v.getId() == R.id.birthday_layout)
			{
				// The picker opens on today's date, not on the stored birthday.
				Calendar c = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// monthOfYear is zero-based, hence the +1. Neither month nor day is
						// zero-padded, so 5 March 1990 arrives as (1990, 2, 5) and is stored as
						// "1990-3-5".
						birthday_name.setText(year + "-" + ((monthOfYear + 1))
								+ "-" + dayOfMonth);
						modifyMeg();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dpd.show();

			} else if (v.getId() == R.id.email_layout)
			{
				String title = "修改邮箱";
				ActivityUtil.createInputDialog(this,title,email_name.getText().toString(), new InputListener()
				{
					@Override
					public void callBack(String result)
					{
						// Empty input shows a toast and leaves both the field and the server
						// unchanged.
						if (StringUtil.isEmpty(result))
						{
							ActivityUtil.DisplayToast(MyMsgSettingActivity.this, "邮箱不能为空");
							return;
						}
						email_name.setText(result);
						modifyMeg();
					}
				}).show();
			} else if (v.getId() == R.id.sex_layout)
			{
				// Any code other than "2", including "-1", pre-selects the male entry. The map key
				// "selected" marks the preselected entry with "1".
				boolean isMan=!"2".equals(sexValue);
				HashMap<String,String> man=new HashMap<>();
				man.put("selected",isMan?"1":"");
				man.put("value","1");
				man.put("name","男");

				HashMap<String,String> woman=new HashMap<>();
				woman.put("name","女");
				woman.put("selected",!isMan?"1":"");
				woman.put("value","2");
				List<HashMap<String,String>> maps=new ArrayList();
				maps.add(man);
				maps.add(woman);
				String title = "性别";
				ActivityUtil.createSelectDialog(this, title, maps, new SelectedListener()
				{
					@Override
					public void callBack(Map<String, String> selectMap)
					{
						// The chosen entry's "value" ("1" or "2") becomes the new gender code, so
						// this dialog can never set "-1".
						sexValue = selectMap.get("value");
						sex_name.setText(selectMap.get("name"));
						modifyMeg();
					}
				}).show();
				
				
			} else if (v.getId() == R.id.name_layout)
			{
				String title = "修改姓名";
				ActivityUtil.createInputDialog(this, title, user_name.getText().toString(), new InputListener()
				{
					@Override
					public void callBack(String result)
					{
						// An empty name is refused for the same reason as an empty email.
						if (StringUtil.isEmpty(result))
						{
							ActivityUtil.DisplayToast(MyMsgSettingActivity.this, "姓名不能为空");
							return;
						}
						user_name.setText(result);
						modifyMeg();
					}
				}).show();
			} else if (v.getId() == R.id.user_head)
			{
				//主题
				int primaryColor=0;
				try
				{
					primaryColor = TopMenuManager.getManager().getBackGroundColor();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				//status字体颜色
				int titleColor=0;
				try
				{
					titleColor = TopMenuManager.getManager().getTitleColor();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				//悬浮截屏，默认false显示
				boolean enableHideScreenFloat=false;
				// When config forbids screenshots, the picker is asked to block them as well.
				if(WeaverApplication.config!=null&&WeaverApplication.config.and_no_screenshot) enableHideScreenFloat=true;
				try
				{
					// The result comes back to onActivityResult with CHOOSE_REQUEST, where the
					// cropped file is uploaded.
					PictureSelector.create(this)
							.openGallery(PictureMimeType.ofImage())
							.selectionMode(PictureConfig.SINGLE)
							.setNoScreen(enableHideScreenFloat)
							.setStatusBarColorPrimaryDark(primaryColor)
							.setTitleTextColor(titleColor)
							.setFontSizeStyle(WeaverApplication.mPref.getInt("currentIndex",1))
							.enableCrop(true)// 是否裁剪
							.forResult(PictureConfig.CHOOSE_REQUEST);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the user's email asynchronously and sets the email row's visibility from the reply.
	 * The URL and HTTP client are built from the IM context's service URL, not from the activity's
	 * server field.
	 */
	public void getUserEmailDataFromServer(final Context context, final String userId)
	{

		EMobileTask.doAsync(context, null, LanguageUtil.getText(context,"loading"),
				new Callable<String>()
				{
					@Override
					public String call() throws Exception
					{
						String mUrl = RongContext.getInstance().getCurrentServiceUrl()
								+ "/api/baseuser/get?id=" + userId;
						OkHttpHelper okHttpHelper=OkHttpHelper.getInstance(RongContext.getInstance());
						JSONObject object = okHttpHelper.getAndGetJson(mUrl);
						String code = ActivityUtil.getDataFromJson(object, "errcode");
						// Stays null when errcode is not "0", and a null email hides the row in
						// the callback.
						String email = null;
						if ("0".equals(code))
						{
							email = ActivityUtil.getDataFromJson(object, "email");
						}
						return email;
					}
				},
				new Callback<String>()
				{
					@Override
					public void onCallback(String email)
					{
						try
						{
							// An empty or null email hides the row, so the email can be edited
							// only when the server returned one.
							if (TextUtils.isEmpty(email))
							{
								email_layout.setVisibility(View.GONE);
							} else
							{
								email_layout.setVisibility(View.VISIBLE);
								MyMsgSettingActivity.this.email_name.setText(email);
							}
						} catch (Exception e)
						{
							email_layout.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
				},
				new Callback<Exception>()
				{
					@Override
					public void onCallback(Exception t)
					{
						// A network or parsing failure hides the row without a toast.
						email_layout.setVisibility(View.GONE);
					}
				}, false, false);
	}
}
