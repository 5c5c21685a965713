/*
 * Runs the settings screen for one conversation, either a discussion (group) or a private chat, as
 * set by the conversationType extra that onCreate reads before it picks a layout and calls
 * initView and then initData. For a discussion, initData loads the discussion and moves creator
 * and admins to the front of the member ids. It then loads user records into userInfoMap and
 * builds groupData, which ListMemberAdapter draws in the member grid; the add and remove cells are
 * sentinel strings mixed into that list. Taps go through onClick, itemClick or clickGroupSetItem,
 * which open other screens, many for a result. onActivityResult folds those results back into
 * memberIdList, memberNameList, groupData and the views. onCreate registers with the kit event bus
 * and onDestroy unregisters.
 */
package weaver.fw.com;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.ColorPickActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.widget.WaterLinelayout;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import weaver.fw.com.common.CameraTool;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.ConversationSetFileActivity;
import com.talrilia.imkit.activity.ConversationSetPictureActivity;
import com.talrilia.imkit.activity.ConversationSetSearchActivity;
import com.talrilia.imkit.activity.DiscussionFlagActivity;
import com.talrilia.imkit.activity.DiscussionTitleActivity;
import com.talrilia.imkit.activity.MessageSearchActivity;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.AlertEditeDialog;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;
import com.talrilia.message.CustomShareMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Node;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.view.ConnerDrawImageView;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * 设置界面
 */
public class ConversationSetActivity extends BaseActivity implements View.OnClickListener {

	private AsyncImageView discussion_iv;
	private TextView tv_dis_title;
	/**
	 * Set from the server result in initData, or read from the kit's discussion cache in
	 * initGroupTitle and updateAddAndShareView; it stays null in a private chat.
	 */
	private Discussion discussion;
	private GridView gridView;// 群成员gridview
	private ListMemberAdapter listMemberAdapter;
	private TextView bt_quit_chat;// 退出
	private Context context;
	private ImageView img_group_type;
	private TextView tv_company;
	/**
	 * Null until the discussion result arrives in initData. Entries are full target ids such as
	 * "u1|c9"; the part before "|" is the key used for userInfoMap in getView.
	 */
	private List<String> memberIdList;// 群成员id
	/**
	 * Names are appended in the order user records arrive, then handed to the member screens next
	 * to memberIdList; deletions remove them by value.
	 */
	private List<String> memberNameList = new ArrayList<String>();// 群成员名称
	private TextView tv_discussion_total;// 讨论组总人数
	private TextView tv_group_title;// 群title
	private TextView tv_group_manager;// 群管理
	private View iv_group_manager_divder;// 群管理分割线
	private TextView show_flag;
	private ImageView iv_icon_edit, group_encrpty_icon;
	/**
	 * Cells of the member grid: at most five or six member ids, followed, for the creator and
	 * admins, by the ADD_MEMBER and DELETE_MEMBER sentinels.
	 */
	private List<String> groupData = new ArrayList<String>();
	private List<String> admins;// 群管理id列表
	private String creatorId;// 群主id
	private RelativeLayout rl_group2weichat;
	/**
	 * Sentinel values stored in groupData; getView and itemClick compare each cell with them to
	 * draw and handle the add and remove buttons in place of a member.
	 */
	private String ADD_MEMBER = "add";// 区分添加图标标识符
	private String DELETE_MEMBER = "delete";// 区分删除图标标识符
	/**
	 * Keyed by base user id (the part of a target id before "|"). It is filled from server user
	 * records in initData and from people picked in the selector in onActivityResult. getView
	 * parses each avatar field as JSON carrying media_id, show_name and show_color.
	 */
	private Map<String, com.zalmevel.platform.bean.UserInfo> userInfoMap = new HashMap<String, com.zalmevel.platform.bean.UserInfo>();
	private Conversation.ConversationType type;
	private String targetId;
	private String title;
	/**
	 * clickGroupSetItem uses it in place of targetId, with the DISCUSSION type, when a private
	 * chat is encrypted and this value is not empty.
	 */
	private String real_targetId;// 加密会话真实群聊targetId
	private boolean isencrpty;
	private View rl_group_qrcode, rl_group_share;
	/**
	 * Static, so every instance of this screen and the seeHistoryClick helper share one value;
	 * initData sets it from the discussion and the manager screen receives it.
	 */
	private static String seeHistoryMsg;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	/**
	 * Preview swatch of the bubble colour; onResume repaints it from the cached colour.
	 */
	private ConnerDrawImageView show_rect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything below reads intent extras and views, so the layout must be set before
		// initView, and initView before initData, because initData reuses rl_group2weichat, which
		// initView looks up.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setStatusBarColorBg(getResources().getColor(R.color.white));
		// A missing extra gives 0, which is passed to setValue as is.
		type = Conversation.ConversationType.setValue(intent.getIntExtra("conversationType", 0));
		targetId = intent.getStringExtra("targetId");
		title = intent.getStringExtra("title");
		real_targetId = intent.getStringExtra("real_targetId");
		isencrpty = intent.getBooleanExtra("isencrpty", false);
		context = this;
		// The two layouts carry different view ids, so each later findViewById call depends on
		// this choice, and the two branches of initView follow it.
		if (type == Conversation.ConversationType.DISCUSSION) {
			setContentView(R.layout.discussion_setting_layout);
		} else {
			setContentView(R.layout.private_setting_layout);
		}
		initView();
		initData();
		// Registration lets onEventMainThread receive encryption changes. A failure is only
		// printed, so the screen still opens.
		try {
			RongContext.getInstance().getEventBus().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called through the event bus registered in onCreate. Events for other targets are ignored.
	 * An empty encryption string or "0" hides the lock icon, and any other value shows it.
	 */
	public void onEventMainThread(Event.DiscussionEncrptyTypeEvent discussionNameChangeEvent) {
		if (targetId.equals(discussionNameChangeEvent.targetId)) {
			if (!StringUtil.isNotEmpty(discussionNameChangeEvent.encrptyString) || "0".equals(discussionNameChangeEvent.encrptyString)) {
				group_encrpty_icon.setVisibility(View.GONE);
			} else {
				group_encrpty_icon.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Sets the role-dependent rows. The creator gets the manager entry, the group2weichat row when
	 * config.create_wx_group is on, and no quit button. An admin gets the manager entry and quit.
	 * Everyone else gets quit only. Only creator and admins get the edit icon and a click listener
	 * on the group avatar.
	 */
	private void initCreatorViews() {
		if (MessageUtils.isCurrentUser(creatorId) || MessageUtils.isManagerUser(admins)) {
			if (MessageUtils.isCurrentUser(creatorId)) {
				tv_group_manager.setVisibility(View.VISIBLE);
				iv_group_manager_divder.setVisibility(View.VISIBLE);
				if (WeaverApplication.config != null && WeaverApplication.config.create_wx_group) {
					rl_group2weichat.setVisibility(View.VISIBLE);
				} else {
					rl_group2weichat.setVisibility(View.GONE);
				}
				bt_quit_chat.setVisibility(View.GONE);
			} else {
				tv_group_manager.setVisibility(View.VISIBLE);
				iv_group_manager_divder.setVisibility(View.VISIBLE);
				rl_group2weichat.setVisibility(View.GONE);
				bt_quit_chat.setVisibility(View.VISIBLE);
			}
			iv_icon_edit.setVisibility(View.VISIBLE);
			discussion_iv.setOnClickListener(this);
		} else {
			tv_group_manager.setVisibility(View.GONE);
			iv_group_manager_divder.setVisibility(View.GONE);
			iv_icon_edit.setVisibility(View.GONE);
			rl_group2weichat.setVisibility(View.GONE);
			bt_quit_chat.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the count text, the role rows and groupData from memberIdList, then lets
	 * updateAddAndShareView adjust the sentinels. Callers must notify the adapter themselves
	 * afterwards.
	 */
	private void updateDiscussionMemberViews() {
		tv_discussion_total.setText(memberIdList.size() + " " + LanguageUtil.getText(ConversationSetActivity.this, "person"));
		initCreatorViews();
		groupData.clear();
		List<String> userList = new ArrayList<>();
		try {
			// When user records have loaded, only members with a record in userInfoMap are shown.
			// With an empty map, or on any error, every id is kept, and getView then falls back to
			// showing the raw id as the name.
			if (!userInfoMap.isEmpty()) {
				for (String s : memberIdList) {
					String userId = MessageUtils.getUseridFormTarget(s);
					if (userInfoMap.containsKey(userId)) {
						userList.add(s);
					}
				}
			} else {
				userList.addAll(memberIdList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			userList.clear();
			userList.addAll(memberIdList);
		}

		// Admins reserve two cells for the add and remove buttons. With eight members an admin
		// sees five members plus two buttons (seven cells), and any other member sees six members.
		if (MessageUtils.isCurrentUser(creatorId) || MessageUtils.isManagerUser(admins)) {
			if (userList.size() > 5) {
				groupData.add(userList.get(0));
				groupData.add(userList.get(1));
				groupData.add(userList.get(2));
				groupData.add(userList.get(3));
				groupData.add(userList.get(4));
			} else {
				groupData.addAll(userList);
			}
			groupData.add(ADD_MEMBER);
			groupData.add(DELETE_MEMBER);
		} else {
			if (userList.size() > 6) {
				groupData.add(userList.get(0));
				groupData.add(userList.get(1));
				groupData.add(userList.get(2));
				groupData.add(userList.get(3));
				groupData.add(userList.get(4));
				groupData.add(userList.get(5));
			} else {
				groupData.addAll(userList);
			}
		}
		// Must run after groupData is built: for ordinary groups it may append ADD_MEMBER for
		// plain members, and for department or all-staff groups it removes both sentinels again.
		updateAddAndShareView();

	}

	/**
	 * Shown when the current user is not in the discussion: every member, sharing, tag, colour,
	 * pin, mute, clear, report and quit row is hidden, and only the header is left.
	 */
	private void isGroupBindsView() {
		// 非群成員
		findViewById(R.id.dis_member_content).setVisibility(View.GONE);
		rl_group_qrcode.setVisibility(View.GONE);
		rl_group_share.setVisibility(View.GONE);
		rl_group2weichat.setVisibility(View.GONE);
		findViewById(R.id.rl_group_tip).setVisibility(View.GONE);
		findViewById(R.id.iv_after_flag_line).setVisibility(View.GONE);
		findViewById(R.id.color_picker_layout).setVisibility(View.GONE);
		findViewById(R.id.iv_line1).setVisibility(View.GONE);
		findViewById(R.id.de_fr_to_top).setVisibility(View.GONE);
		findViewById(R.id.iv_line2).setVisibility(View.GONE);
		findViewById(R.id.de_fr_set_conver).setVisibility(View.GONE);
		findViewById(R.id.ll_clear_message).setVisibility(View.GONE);
		findViewById(R.id.rel_chat_report_link).setVisibility(View.GONE);
		findViewById(R.id.iv_line3).setVisibility(View.GONE);
		bt_quit_chat.setVisibility(View.GONE);
		findViewById(R.id.iv_line4).setVisibility(View.GONE);
		findViewById(R.id.iv_line5).setVisibility(View.GONE);
	}

	/**
	 * Does work only for discussions. The progress bar stays up until the user records are
	 * delivered to the Callback below.
	 */
	private void initData() {
		if (type == Conversation.ConversationType.DISCUSSION) {
			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			tv_discussion_total = (TextView) findViewById(R.id.tv_discussion_total);
			tv_group_manager = (TextView) findViewById(R.id.tv_group_manager);
			iv_group_manager_divder = findViewById(R.id.iv_group_manager_divder);
			tv_group_manager.setText(LanguageUtil.getText(ConversationSetActivity.this, "discussion_manager"));
			tv_group_manager.setVisibility(View.GONE);
			iv_group_manager_divder.setVisibility(View.GONE);
			tv_group_manager.setOnClickListener(this);
			rl_group2weichat.setOnClickListener(this);
			iv_icon_edit = (ImageView) findViewById(R.id.iv_icon_edit);
			CommonMessageRequest.getDiscussRequest(targetId, true, new CommonRequestCallback<Discussion, Integer>() {

				@Override
				public void onSuccess(final Discussion result) {
					// initGroupTitle touches views, so it is posted to the main thread with
					// runOnUiThread.
					if (result != null) {
						discussion = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initGroupTitle();
							}
						});
					}

					// 非群成員
					if (result != null) {
						List<String> list = result.getMemberIdList();
						if (list.isEmpty() || !MessageUtils.isGroupMember(list)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isGroupBindsView();
								}
							});
							return;
						}
					}

					// The Callable reorders the member ids and fetches user records. Its JSONArray
					// result is handed to the Callback, which fills the maps and the grid.
					EMobileTask.doAsync(ConversationSetActivity.this, null, null, new Callable<JSONArray>() {
						@Override
						public JSONArray call() throws Exception {
							creatorId = result.getCreatorId();
							admins = result.getAdmins();
							memberIdList = result.getMemberIdList();
							// Example: creator "c", admins ["a"] and members [x, a, c, y].
							// Removing "c" and then "a" leaves [x, y], and inserting [c, a] at
							// index 0 gives [c, a, x, y].
							try {
								List<String> adminList = new ArrayList<>();
								if (!TextUtils.isEmpty(creatorId)) {
									adminList.add(creatorId);
								}
								if (admins != null && admins.size() > 0) {
									adminList.addAll(admins);
								}
								// Reorders only when there is at least one creator or admin id and
								// a non-empty member list; otherwise the server order is kept.
								if (adminList.size() > 0 && memberIdList != null && memberIdList.size() > 0) {
									if (!TextUtils.isEmpty(creatorId)) {
										memberIdList.remove(creatorId);
									}
									if (admins != null && admins.size() > 0) {
										memberIdList.removeAll(admins);
									}
									memberIdList.addAll(0, adminList);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Gives the user records for these ids; the name says they come from
							// the server when none are held locally.
							return ActivityUtil.getUserDataIfNoLocalByServer(ConversationSetActivity.this, memberIdList);
						}
					}, new Callback<JSONArray>() {
						@Override
						public void onCallback(final JSONArray userData) {
							progressBar.setVisibility(View.GONE);
							// Kept for the manager screen, which receives it as the seeHistoryMsg
							// extra.
							seeHistoryMsg = result.getSeeHistoryMsg();
							// Each record is parsed on its own, so one bad entry is skipped
							// without losing the rest.
							for (int i = 0; i < userData.length(); ++i) {
								try {
									JSONObject json = userData.getJSONObject(i);
									String userName = ActivityUtil.getDataFromJson(json, "user_name");
									String userId = ActivityUtil.getDataFromJson(json, "userId");
									String avatar = ActivityUtil.getDataFromJson(json, "user_avatar");
									com.zalmevel.platform.bean.UserInfo userInfo = new com.zalmevel.platform.bean.UserInfo();
									userInfo.setAvatar(avatar);
									userInfo.setUsername(userName);
									userInfo.setBaseUserId(userId);
									userInfoMap.put(userId, userInfo);
									memberNameList.add(userName);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							// The adapter is created only after groupData is filled, so the grid
							// first appears with its final cells.
							updateDiscussionMemberViews();
							listMemberAdapter = new ListMemberAdapter();
							gridView.setAdapter(listMemberAdapter);
						}
					});
				}

				@Override
				public void onFail(Integer error) {
				}
			});
		}
	}

	/**
	 * Falls back to the kit cache when the server gave no discussion. Group type "0" or empty
	 * means an ordinary group with no badge. Other types load a badge image, and "1" and "2" also
	 * set the department or full-group label. Encryption type "1" or "2" shows the lock icon. Any
	 * exception, such as no cached discussion, leaves the views as they were.
	 */
	private void initGroupTitle() {
		try {
			if (discussion == null) {
				discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
			}
			String string = discussion.getGroupType();
			if ("0".equals(string) || TextUtils.isEmpty(string)) {
				img_group_type.setVisibility(View.GONE);
			} else {
				tv_company.setVisibility(View.VISIBLE);
				String group_url = PictureUrlUtil.initGroupTypeUrl(string);
				GlideUtil.getInstance().load(this, img_group_type, group_url, -1);
				if ("1".equals(string)) {
					tv_company.setText(LanguageUtil.getText(context, "department_group"));
				}
				if ("2".equals(string)) {
					tv_company.setText(LanguageUtil.getText(context, "full_group"));
				}
			}
			if ("1".equals(discussion.getEnCrptyGroupType()) || "2".equals(discussion.getEnCrptyGroupType())) {
				group_encrpty_icon.setVisibility(View.VISIBLE);
			} else {
				group_encrpty_icon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Measures the first two cells, sums their heights and adds two vertical spacings. With 80 px
	 * cells and 10 px spacing the height becomes 80+80+20=180. It needs at least two items; the
	 * private-chat list passed here always has file, link and search.
	 */
	public void setListViewHeightBasedOnChildren(GridView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;

		for (int i = 0; i < 2; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Both measure specs are 0, which is the unspecified mode, so each cell reports its
			// natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getVerticalSpacing() * 2);
		// Assumes the grid's layout params support margins; the 15 px margins are set on the same
		// object before it is applied.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
		mlp.setMargins(15, 15, 15, 15);
		listView.setLayoutParams(params);
	}

	/**
	 * The pin, mute and clear rows: a tap asks the kit (RongIM) to change this conversation, and
	 * the switches show the state that it keeps. Only the group layout has the pin and mute rows.
	 */
	private void initConversationRows() {
		findViewById(R.id.ll_clear_message).setOnClickListener(this);
		// The private layout has only the clear row, so the method stops after wiring it.
		if (findViewById(R.id.de_fr_to_top) == null) {
			return;
		}
		findViewById(R.id.de_fr_to_top).setOnClickListener(this);
		findViewById(R.id.de_fr_set_conver).setOnClickListener(this);
		// A null conversation (not stored yet) shows the pin switch off. The mute switch reflects
		// the cached notification status.
		Conversation conversation = RongIM.getInstance().getConversation(type, targetId);
		((Switch) findViewById(R.id.sw_to_top)).setChecked(conversation != null && conversation.isTop());
		((Switch) findViewById(R.id.sw_set_conver)).setChecked(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
				== RongContext.getInstance().getConversationNotifyStatusFromCache(ConversationKey.obtain(targetId, type)));
	}

	private void initView() {
		WaterLinelayout scrollLineralayout = (WaterLinelayout) findViewById(R.id.scroll_linear_layout);
		// The watermark is applied only when the app config and its watermark data both exist.
		if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
			scrollLineralayout.isWaterOnTop(true);
			scrollLineralayout.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_msg_prop);
		}

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Targets starting with "a_" or "s_" get the "settings_mobile" title. The private branch
		// below also hides the add-member button and job tag for them.
		if (targetId.startsWith("a_") || targetId.startsWith("s_")) {
			tv_title.setText(LanguageUtil.getText(ConversationSetActivity.this, "settings_mobile"));
		} else {
			tv_title.setText(LanguageUtil.getText(ConversationSetActivity.this, "chat_setting"));
		}

		LinearLayout ll_clear_message = (LinearLayout) findViewById(R.id.ll_clear_message);
		// The clear row follows the global clear_msg flag. initConversationRows then wires it
		// either way.
		if (Constants.clear_msg) {
			ll_clear_message.setVisibility(View.VISIBLE);
		} else {
			ll_clear_message.setVisibility(View.GONE);
		}
		initConversationRows();
		RelativeLayout color_picker_layout = findViewById(R.id.color_picker_layout);
		show_rect = (ConnerDrawImageView) findViewById(R.id.show_rect);
		color_picker_layout.setOnClickListener(this);
		View toggle = findViewById(R.id.rel_chat_report_link);
		toggle.setOnClickListener(this);

		TextView tev_report_link = (TextView) findViewById(R.id.tev_report_link);
		tev_report_link.setText(LanguageUtil.getText(this, "chat_report"));

		// The report row appears only when a report link is configured.
		if (!TextUtils.isEmpty(WeaverApplication.config.app_chat_report_link)) {
			toggle.setVisibility(View.VISIBLE);
		} else {
			toggle.setVisibility(View.GONE);
		}
		if (type == Conversation.ConversationType.DISCUSSION) { // 初始化讨论组title
			rl_group2weichat = (RelativeLayout) findViewById(R.id.rl_group2weichat);
			TextView tv_group2weichat = (TextView) findViewById(R.id.tv_group2weichat);
			tv_group2weichat.setText(LanguageUtil.getText(context, "create_weichat_group"));
			discussion_iv = (AsyncImageView) findViewById(R.id.backdrop);
			tv_group_title = (TextView) findViewById(R.id.tv_group_title);
			tv_group_title.setText(title);
			tv_group_title.setTextColor(Color.parseColor("#000000"));
			tv_company = (TextView) findViewById(R.id.tv_company);
			img_group_type = (ImageView) findViewById(R.id.img_group_type);
			showConversationTagData(tv_company);
			TextView tv_name = (TextView) findViewById(R.id.tv_name);
			tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "collect_link"));
			TextView tv_name1 = (TextView) findViewById(R.id.tv_name1);
			tv_name1.setText(LanguageUtil.getText(ConversationSetActivity.this, "search"));
			TextView tv_member = (TextView) findViewById(R.id.tv_member);
			tv_member.setText(LanguageUtil.getText(ConversationSetActivity.this, "groups_member"));
			TextView tv_name_tip = (TextView) findViewById(R.id.tv_name_tip);
			tv_name_tip.setText(LanguageUtil.getText(ConversationSetActivity.this, "discussion_name"));
			TextView color_picker_text = findViewById(R.id.color_picker_text);
			color_picker_text.setText(LanguageUtil.getText(this, "bubble_color_setting"));

			// The group avatar is built from a media id stored for this group. With no id, or on
			// any exception, the default group portrait is shown.
			try {
				String media_id = MessageUtils.getGroupIconFromFileData(targetId);
				if (StringUtil.isNotEmpty(media_id)) {
					String groupIcon = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;
					discussion_iv.setAvatar(groupIcon, R.drawable.rc_default_group_portrait);
				} else {
					discussion_iv.setAvatar(null, R.drawable.rc_default_group_portrait);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				discussion_iv.setAvatar(null, R.drawable.rc_default_group_portrait);

			}
			bt_quit_chat = (TextView) findViewById(R.id.bt_quit_chat);
			bt_quit_chat.setText(LanguageUtil.getText(this, "quite_discussion"));
			bt_quit_chat.setOnClickListener(this);
			// The info grid lists notice, then picture (omitted when a block image text or URL is
			// configured), then file. The click handler indexes this same list, so positions match
			// the adapter.
			final GridView group_info = (GridView) findViewById(R.id.group_info);
			final List<String> infodata = new ArrayList<String>();
			infodata.add(group_notice);
			if (StringUtil.isEmpty(WeaverApplication.config.block_image_text) && StringUtil.isEmpty(WeaverApplication.config.block_image_url)) {
				infodata.add(group_picture);
			}
			infodata.add(group_file);
			group_info.setAdapter(new GroupInfoAdapter(infodata));
			group_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					String name = infodata.get(position);
					clickGroupSetItem(name);
				}
			});
			findViewById(R.id.ll_url).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickGroupSetItem(group_url);

				}
			});
			findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickGroupSetItem(group_search);
				}
			});
			findViewById(R.id.ll_discussion).setOnClickListener(this);
			tv_dis_title = (TextView) findViewById(R.id.tv_dis_title);
			tv_dis_title.setText(title);
			findViewById(R.id.rl_dis_title).setOnClickListener(this);
			findViewById(R.id.rl_members).setOnClickListener(this);
			gridView = (GridView) findViewById(R.id.gr_member);
			RelativeLayout rl_group_tip = (RelativeLayout) findViewById(R.id.rl_group_tip);
			View iv_after_flag_line = findViewById(R.id.iv_after_flag_line);
			// The tag row and its divider follow the global group_tag flag; the current tags are
			// fetched only when it is on.
			if (Constants.group_tag) {
				rl_group_tip.setVisibility(View.VISIBLE);
				iv_after_flag_line.setVisibility(View.VISIBLE);
				TextView tv_1 = (TextView) findViewById(R.id.tv_1);
				tv_1.setText(LanguageUtil.getText(ConversationSetActivity.this, "set_group_flag1"));
				rl_group_tip.setOnClickListener(this);
				show_flag = (TextView) findViewById(R.id.show_flag);
				XmppClient.getInstance().getDiscussionFlag(targetId, new OnMessageSendStatueCallBack() {

					@Override
					public void onScuccess(String id, Object response) {
						JSONObject jsonObject = (JSONObject) response;
						String tagValues = MessageUtils.getDataFromJson(jsonObject, "tagValues");
						if (StringUtil.isNotEmpty(tagValues)) {
							StringBuilder build = new StringBuilder();
							// Example: tagValues ["a","b"] loses its brackets, splits into "a" and
							// "b" with the quotes removed, builds ",a,b", and replaceFirst drops
							// the leading comma to show "a,b".
							String[] flagDatas = tagValues.replace("[", "").replace("]", "").split(",");
							for (int i = 0; i < flagDatas.length; i++) {
								String flag = flagDatas[i];
								if (StringUtil.isNotEmpty(flag)) {
									build.append("," + flag.replaceAll("\"", ""));
								}
							}
							String showFlag = build.toString().replaceFirst(",", "");
							show_flag.setText(showFlag);
						}
					}

					@Override
					public void onFailed(String id, Object response) {

					}
				});
			} else {
				rl_group_tip.setVisibility(View.GONE);
				iv_after_flag_line.setVisibility(View.GONE);
			}
			rl_group_qrcode = findViewById(R.id.rl_group_qrcode);
			rl_group_qrcode.setOnClickListener(this);
			TextView tev_group_code = (TextView) findViewById(R.id.tev_group_code);
			tev_group_code.setText(LanguageUtil.getText(ConversationSetActivity.this, "group_qr_code"));
			group_encrpty_icon = (ImageView) findViewById(R.id.group_encrpty_icon);

			rl_group_share = findViewById(R.id.rl_group_share);
			rl_group_share.setOnClickListener(this);
			TextView tev_group_share = (TextView) findViewById(R.id.tev_group_share);
			tev_group_share.setText(LanguageUtil.getText(ConversationSetActivity.this, "doc_share_text"));
		} else { // 私聊界面
			// Private branch. hideTop hides the profile header, info grid, add button, colour row,
			// clear row and report row, leaving only what the layout shows by default.
			boolean hideTop = getIntent().getBooleanExtra("shouldHideTop", false);
			boolean isencrpty = getIntent().getBooleanExtra("isencrpty", false);
			View group_encrpty_icon = findViewById(R.id.group_encrpty_icon);
			if (isencrpty) {
				group_encrpty_icon.setVisibility(View.VISIBLE);
			} else {
				group_encrpty_icon.setVisibility(View.GONE);
			}
			final TextView tv_private_add = (TextView) findViewById(R.id.tv_private_add);
			tv_private_add.setText(LanguageUtil.getText(ConversationSetActivity.this, "add_new_member"));
			TextView color_picker_text = findViewById(R.id.color_picker_text);
			color_picker_text.setText(LanguageUtil.getText(this, "bubble_color_setting"));
			if (hideTop) {
				findViewById(R.id.ll_private_content).setVisibility(View.GONE);
				findViewById(R.id.ll_group_info).setVisibility(View.GONE);
				findViewById(R.id.iv_index1).setVisibility(View.GONE);
				tv_private_add.setVisibility(View.GONE);
				findViewById(R.id.iv_index2).setVisibility(View.GONE);
				color_picker_layout.setVisibility(View.GONE);
				findViewById(R.id.de_fr_clear).setVisibility(View.GONE);
				findViewById(R.id.iv_end_line).setVisibility(View.GONE);
				findViewById(R.id.iv_before_clear_line).setVisibility(View.GONE);
				toggle.setVisibility(View.GONE);
			} else {
				findViewById(R.id.de_fr_clear).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_end_line).setVisibility(View.GONE);
				findViewById(R.id.iv_before_clear_line).setVisibility(View.VISIBLE);
				color_picker_layout.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_private_content).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_group_info).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_index1).setVisibility(View.VISIBLE);
				tv_private_add.setVisibility(View.VISIBLE);
				findViewById(R.id.iv_index2).setVisibility(View.VISIBLE);
				// The chat is treated as the configured contacts account when targetId without "|"
				// plus the current id matches config.contacts.userId. For example, "u1|c9" with
				// current id "c9" is compared as "u1".
				boolean is_e_contacts = false;
				final TextView tv_job = (TextView) findViewById(R.id.tv_job);
				try {
					String currentId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
					is_e_contacts = targetId.replace("|" + currentId, "").equals(WeaverApplication.config.contacts.userId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only ordinary user chats get the add-member button. tv_job stays hidden until
				// showConversationTagData finds a job position for the user.
				if (!targetId.startsWith("a_") && !targetId.startsWith("s_") && !is_e_contacts) {
					tv_private_add.setVisibility(View.VISIBLE);
					tv_private_add.setOnClickListener(this);
					tv_job.setVisibility(View.GONE);
					showConversationTagData(tv_job);
				} else {
					tv_private_add.setVisibility(View.GONE);
					tv_job.setVisibility(View.GONE);
				}
				findViewById(R.id.rl_avatar).setOnClickListener(this);
				TextView tv_name = (TextView) findViewById(R.id.tv_name);
				tv_name.setText(title);
				RoundText headTextLayout = (RoundText) findViewById(R.id.head_text);
				final AsyncImageView as_im = (AsyncImageView) findViewById(R.id.userinfo_icon);
				try {
					// A file-assistant target always shows its fixed icon instead of a portrait.
					if (targetId.startsWith(MessageSearchActivity.FILE_ASSIST_ID)) {
						as_im.setVisibility(View.VISIBLE);
						headTextLayout.setVisibility(View.GONE);
						as_im.setAvatar(null, R.drawable.file_assist_icon);

					} else {
						UserInfo myInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
						if (myInfo != null) {
							Uri uri = myInfo.getPortraitUri();
							// A portrait URI is used unless it is empty or equals the
							// "default_show_name" placeholder. Otherwise a text avatar shows
							// default_show_name in its colour, or the last two characters of the
							// title ("Sales" gives "es"), or the whole title when it has two
							// characters or fewer.
							if (uri != null && StringUtil.isNotEmpty(uri.toString()) && !"default_show_name".equals(uri.toString())) {
								as_im.setVisibility(View.VISIBLE);
								headTextLayout.setVisibility(View.GONE);
								as_im.setAvatar(uri.toString(), R.drawable.rc_default_portrait);
							} else {
								as_im.setVisibility(View.GONE);
								headTextLayout.setVisibility(View.VISIBLE);
								if (StringUtil.isNotEmpty(myInfo.default_show_name)) {
									headTextLayout.setText(myInfo.default_show_name);
									headTextLayout.setBackgroundColor(myInfo.default_show_color);
								} else if (StringUtil.isNotEmpty(title) && title.length() > 2) {
									headTextLayout.setText(title.substring(title.length() - 2, title.length()));
								} else {
									headTextLayout.setText(title);
								}
							}
						} else {
							as_im.setVisibility(View.GONE);
							headTextLayout.setVisibility(View.VISIBLE);
							if (StringUtil.isNotEmpty(title) && title.length() > 2) {
								headTextLayout.setText(title.substring(title.length() - 2, title.length()));
							} else {
								headTextLayout.setText(title);
							}
						}

					}

					// The private grid offers picture (unless blocked by config), file, link and
					// search, and its height is then fixed from the first two cells.
					final GridView group_info = (GridView) findViewById(R.id.group_info);
					final List<String> infodata = new ArrayList<String>();
					if (StringUtil.isEmpty(WeaverApplication.config.block_image_text)
							&& StringUtil.isEmpty(WeaverApplication.config.block_image_url)) {
						infodata.add(group_picture);
					}
					infodata.add(group_file);
					infodata.add(group_url);
					infodata.add(group_search);
					group_info.setAdapter(new GroupInfoAdapter(infodata));
					group_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							String name = infodata.get(position);
							clickGroupSetItem(name);
						}
					});
					setListViewHeightBasedOnChildren(group_info);
				} catch (Exception e) {
					e.printStackTrace();
					as_im.setVisibility(View.GONE);
					headTextLayout.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(title) && title.length() > 2) {
						headTextLayout.setText(title.substring(title.length() - 2, title.length()));
					} else {
						headTextLayout.setText(title);
					}
				}
			}

		}
	}

	/**
	 * Opens the screen for one info-grid key. For an encrypted private chat with real_targetId,
	 * picture, file, link and search open against that real discussion with the DISCUSSION type.
	 * Search uses the "type_value" extra where picture and file use "type". The notice screen gets
	 * only targetId.
	 */
	private void clickGroupSetItem(String name) {
		if (name.equals(group_notice)) {
			Intent intent = new Intent(ConversationSetActivity.this, ConversationNoticeListActivty.class);
			intent.putExtra("targetId", targetId);
			startActivity(intent);
		} else if (name.equals(group_picture)) {
			Intent intent = new Intent(this, ConversationSetPictureActivity.class);
			if (type == Conversation.ConversationType.PRIVATE && isencrpty && StringUtil.isNotEmpty(real_targetId)) {
				intent.putExtra("targetId", real_targetId);
				intent.putExtra("type", Conversation.ConversationType.DISCUSSION.getValue());
			} else {
				intent.putExtra("targetId", targetId);
				intent.putExtra("type", type.getValue());
			}
			startActivity(intent);
		} else if (name.equals(group_file)) {
			Intent intent = new Intent(this, ConversationSetFileActivity.class);
			if (type == Conversation.ConversationType.PRIVATE && isencrpty && StringUtil.isNotEmpty(real_targetId)) {
				intent.putExtra("targetId", real_targetId);
				intent.putExtra("type", Conversation.ConversationType.DISCUSSION.getValue());
			} else {
				intent.putExtra("targetId", targetId);
				intent.putExtra("type", type.getValue());
			}
			startActivity(intent);
		} else if (name.equals(group_url)) {
			if (type == Conversation.ConversationType.PRIVATE && isencrpty && StringUtil.isNotEmpty(real_targetId)) {
				LinkShareActivity.startActivity(this, real_targetId, Conversation.ConversationType.DISCUSSION);
			} else {
				LinkShareActivity.startActivity(this, targetId, type);
			}
		} else if (name.equals(group_search)) {
			Intent intent = new Intent(ConversationSetActivity.this, ConversationSetSearchActivity.class);
			if (type == Conversation.ConversationType.PRIVATE && isencrpty && StringUtil.isNotEmpty(real_targetId)) {
				intent.putExtra("targetId", real_targetId);
				intent.putExtra("type_value", Conversation.ConversationType.DISCUSSION.getValue());
			} else {
				intent.putExtra("targetId", targetId);
				intent.putExtra("type_value", type.getValue());
			}
			intent.putExtra("con_title", title);
			startActivity(intent);
		}
	}

	/**
	 * Loads a short label off the request path into tv_tag. For a private chat it returns the
	 * user's position in the tenant named by main_tenant_id. For a group it returns the main
	 * company name, read from the cached "company_list" or fetched and cached. A null result, an
	 * empty one or "default" hides the label.
	 */
	private void showConversationTagData(final TextView tv_tag) {
		EMobileTask.doAsync(this, null, null, new Callable<String>() {

			@Override
			public String call() throws Exception {
				if (type == Conversation.ConversationType.PRIVATE) {
					// Requires targetId to contain "|"; the part before it, for example "u1" from
					// "u1|c9", is the user id sent to the server.
					int idx = targetId.indexOf("|");
					String userId = targetId.substring(0, idx);
					String server_url = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/get?id=" + userId;
					JSONObject json = OkHttpHelper.getInstance(ConversationSetActivity.this).getAndGetJson(server_url);
					if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
						JSONArray jsonArray = ActivityUtil.getArrDataFromJson(json, "userlist");
						String corpid = ActivityUtil.getDataFromJson(json, "main_tenant_id");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject userDatas = jsonArray.getJSONObject(i);
							String tenant_id = ActivityUtil.getDataFromJson(userDatas, "tenant_id");
							// Only the entry whose tenant_id equals main_tenant_id gives a
							// position; with no match the method falls through to return null.
							if (corpid.equals(tenant_id)) {
								return ActivityUtil.getDataFromJson(userDatas, "position");
							}
						}
					}
				} else {
					List<Tenantlist> list = null;
					try {
						list = (List<Tenantlist>) ObjectToFile.readObject(ConversationSetActivity.this, "company_list", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (list != null && !list.isEmpty()) {
						for (Tenantlist tenantlist : list) {
							// The first cached tenant flagged as the main company gives the name.
							// A non-empty cache with no main entry returns null without asking the
							// server.
							if (tenantlist.isMainCompany) {
								return tenantlist.getTenantName();
							}
						}
					} else {
						try {
							String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/tenant/joinlist";
							JSONObject json = OkHttpHelper.getInstance(ConversationSetActivity.this).getAndGetJson(url);
							if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
								JSONArray tenantDatas = ActivityUtil.getArrDataFromJson(json, "tenantlist");
								String corpid = ActivityUtil.getDataFromJson(json, "main_tenant_id");
								String mainCompanyName=null;
								List<Tenantlist> tenantlists = new ArrayList<Tenantlist>();
								for (int i = 0; i < tenantDatas.length(); i++) {
									JSONObject tenantData = tenantDatas.getJSONObject(i);
									String id = ActivityUtil.getDataFromJson(tenantData, "corpid");
									Tenantlist tenant = new Tenantlist();
									tenant.setTenantName(ActivityUtil.getDataFromJson(tenantData, "tenant_name"));
									tenant.setCorpId(id);
									JSONObject logoJson = ActivityUtil.getJSONFromJson(tenantData, "logo");
									tenant.logo = ActivityUtil.getDataFromJson(logoJson, "media_id");
									if (StringUtil.isEmpty(tenant.logo)) {
										tenant.defaultLogo = ActivityUtil.getDataFromJson(logoJson, "default");
									}
									// The main company is matched on the tenant's "id" field,
									// while the stored corpId comes from its "corpid" field.
									tenant.isMainCompany = corpid.equals(ActivityUtil.getDataFromJson(tenantData, "id"));
									if (tenant.isMainCompany) {
										mainCompanyName=ActivityUtil.getDataFromJson(tenantData, "tenant_name");
									}
									tenantlists.add(tenant);
								}
								try {
									// The list is written to "company_list" so the next call reads
									// the file instead of the server. A write failure still
									// returns the name.
									ObjectToFile.writeObject(ConversationSetActivity.this, tenantlists, "company_list", "");
								} catch (Exception e) {
									e.printStackTrace();
								}
								return mainCompanyName;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String string) {
				if (StringUtil.isNotEmpty(string) && !"default".equalsIgnoreCase(string)) {
					tv_tag.setVisibility(View.VISIBLE);
					tv_tag.setText(string);
				} else {
					tv_tag.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Draws groupData. The two sentinels get the add or remove icon with no name. A member cell
	 * shows the avatar described by the JSON in userInfoMap and the username, or the raw id when
	 * no record exists.
	 */
	class ListMemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return groupData.size();
		}

		@Override
		public Object getItem(int position) {
			return groupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cells are reused through the tag holder, so every branch below sets visibility
			// explicitly to undo what a previous use left.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ConversationSetActivity.this, R.layout.setting_group_item_app, null);
				holder.as_im = (AsyncImageView) convertView.findViewById(R.id.as_im);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.head_text = (RoundText) convertView.findViewById(R.id.head_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String userId = groupData.get(position);
			if (userId.equals(ADD_MEMBER)) {
				holder.as_im.setVisibility(View.VISIBLE);
				holder.head_text.setVisibility(View.GONE);
				holder.as_im.setAvatar(null, R.drawable.chat_btn_add_press);
				holder.tv_name.setVisibility(View.GONE);
			} else if (userId.equals(DELETE_MEMBER)) {
				holder.as_im.setVisibility(View.VISIBLE);
				holder.head_text.setVisibility(View.GONE);
				holder.as_im.setAvatar(null, R.drawable.delete_member_gray);
				holder.tv_name.setVisibility(View.GONE);
			} else {
				// Example: "u1|c9" gives base id "u1", which is the key into userInfoMap.
				String baseUserId = userId;
				if (userId.contains("|")) {
					int firstName = userId.indexOf("|");
					baseUserId = userId.substring(0, firstName);
				}
				com.zalmevel.platform.bean.UserInfo userInfo = null;
				String media_id = null;
				String show_name = null;
				String show_color = null;
				// A missing record or non-JSON avatar throws here. The exception is printed, and
				// showUserIcon receives null media_id, name and colour.
				try {
					userInfo = userInfoMap.get(baseUserId);
					String str = userInfo.getAvatar();
					JSONObject json1 = new JSONObject(str);
					media_id = MessageUtils.getDataFromJson(json1, "media_id");
					show_name = MessageUtils.getDataFromJson(json1, "show_name");
					show_color = MessageUtils.getDataFromJson(json1, "show_color");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ActivityUtil.showUserIcon(media_id, show_name, show_color, holder.head_text, holder.as_im);
				holder.tv_name.setVisibility(View.VISIBLE);
				try {
					String name;
					if (userInfo != null)
						name = userInfo.getUsername();
					else {
						name = userId;
					}
					holder.tv_name.setText(name);
				} catch (Exception e) {
					e.printStackTrace();
					holder.tv_name.setText(userId);
				}
			}
			// The tag carries the cell value, a member id or a sentinel, to itemClick.
			holder.as_im.setOnClickListener(itemClick);
			holder.as_im.setTag(userId);
			holder.head_text.setOnClickListener(itemClick);
			holder.head_text.setTag(userId);
			return convertView;
		}
	}

	class ViewHolder {
		RoundText head_text;
		TextView tv_name;
		AsyncImageView as_im;
	}

	/**
	 * Shared handler for member-grid cells. Add preloads the selector with every current member
	 * and opens it with the discussion's member limit, returning under 10086. Remove opens the
	 * member screen in delete mode, returning under 107. A member tap opens the member screen for
	 * viewing only, with no result.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String userId = (String) v.getTag();
			if (userId.equals(ADD_MEMBER)) {
				HrmManager.getManager().clear();
				String currentId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
				// Each current member becomes a PersonNode marked forbidCancle, keyed by its id
				// with "|" plus the current id removed; the name and media id are taken from the
				// kit's user cache when present.
				for (String id : memberIdList) {
					PersonNode personNode = new PersonNode();
					userId = id.replace("|" + currentId, "");
					UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(id);
					if (userInfo != null) {
						String show_name = userInfo.getName();
						Uri uri = userInfo.getPortraitUri();
						if (uri != null) {
							String media_id = ActivityUtil.getRequestParameter(uri.toString(), "media_id");
							personNode.media_id = media_id;
						}
						personNode.baseUserName = show_name;
						personNode.userName = show_name;
						personNode.name = personNode.userName;
					}
					personNode.id = userId;
					personNode.userId = userId;
					personNode.forbidCancle = true;
					HrmManager.getManager().add(personNode.id, personNode);
				}

				Intent i = new Intent(ConversationSetActivity.this, SelectHrmActivity.class);
				i.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
				i.putExtra("selectedType", "2");
				// The limit is passed as a string extra; onActivityResult checks the same limit
				// again before adding.
				i.putExtra("totalNum", MessageUtils.getAddGroupMemberLimit(discussion) + "");
				startActivityForResult(i, 10086);
			} else if (userId.equals(DELETE_MEMBER)) {
				Intent intent = new Intent(ConversationSetActivity.this, ShowDiscussionMemberActivity.class);
				intent.putExtra("targetId", targetId);
				intent.putExtra("isfromdelete", true);
				intent.putStringArrayListExtra("memberIdList", (ArrayList<String>) memberIdList);
				intent.putStringArrayListExtra("memberNameList", (ArrayList<String>) memberNameList);
				intent.putStringArrayListExtra("admins", (ArrayList<String>) admins);
				intent.putExtra("creatorId", creatorId);
				startActivityForResult(intent, 107);
			} else {
				Intent intent = new Intent(ConversationSetActivity.this, ShowDiscussionMemberActivity.class);
				intent.putExtra("targetId", targetId);
				intent.putExtra("isfromdelete", false);
				intent.putStringArrayListExtra("memberIdList", (ArrayList<String>) memberIdList);
				intent.putStringArrayListExtra("memberNameList", (ArrayList<String>) memberNameList);
				intent.putExtra("creatorId", creatorId);
				intent.putStringArrayListExtra("admins", (ArrayList<String>) admins);
				startActivity(intent);
			}
		}
	};

	// 各种item的点击监听
	@Override
	public void onClick(View v) {
		// Each branch matches one view id wired in initView, initData or initConversationRows; ids
		// not listed do nothing.
		if (v.getId() == R.id.rel_chat_report_link) {
			// The configured link may contain "&amp;" entities, which are turned back into "&"
			// before the page opens.
			String reportUrl = WeaverApplication.config.app_chat_report_link.replace("&amp;", "&");
			WebViewActivity.startActivity(this, WeaverApplication.application.getServerAddressNoEmp(), reportUrl,
					LanguageUtil.getText(this, "chat_report"));
		} else if (v.getId() == R.id.rl_group_tip) {
			// The tag screen's result comes back under 102 with result code 101 and is joined into
			// show_flag.
			Intent intent = new Intent(this, DiscussionFlagActivity.class);
			intent.putExtra("targetId", targetId);
			startActivityForResult(intent, 102);
		} else if (v.getId() == R.id.toolbar) {
			finish();

		} else if (v.getId() == R.id.tv_private_add) {
			// Users without the create_group flag get a toast and cannot start a group from a
			// private chat.
			if (!Constants.create_group) {
				Toast.makeText(this, LanguageUtil.getText(this, "no_group_perssion"), Toast.LENGTH_SHORT).show();
				return;
			}
			// With msgSerachPermissControl on, adding members needs at least one tenant entry of
			// the other user that canSendMsg accepts. A server errcode other than "0" is thrown as
			// ServerMessageException and toasted by the error callback.
			if (WeaverApplication.config != null && WeaverApplication.config.msgSerachPermissControl) {
				EMobileTask.doAsync(this, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						String currentId = MessageUtils.getUseridFormTarget(targetId);
						String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/get?id=" + currentId;
						JSONObject result = OkHttpHelper.getInstance(ConversationSetActivity.this).getAndGetJson(url);
						String error = ActivityUtil.getDataFromJson(result, "errcode");
						if (!"0".equals(error)) {
							String errorMessage = ActivityUtil.getDataFromJson(result, "errmsg") + ":" + error;
							throw new ServerMessageException(errorMessage);
						}
						JSONArray tenantlist = ActivityUtil.getArrDataFromJson(result, "userlist");
						for (int i = 0; i < tenantlist.length(); i++) {
							JSONObject jsonObject = tenantlist.getJSONObject(i);
							if (ActivityUtil.canSendMsg(jsonObject)) {
								return true;
							}
						}
						return false;
					}
				}, new Callback<Boolean>() {

					@Override
					public void onCallback(Boolean data) {
						if (data) {
							addNewMember();
						} else {
							ActivityUtil.DisplayToast(ConversationSetActivity.this,
									LanguageUtil.getText(ConversationSetActivity.this, "single_chat_limit"));
						}
					}
				}, new Callback<Exception>() {

					@Override
					public void onCallback(Exception data) {
						ExceptionWorkAndToast.ExceptionToast(ConversationSetActivity.this, data);
					}
				});
			} else {
				addNewMember();
			}
		} else if (v.getId() == R.id.rl_avatar) {
			// The file-assistant avatar opens a full-screen picture: the portrait URL when usable,
			// else text and colour built as in initView, with "#3396FB" as the colour when no
			// default colour applies. Any other avatar opens the person card.
			boolean isfile = targetId.startsWith(MessageSearchActivity.FILE_ASSIST_ID);
			if (isfile) {
				UserInfo myInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
				String grouptext = null;
				String color = "#3396FB";
				String imageUrl = null;
				if (myInfo != null) {
					Uri uri = myInfo.getPortraitUri();
					if (uri != null && StringUtil.isNotEmpty(uri.toString()) && !"default_show_name".equals(uri.toString())) {
						imageUrl = uri.toString();
						color = null;
					} else {
						if (StringUtil.isNotEmpty(myInfo.default_show_name)) {
							grouptext = myInfo.default_show_name;
							color = myInfo.default_show_color;
						} else if (StringUtil.isNotEmpty(title) && title.length() > 2) {
							grouptext = title.substring(title.length() - 2, title.length());
						} else {
							grouptext = title;
						}
					}
				} else {
					if (StringUtil.isNotEmpty(title) && title.length() > 2) {
						grouptext = title.substring(title.length() - 2, title.length());
					} else {
						grouptext = title;
					}
				}

				if (StringUtil.isNotEmpty(imageUrl)) {
					ShowSinglePictureActivity.startActivity(this, imageUrl);
				} else {
					ShowSinglePictureActivity.startActivity(this, grouptext, color);
				}
			} else {
				WeaverUtil.openPersonCard(ConversationSetActivity.this, RongContext.getInstance().getCurrentServiceUrl(), targetId, null);
			}
		} else if (v.getId() == R.id.bt_quit_chat) {// 退出
			isQuitDiscussionDialog();
		} else if (v.getId() == R.id.rl_dis_title) {
			// Only ordinary groups (type "0") can be renamed, and only by the creator or an admin.
			// If the discussion has not loaded, the type check is skipped.
			if (discussion != null) {
				if (!"0".equals(discussion.getGroupType())) {
					return;
				}
			}

			if (MessageUtils.isCurrentUser(creatorId) || MessageUtils.isManagerUser(admins)) {
				Intent intent = new Intent(this, DiscussionTitleActivity.class);
				intent.putExtra("discussion_title", tv_dis_title.getText().toString());
				intent.putExtra("targetId", targetId);
				startActivityForResult(intent, 1);
			}
		} else if (v.getId() == R.id.tv_group_manager) {
			// isCreate tells the manager screen whether the current user is the creator; its
			// result under 108 can hand creatorship to someone else.
			Intent intent = new Intent(this, DiscussionManagerActivity.class);
			intent.putExtra("targetId", targetId);
			intent.putExtra("seeHistoryMsg", seeHistoryMsg);
			intent.putExtra("isCreate", MessageUtils.isCurrentUser(creatorId));
			startActivityForResult(intent, 108);
		} else if (v.getId() == R.id.rl_group2weichat) {
			// The first attempt sends isforce 0; the confirm dialog retries with 1.
			createWeiChatGroup(0);
		} else if (v.getId() == R.id.rl_members || v.getId() == R.id.ll_discussion) {
			// Result code 104 under 103 carries the ids and names removed on that screen.
			Intent intent = new Intent(this, ShowDiscussionMemberActivity.class);
			intent.putExtra("targetId", targetId);
			intent.putExtra("isfromdelete", false);
			intent.putStringArrayListExtra("memberIdList", (ArrayList<String>) memberIdList);
			intent.putStringArrayListExtra("memberNameList", (ArrayList<String>) memberNameList);
			intent.putExtra("creatorId", creatorId);
			intent.putStringArrayListExtra("admins", (ArrayList<String>) admins);
			startActivityForResult(intent, 103);

		} else if (v.getId() == R.id.backdrop) {
			// The edit icon is visible only for the creator and admins, so others cannot change
			// the group avatar.
			if (iv_icon_edit != null && iv_icon_edit.getVisibility() == View.VISIBLE) {
				createUpdateIconDialog();
			}
		} else if (v.getId() == R.id.color_picker_layout) {// 设置气泡颜色
			Intent intent = new Intent(ConversationSetActivity.this, ColorPickActivity.class);
			startActivityForResult(intent, 100);
		} else if (v.getId() == R.id.rl_group_qrcode) {
			GroupQrCodeActivity.startActivity(this, targetId, title);
		} else if (v.getId() == R.id.rl_group_share) {
			groupShare();
		} else if (v.getId() == R.id.de_fr_to_top) {
			// Requests the opposite of the switch state and flips the switch only when the kit
			// reports success with true; errors leave it unchanged.
			final Switch top = (Switch) findViewById(R.id.sw_to_top);
			RongIM.getInstance().setConversationToTop(type, targetId, !top.isChecked(), new RongIMClient.ResultCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean done) {
					if (done) {
						top.toggle();
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		} else if (v.getId() == R.id.de_fr_set_conver) {
			// A checked (muted) switch requests NOTIFY and an unchecked one DO_NOT_DISTURB. The
			// switch is then set from the status the kit returns rather than from the request.
			final Switch mute = (Switch) findViewById(R.id.sw_set_conver);
			Conversation.ConversationNotificationStatus status = mute.isChecked()
					? Conversation.ConversationNotificationStatus.NOTIFY : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
			RongIM.getInstance().setConversationNotificationStatus(type, targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
				@Override
				public void onSuccess(Conversation.ConversationNotificationStatus now) {
					mute.setChecked(now == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		} else if (v.getId() == R.id.ll_clear_message) {
			// Clears this conversation's stored messages through the kit; failures are ignored.
			RongIM.getInstance().clearMessages(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean done) {
					// the open chat (under this screen) shows its rows no more
					MessageListAdapter chat = RongContext.getInstance().getMessageListAdapter();
					if (done && chat != null) {
						chat.clear();
						chat.notifyDataSetChanged();
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}

	/**
	 * Proceeds to the user-data request whenever the blacklist request succeeds; its failure
	 * toasts the error message. When user data loads with true, it seeds the selector with the
	 * current user and this chat's partner (marked forbidCancle) and opens it under 10086.
	 * onActivityResult then turns the private chat into a group.
	 */
	private void addNewMember() {
		CommonRequest.getUserIsInBlackList(this, targetId, new CommonRequestCallback<Boolean, Throwable>() {

			@Override
			public void onSuccess(Boolean isInBlackList) {
				CommonRequest.getUserDatafromServer(ConversationSetActivity.this, targetId, new CommonRequestCallback<Boolean, Throwable>() {

					@Override
					public void onSuccess(Boolean isSucess) {
						if (isSucess) {
							HrmManager.getManager().clear();
							MessageUtils.addCurrentUser2HrmManager();
							PersonNode personNode = new PersonNode();
							String currentId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
							// The partner's id is targetId with "|" plus the current id removed,
							// matching the ids the selector's nodes carry.
							String newtargetId = targetId.replace("|" + currentId, "");
							UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
							if (userInfo != null) {
								String show_name = userInfo.getName();
								Uri uri = userInfo.getPortraitUri();
								if (uri != null) {
									String media_id = ActivityUtil.getRequestParameter(uri.toString(), "media_id");
									personNode.media_id = media_id;
								}
								personNode.baseUserName = show_name;
								personNode.userName = show_name;
								personNode.name = personNode.userName;
								personNode.show_color = userInfo.default_show_color;
								personNode.show_name = userInfo.default_show_name;
							}
							personNode.id = newtargetId;
							personNode.userId = newtargetId;
							personNode.forbidCancle = true;
							HrmManager.getManager().add(personNode.id, personNode);
							Intent intent = new Intent(ConversationSetActivity.this, SelectHrmActivity.class);
							intent.putExtra("selectedType", "2");
							intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
							startActivityForResult(intent, 10086);
						}

					}

					@Override
					public void onFail(Throwable error) {

					}
				});

			}

			@Override
			public void onFail(Throwable error) {
				ToastUtils.showShort(error.getMessage());
			}
		});
	}

	/**
	 * Posts groupid and isforce (0 or 1) to the server on an IO thread and observes on the main
	 * thread. errcode "0" completes with a success toast. "5037" is emitted to onNext, which asks
	 * whether to create again. Any other code fails with the server's errmsg. Exceptions are
	 * printed and also go to onError.
	 */
	private void createWeiChatGroup(int repeatpull) {
		Observable.create(new ObservableOnSubscribe<JSONObject>() {
			@Override
			public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
				String url = WeaverApplication.application.getServerAddressNoEmp() + "/emp/api/msg/group/client/wxgroup/create";
				// 参数groupid: 群讨论组内部id
				// isforce: 是否重复创建，0/1 0 表示否，1表示是, 选传，默认为0
				try {
					JSONObject object = new JSONObject();
					object.put("groupid", targetId);
					object.put("isforce", repeatpull);
					JSONObject result = OkHttpHelper.getInstance(context).postJsonObjectAndGetJson(url, object);
					String errcode = MessageUtils.getDataFromJson(result, "errcode");
					if ("0".equals(errcode)) {
						e.onComplete();
						return;
					} else if ("5037".equals(errcode)) {
						e.onNext(result);
						return;
					} else {
						String errmsg = MessageUtils.getDataFromJson(result, "errmsg");
						e.onError(new Throwable(errmsg));
					}
				} catch (Exception e1) {
					// Exceptions here are printed and passed to onError, which toasts their
					// message.
					e1.printStackTrace();
					e.onError(e1);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(JSONObject jsonObject) {
				// The plain Throwable has no message, so onError shows no toast; it only ends
				// handling after the dialog is shown.
				isCreateWeiChatDialog();
				onError(new Throwable());
			}

			@Override
			public void onError(Throwable e) {
				if (StringUtil.isNotEmpty(e.getMessage())) {
					ActivityUtil.DisplayToast(context, e.getMessage());
				}
			}

			@Override
			public void onComplete() {
				ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "create_success"));
			}
		});

	}

	/**
	 * Confirming retries the creation with isforce 1; cancelling does nothing.
	 */
	private void isCreateWeiChatDialog() {
		final AlertDialog dialog = new AlertDialog(context).builder();
		dialog.setTitle(LanguageUtil.getText(context, "prompt"));
		dialog.setMsg(LanguageUtil.getText(context, "create_weichat_again"));
		dialog.setPositiveButton(LanguageUtil.getText(context, "sure"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createWeiChatGroup(1);
			}
		});
		dialog.setNegativeButton(LanguageUtil.getText(context, "file_cancel"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
	}

	/**
	 * Requests share data for this group. The share_info string becomes a CustomShareMessage whose
	 * content is its "content" field and whose extra is the whole string, and the resend list
	 * opens to pick recipients. An empty or non-JSON share_info throws, is printed, and nothing
	 * opens.
	 */
	private void groupShare() {
		if (TextUtils.isEmpty(targetId)) {
			return;
		}
		CommonRequest.GroupQrCodeRequest(this, targetId, new CommonRequestCallback<JSONObject, Exception>() {
			@Override
			public void onSuccess(JSONObject responseJson) {
				try {
					String share_info = responseJson.optString("share_info", "");
					CustomShareMessage customShareMessage = new CustomShareMessage();
					customShareMessage.setContent(new JSONObject(share_info).optString("content", ""));
					customShareMessage.setExtra(share_info);
					ResendListActivity.startActivity(context, customShareMessage, LanguageUtil.getText(context, "doc_share_text"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the discussion from the kit cache and returns early when none is cached. Ordinary
	 * groups hide the QR and share rows unless group_share is on and QR joining is allowed, and
	 * then show them for the creator and admins, or for everyone when plain members may add
	 * people. Department and all-staff groups hide both rows and quit, and drop both sentinels.
	 */
	private void updateAddAndShareView() {
		Discussion cached = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
		if (cached == null) {
			return;
		}
		discussion = cached;
		if (discussion != null) {
			if ("0".equals(discussion.getGroupType())) {// 普通群
				if (rl_group_qrcode != null) {
					rl_group_qrcode.setVisibility(View.GONE);
				}
				if (rl_group_share != null) {
					rl_group_share.setVisibility(View.GONE);
				}
				if (Constants.group_share && discussion.isDRCodeAddGroupUser()) {
					if (MessageUtils.isCurrentUser(creatorId) || MessageUtils.isManagerUser(admins)) {
						if (rl_group_qrcode != null) {
							rl_group_qrcode.setVisibility(View.VISIBLE);
						}
						if (rl_group_share != null) {
							rl_group_share.setVisibility(View.VISIBLE);
						}
					} else if (discussion.isCommonMembersAddGroupUser()) {
						if (rl_group_qrcode != null) {
							rl_group_qrcode.setVisibility(View.VISIBLE);
						}
						if (rl_group_share != null) {
							rl_group_share.setVisibility(View.VISIBLE);
						}
					}
				}
				// Plain members of an ordinary group that lets members add people get the add
				// button. The contains check stops repeated calls, such as the one in onResume,
				// from adding it twice.
				if (!MessageUtils.isCurrentUser(creatorId) && !MessageUtils.isManagerUser(admins)
						&& discussion.isCommonMembersAddGroupUser() && !groupData.contains(ADD_MEMBER)) {
					groupData.add(ADD_MEMBER);
				}
			} else {// 部门、全员群
				if (rl_group_qrcode != null && rl_group_qrcode.getVisibility() != View.GONE) {
					rl_group_qrcode.setVisibility(View.GONE);
				}
				if (rl_group_share != null && rl_group_share.getVisibility() != View.GONE) {
					rl_group_share.setVisibility(View.GONE);
				}
				bt_quit_chat.setVisibility(View.GONE);
				if (groupData.contains(ADD_MEMBER)) {
					groupData.remove(ADD_MEMBER);
				}
				if (groupData.contains(DELETE_MEMBER)) {
					groupData.remove(DELETE_MEMBER);
				}
			}
		}
	}

	/**
	 * Asks before leaving. On success it toasts through the application context, since this screen
	 * is about to close. It then finishes the first ConversationActivity in the activity stack and
	 * this screen; errors are ignored.
	 */
	private void isQuitDiscussionDialog() {
		final AlertDialog dialog = new AlertDialog(ConversationSetActivity.this).builder();
		dialog.setMsg(LanguageUtil.getText(this, "quit_group_tip"));
		dialog.setCancelable(true);
		dialog.setNegativeButton(LanguageUtil.getText(ConversationSetActivity.this, "cancel"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		dialog.setPositiveButton(LanguageUtil.getText(this, "sure"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RongIM.getInstance().quitDiscussion(targetId, new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {
						ActivityUtil.DisplayToast(WeaverApplication.application,
								LanguageUtil.getText(ConversationSetActivity.this, "quit_success"));
						try {
							for (Activity activity : AppClose.getInstance().getActivitys()) {
								if (activity instanceof ConversationActivity) {
									((ConversationActivity) activity).finish();
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * Offers album and camera. Case 1 opens the gallery for a single image with request code 188.
	 * Case 2 checks the camera permission and takes a picture with CameraTool, whose result
	 * onActivityResult reads under 105. A denied permission just returns.
	 */
	private void createUpdateIconDialog() {
		final IosDialog iosDialog = new IosDialog(this).builder();
		SheetItem item_zhaoxiang = new SheetItem(LanguageUtil.getText(this, "camera_capture_btn"), "", 2);
		SheetItem item_photo = new SheetItem(LanguageUtil.getText(this, "album"), "", 1);
		List<SheetItem> data = new ArrayList<>();
		data.add(item_photo);
		data.add(item_zhaoxiang);
		iosDialog.setSheetItems(data, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int position) {
				switch (position) {
				case 1:// 照片
					int requestCode = 188;
					int backGroundColor = 0;
					try {
						// The gallery's colours fall back to 0 when the top-menu manager cannot
						// supply them; the screenshot flag and font index come from config and
						// preferences.
						backGroundColor = TopMenuManager.getManager().getBackGroundColor();
					} catch (Exception e) {
						e.printStackTrace();
					}
					boolean no_screen = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot;
					int textColor = 0;
					try {
						textColor = TopMenuManager.getManager().getTitleColor();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						PictureSelector.create(ConversationSetActivity.this).openGallery(PictureMimeType.ofImage()).selectionMode(PictureConfig.SINGLE)
								.setNoScreen(no_screen).setStatusBarColorPrimaryDark(backGroundColor).setTitleTextColor(textColor)
								.setFontSizeStyle(WeaverApplication.mPref.getInt("currentIndex", 1)).forResult(requestCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:// 拍照
					PatternLockUtils.setThirdChangeSymb();
					if (ActivityUtil.hasPermission(ConversationSetActivity.this, Manifest.permission.CAMERA,
							String.format(LanguageUtil.getText(ConversationSetActivity.this, "no_cammer_permission1"),
									LanguageUtil.getText(ConversationSetActivity.this, "app_name")))) {
						CameraTool camera = CameraTool.getInstance(ConversationSetActivity.this);
						camera.setUseTimeName(true);
						camera.takePicture();
					} else {
						return;
					}
					break;
				default:
					break;
				}
			}
		});
		iosDialog.show();
	}

	/**
	 * Renames the discussion. An empty entry toasts, and an entry equal to the title after
	 * trimming toasts and stops. Otherwise the trimmed name is sent to the kit, and on success the
	 * views and listeners are updated with the entered text.
	 */
	private void createEditDialog() {
		final AlertEditeDialog dialog = new AlertEditeDialog(this).builder();
		dialog.setCancelable(true);
		dialog.setTitle(LanguageUtil.getText(this, "change_discussion_title"));
		dialog.setEditMsg(title);
		dialog.setNegativeButton(LanguageUtil.getText(this, "rc_cs_cancel"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		dialog.setPositiveButton(LanguageUtil.getText(this, "rc_dialog_ok"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String editMsg = dialog.getEditMsg();
				if (StringUtil.isEmpty(editMsg)) {
					Toast.makeText(ConversationSetActivity.this, LanguageUtil.getText(ConversationSetActivity.this, "discussion_is_not_null"),
							Toast.LENGTH_SHORT).show();
				} else {
					if (editMsg.trim().equals(title)) {
						Toast.makeText(ConversationSetActivity.this, LanguageUtil.getText(ConversationSetActivity.this, "discussion_title_samle"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					RongIM.getInstance().setDiscussionName(targetId, editMsg.trim(), new RongIMClient.OperationCallback() {
						@Override
						public void onSuccess() {
							updateDiscussionTitleView(editMsg);
						}

						@Override
						public void onError(RongIMClient.ErrorCode e) {
							ActivityUtil.DisplayToast(ConversationSetActivity.this,
									LanguageUtil.getText(ConversationSetActivity.this, "modify_failure"));
						}
					});
				}
			}
		});
		dialog.show();
	}

	/**
	 * Updates each title view that exists in the current layout, then sends an in-process
	 * broadcast "Edit_Discussion_Title_Success" with newTitle so other screens can update their
	 * titles.
	 */
	private void updateDiscussionTitleView(String title) {
		if (tv_dis_title != null) {
			tv_dis_title.setText(title);
		}
		if (tv_group_title != null) {
			tv_group_title.setText(title);
		}
		if (collapsingToolbarLayout != null) {
			collapsingToolbarLayout.setTitle(title);
		}
		Intent intent = new Intent("Edit_Discussion_Title_Success");
		intent.putExtra("newTitle", title);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// 选择后的结果的回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch pairs a request code started in this file with the result code its screen
		// returns; unmatched pairs are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 102 && resultCode == 101) {// 群标签返回
			if (data != null) {
				// The returned tags are joined with commas; for ["a", "b"] the text becomes "a,b".
				ArrayList<String> flagData = data.getStringArrayListExtra("flag_data");
				if (flagData != null) {
					StringBuilder build = new StringBuilder();
					for (String flag : flagData) {
						build.append("," + flag);
					}
					String showFlag = build.toString().replaceFirst(",", "");
					show_flag.setText(showFlag);
				}

			}
		} else if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
			// Builds "id|corpId" ids from the picked PersonNodes. A private chat skips the current
			// user and the partner, and a discussion skips existing members. Each new person gets
			// a userInfoMap record and a kit UserInfo cached with a media URL, so avatars show at
			// once.
			Map<String, Node> list = HrmManager.getManager().getData();
			List<String> lastMemberList = new ArrayList<String>();
			List<String> lastMemberNameList = new ArrayList<String>();
			String corpId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
			String current = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
			StringBuffer buffer = new StringBuffer();
			for (Node u : list.values()) {
				if (u instanceof PersonNode) {
					if (type == Conversation.ConversationType.PRIVATE) {
						if ((u.id + "|" + corpId).equalsIgnoreCase(current) || (u.id + "|" + corpId).equalsIgnoreCase(targetId)) {
							continue;
						}
					} else {
						if (memberIdList != null && memberIdList.contains(u.id + "|" + corpId)) {
							continue;
						}
					}
					lastMemberList.add(u.id + "|" + corpId);
					com.zalmevel.platform.bean.UserInfo userInfo = new com.zalmevel.platform.bean.UserInfo();
					if (StringUtil.isNotEmpty(u.name)) {
						lastMemberNameList.add(u.name);
						buffer.append(((PersonNode) u).name + ",");
						userInfo.setUsername(u.name);
					} else {
						lastMemberNameList.add(((PersonNode) u).baseUserName);
						buffer.append(((PersonNode) u).baseUserName + ",");
						userInfo.setUsername(((PersonNode) u).baseUserName);
					}
					PersonNode p = (PersonNode) u;
					// Nodes without an avatar get one built as JSON from media_id, show_name and
					// show_color, the same shape getView parses.
					if (StringUtil.isEmpty(p.avatar)) {
						JSONObject json = new JSONObject();
						try {
							json.put("media_id", u.media_id);
							json.put("show_name", u.show_name);
							json.put("show_color", u.show_color);
						} catch (Exception e) {
							e.printStackTrace();
						}
						userInfo.setAvatar(json.toString());
					} else {
						userInfo.setAvatar(p.avatar);
					}
					userInfo.setBaseUserId(u.id);
					userInfoMap.put(u.id, userInfo);
					try {
						String avatar_url = userInfo.getAvatar();
						JSONObject jsonObject = new JSONObject(avatar_url);
						String media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
						String id = userInfo.getBaseUserId() + "|" + corpId;
						String name = userInfo.getUsername();
						String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;
						UserInfo user = new UserInfo(id, name, Uri.parse(url));
						RongUserInfoManager.getInstance().putUserInfoInCache(user);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Nothing new was picked, so the selector state is cleared and the user is told
			// everyone is already a member.
			if (lastMemberList.isEmpty()) {
				HrmManager.getManager().clear();
				Toast.makeText(this, LanguageUtil.getText(ConversationSetActivity.this, "member_exist"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (type == Conversation.ConversationType.PRIVATE) {
				// The limit comes from group_limit, and a value that is not a number counts as
				// 500. With "abc" and 501 picks the toast shows and nothing is created.
				if (lastMemberList.size() > NumberUtils.toInt(Constants.group_limit, 500)) {
					HrmManager.getManager().clear();
					Toast.makeText(this, LanguageUtil.getText(ConversationSetActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
					return;
				}
				// The partner is added back into HrmManager before creating the group, so the
				// selection plus the partner are present for createDiscussionOrPluginActivity. The
				// first open ConversationActivity is then finished.
				String id = targetId.replace("|" + corpId, "");
				PersonNode newperson = new PersonNode();
				UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
				if (userInfo != null) {
					newperson.baseUserName = userInfo.getName();
					newperson.userName = userInfo.getName();
					Uri uri = userInfo.getPortraitUri();
					if (uri != null) {
						String media_id = ActivityUtil.getRequestParameter(uri.toString(), "media_id");
						newperson.media_id = media_id;
					}
					newperson.name = newperson.userName;
					newperson.show_name = userInfo.default_show_name;
					newperson.show_color = userInfo.default_show_color;
				}
				newperson.id = id;
				newperson.userId = id;
				HrmManager.getManager().add(id, newperson);
				MessageUtils.createDiscussionOrPluginActivity(this, RongContext.getInstance().getCurrentServiceUrl());
				for (Activity activity : AppClose.getInstance().getActivitys()) {
					if (activity instanceof ConversationActivity) {
						activity.finish();
						break;
					}
				}
			} else if (type == Conversation.ConversationType.DISCUSSION) {
				// Selector state is cleared first, so every outcome below starts clean. Example:
				// with 48 members, 5 picks and a limit of 50, 53 exceeds it and the toast shows.
				HrmManager.getManager().clear();
				if (memberIdList.size() + lastMemberList.size() > MessageUtils.getAddGroupMemberLimit(discussion)) {
					Toast.makeText(this, LanguageUtil.getText(ConversationSetActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
					return;
				}
				RongIM.getInstance().addMemberToDiscussion(targetId, lastMemberList, new RongIMClient.ResultCallback() {
					@Override
					public void onSuccess(Object response) {
						JSONObject jsonObj = (JSONObject) response;
						// A response with "inviterMems" only toasts the add_member_tip text and
						// leaves the local lists unchanged. Otherwise the new ids and names are
						// appended and the grid is rebuilt with the same five-or-six rule as
						// updateDiscussionMemberViews, but without filtering by loaded records.
						if (jsonObj.has("inviterMems")) {
							DisplayToast(LanguageUtil.getText(ConversationSetActivity.this, "add_member_tip"));
						} else {
							memberIdList.addAll(lastMemberList);
							memberNameList.addAll(lastMemberNameList);
							if (tv_discussion_total != null)
								tv_discussion_total.setText(memberIdList.size() + LanguageUtil.getText(ConversationSetActivity.this, "person"));
							if (memberIdList != null && memberIdList.size() > 0) {
								groupData.clear();
								if (MessageUtils.isCurrentUser(creatorId) || MessageUtils.isManagerUser(admins)) {
									if (memberIdList.size() > 5) {
										groupData.add(memberIdList.get(0));
										groupData.add(memberIdList.get(1));
										groupData.add(memberIdList.get(2));
										groupData.add(memberIdList.get(3));
										groupData.add(memberIdList.get(4));
									} else {
										groupData.addAll(memberIdList);
									}
									groupData.add(ADD_MEMBER);
									groupData.add(DELETE_MEMBER);
								} else {
									if (memberIdList.size() > 6) {
										groupData.add(memberIdList.get(0));
										groupData.add(memberIdList.get(1));
										groupData.add(memberIdList.get(2));
										groupData.add(memberIdList.get(3));
										groupData.add(memberIdList.get(4));
										groupData.add(memberIdList.get(5));
									} else {
										groupData.addAll(memberIdList);
									}
								}
								updateAddAndShareView();
								if (listMemberAdapter != null) {
									listMemberAdapter.notifyDataSetChanged();
								}
							}
						}
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {
						ActivityUtil.DisplayToast(ConversationSetActivity.this,
								LanguageUtil.getText(ConversationSetActivity.this, "add_failed"));
					}
				});
			}
		} else if (requestCode == 105 || requestCode == 188) {// 拍照或相册选图
			// Camera results come from CameraTool's cache path and gallery results from the first
			// selected item; either way, no path means nothing to upload.
			File decfile = null;
			String decpath = null;
			if (requestCode == 105) {
				CameraTool camera = CameraTool.getInstance(this);
				try {
					camera.onActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				decpath = camera.getCachePath();
				if (StringUtil.isEmpty(decpath)) {
					return;
				}
				decfile = new File(decpath);
			} else if (requestCode == 188) {
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				if (selectList != null && selectList.size() > 0) {
					decpath = selectList.get(0).getPath();
					decfile = new File(decpath);
				} else {
					return;
				}
			}

			final File finalFile = decfile;
			final String finalPath = decpath;
			EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					HashMap<String, String> params = new HashMap<String, String>();
					// Uploads the image as a group image. On errcode "0" the new media id is
					// stored as this group's icon in the message database, and the avatar shows
					// the local file on the main thread; failures are silent.
					String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/upload?type=image&from=group";
					try {
						OkHttpHelper.getInstance(ConversationSetActivity.this).uploadImage(url, finalFile, new DownLoadListener() {
							@Override
							public void success(Object response) {
								JSONObject jsonObject = (JSONObject) response;
								if ("0".equals(ActivityUtil.getDataFromJson(jsonObject, "errcode"))) {
									String media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
									MessageDatabaseManager.getInstance().ChangeGroupIcon(targetId, media_id);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (discussion_iv != null) {
												discussion_iv.setAvatar("file://" + finalPath, R.drawable.rc_default_group_portrait);
											}
										}
									});
								}
							}

							@Override
							public void onDownLoading(long downloaded) {
							}

							@Override
							public void failed(Exception e) {
							}
						}, params);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}, new Callback<Boolean>() {
				@Override
				public void onCallback(Boolean data) {
				}
			});
		} else if (requestCode == 103 && resultCode == 104) {
			final Dialog loadingDialog = ActivityUtil.createLoadingDialog(this, LanguageUtil.getText(this, "update_data"));
			loadingDialog.show();
			// Removes each returned id and name by value, then rebuilds the grid. The loading
			// dialog is shown and dismissed within this call.
			ArrayList<String> ids = data.getStringArrayListExtra("dele_ids");
			ArrayList<String> names = data.getStringArrayListExtra("dele_names");
			for (String s : ids) {
				if (memberIdList.contains(s)) {
					memberIdList.remove(s);
				}
			}
			for (String s : names) {
				if (memberNameList.contains(s)) {
					memberNameList.remove(s);
				}
			}
			updateDiscussionMemberViews();
			if (listMemberAdapter != null) {
				listMemberAdapter.notifyDataSetChanged();
			}
			loadingDialog.dismiss();

		} else if (requestCode == 107 && resultCode == RESULT_OK && data != null) {
			final Dialog loadingDialog = ActivityUtil.createLoadingDialog(this, LanguageUtil.getText(this, "update_data"));
			loadingDialog.show();
			try {
				// Each deleted record is removed from memberIdList by base user id and from
				// memberNameList by username; any exception is printed and the grid keeps its
				// previous state.
				ArrayList<com.zalmevel.platform.bean.UserInfo> deleList = (ArrayList<com.zalmevel.platform.bean.UserInfo>) data.getSerializableExtra("deletesSaveList");
				for (com.zalmevel.platform.bean.UserInfo g : deleList) {
					memberIdList.remove(g.getBaseUserId());
					memberNameList.remove(g.getUsername());
				}
				updateDiscussionMemberViews();
				if (listMemberAdapter != null) {
					listMemberAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog.dismiss();
		} else if (requestCode == 108 && resultCode == RESULT_OK) {
			// When creatorship moved, the manager entry and the remove cell go away, and
			// initCreatorViews recomputes the rows for the new creatorId.
			if (data.getBooleanExtra("change_result", false)) {
				creatorId = data.getStringExtra("new_createId");
				if (tv_group_manager != null) {
					tv_group_manager.setVisibility(View.GONE);
					iv_group_manager_divder.setVisibility(View.GONE);
					groupData.remove(DELETE_MEMBER);
					if (listMemberAdapter != null) {
						listMemberAdapter.notifyDataSetChanged();
					}
				}
				initCreatorViews();
			}
		} else if (requestCode == 1 && resultCode == 8080) {
			// The rename screen returns the new title, which goes through the same update and
			// broadcast as a rename done here.
			String title = data.getStringExtra("newTitle");
			updateDiscussionTitleView(title);
		} else if (requestCode == 100) {
			try {
				// Keeps only the last six hex digits: "FF3396FB" becomes "#3396FB". A value of six
				// characters or fewer is cached as an empty string, which onResume treats as the
				// default colour.
				String color = data.getStringExtra("selectColor");
				if (!TextUtils.isEmpty(color) && color.length() > 6) {
					color = "#" + color.substring(color.length() - 6);
				} else {
					color = "";
				}
				ActivityUtil.savePickColorToCache(data == null ? "" : color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keys of the info-grid entries, used both by GroupInfoAdapter for icons and labels and by
	 * clickGroupSetItem to pick a screen.
	 */
	private static final String group_picture = "group_picture";
	private static final String group_file = "group_file";
	private static final String group_url = "group_url";
	private static final String group_search = "group_search";
	private static final String group_notice = "group_notice";

	/**
	 * Turns each info key into an icon and a localised label; the same list instance feeds the
	 * item-click handler.
	 */
	class GroupInfoAdapter extends BaseAdapter {
		private List<String> infodata;

		public GroupInfoAdapter(List<String> infodata) {
			this.infodata = infodata;
		}

		@Override
		public int getCount() {
			return infodata.size();
		}

		@Override
		public Object getItem(int position) {
			return infodata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			groupViewHolder holder = null;
			if (convertView != null) {
				holder = (groupViewHolder) convertView.getTag();
			} else {
				holder = new groupViewHolder();
				convertView = View.inflate(ConversationSetActivity.this, R.layout.group_info_item, null);
				holder.im_icon = (ImageView) convertView.findViewById(R.id.im_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			String title = infodata.get(position);
			if (title.equals(group_notice)) {
				holder.im_icon.setImageResource(R.drawable.group_notice);
				holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "discussion_notice"));
			} else if (title.equals(group_file)) {
				holder.im_icon.setImageResource(R.drawable.group_file);
				holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "file_tip"));
			} else if (title.equals(group_picture)) {
				holder.im_icon.setImageResource(R.drawable.group_pictrue);
				holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "picture"));
			} else if (title.equals(group_search)) {
				holder.im_icon.setImageResource(R.drawable.group_search);
				holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "search"));
			} else if (title.equals(group_url)) {
				holder.im_icon.setImageResource(R.drawable.group_url);
				holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "collect_link"));
			}
			return convertView;
		}
	}

	class groupViewHolder {
		ImageView im_icon;
		TextView tv_name;
	}

	/**
	 * Sets the shared static seeHistoryMsg: the given id when confirmed, otherwise "0".
	 */
	static class seeHistoryClick {
		/* 设置isetHistory标签 */
		void CheckBoxClick(boolean confirm, String id) {
			if (confirm) {
				seeHistoryMsg = id;
			} else {
				seeHistoryMsg = "0";
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the event bus stops calling this screen after
		// it is gone.
		super.onDestroy();
		try {
			RongContext.getInstance().getEventBus().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-member discussion skips the colour refresh, matching the stripped-down view.
		if (type == Conversation.ConversationType.DISCUSSION && discussion != null) {
			List<String> list = discussion.getMemberIdList();
			if (list.isEmpty() || !MessageUtils.isGroupMember(list)) {
				return;
			}
		}
		try {
			if (show_rect != null) {
				// The preview uses the cached bubble colour or "#A1D3FF" when none is stored.
				// updateAddAndShareView runs again because the cached discussion may have changed
				// while another screen was open.
				String color = ActivityUtil.getPickColorFromCache();
				if (StringUtil.isEmpty(color)) {
					color = "#A1D3FF";
				}
				show_rect.cicleColor = Color.parseColor(color);
				show_rect.invalidate();
				updateAddAndShareView();
			}
		} catch (Exception e) {
			// A colour string that cannot be parsed falls back to the default preview colour.
			e.printStackTrace();
			show_rect.cicleColor = Color.parseColor("#A1D3FF");
			show_rect.invalidate();
		}
	}
}
