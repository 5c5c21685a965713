/*
 * Shows the members of a discussion group in a searchable list with a letter index, and lets the
 * user act on them in one of several modes chosen by intent extras: open a person card, pick one
 * member, pick members to mention, pick members to remove, or pick a new creator. Member ids come
 * from the intent or from the discussion fetched through RongIM. requestMemberDatas turns them
 * into sorted UserInfo rows and a letter array off the main thread, and initview then builds the
 * search header, index bar and click handlers. The list field is the adapter's data and is
 * filtered in place, while searchCache holds the full set. Each mode returns its result through
 * setResult with its own code.
 */
package weaver.fw.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.RongMentionManager;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.LetterIndexView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PinyinUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 讨论组成员显示 activity
 */
public class ShowDiscussionMemberActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result extra key for the chosen member's combined user id in single-select mode.
	 */
	public static String SINGLE_SELECT_ID = "single_user_id";

	/**
	 * Result extra key for the chosen member's display name in single-select mode.
	 */
	public static String SINGLE_SELECT_NAME = "single_user_name";

	/**
	 * Result code passed to setResult when a single member is picked.
	 */
	public static int SINGLE_SELECT_REQCODE = 103;

	/**
	 * Context used inside anonymous callbacks, where this would be the callback object.
	 */
	private ShowDiscussionMemberActivity activity;

	private ListView list_view;

	/**
	 * Distinct first letters of the loaded members, in sorted order, for the letter index bar;
	 * filled by the background task.
	 */
	private String[] array;

	/**
	 * Discussion id used to fetch members, remove members and change the creator.
	 */
	private String targetId;

	/**
	 * Admin ids in the combined "userId|ryudid" form, compared directly against each row's base
	 * user id.
	 */
	private ArrayList<String> admins;

	/**
	 * New-creator mode: the current creator is dropped from the member ids and a tap asks for
	 * confirmation.
	 */
	private boolean change_admin;

	/**
	 * Combined ids checked in the Ding removal mode, returned with result code 112.
	 */
	private ArrayList<String> ding_deleteids;

	/**
	 * Ding removal mode; it also enables the local HRM lookup fallback while loading.
	 */
	private boolean from_ding;

	/**
	 * Removal mode: members are removed through RongIM from this screen, and the creator (plus
	 * admins, for non-creators) are filtered out first.
	 */
	private boolean isfromdelete;

	/**
	 * Rows bound by the adapter; search replaces its contents in place, so adapter indexes always
	 * refer to the current filtered content.
	 */
	private List<UserInfo> list;

	private showMemberAdapter adapter;

	private boolean isFromAt; // @时跳到此界面

	/**
	 * Rows checked in removal mode; each one also has its checked flag set.
	 */
	private List<UserInfo> clickdeletes;

	/**
	 * Sent back by the back button with result code 104 when it holds at least one id.
	 */
	private List<String> deleteids;

	private List<String> deletenames;

	private TextView tv_title;

	private TextView iv_right;

	/**
	 * Creator id, matched both as a whole id and by the "userId|" prefix.
	 */
	private String creatorId;

	/**
	 * Raw member ids from the intent or the discussion; removal mode edits this list in place.
	 */
	private ArrayList<String> memberIdList;

	private TextView tv_chose_all;

	/**
	 * Full member set captured on the first search keystroke; filtering always reads from it, and
	 * successful removals also drop rows from it.
	 */
	private List<UserInfo> searchCache = new ArrayList<UserInfo>();

	/**
	 * Set while a removal request is pending so a second tap does not send another one.
	 */
	private boolean isDoing;

	private String taskName;

	private ArrayList<String> memberNameList;

	/**
	 * Members removed successfully during this screen, returned by finish.
	 */
	private ArrayList<UserInfo> deletesSaveList = new ArrayList<>();

	/**
	 * Sentinel base user id for the synthetic "everyone" row added in mention mode.
	 */
	private String atAllId = "at_all";


	/**
	 * Single-select mode: a tap returns the member to the caller instead of opening a card.
	 */
	private boolean isSingle;


	/**
	 * Caches the views of one list row; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		AsyncImageView userinfo_icon;

		TextView tv_name;

		TextView tv_admin;

		TextView show_letter;

		ImageView im_check;

		RoundText head_text;

		View botttom_line;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_dismember_layout);
		setWaterView(true);
		activity = ShowDiscussionMemberActivity.this;
		// Every mode flag is read before loading starts, because the background task and initview
		// branch on them.
		Intent intent = getIntent();
		targetId = intent.getStringExtra("targetId");
		isSingle = intent.getBooleanExtra("isSingle",false);
		taskName = intent.getStringExtra("taskName");
		isfromdelete = intent.getBooleanExtra("isfromdelete", false);
		memberIdList = intent.getStringArrayListExtra("memberIdList");
		memberNameList = intent.getStringArrayListExtra("memberNameList");
		change_admin = intent.getBooleanExtra("change_admin", false);
		creatorId = intent.getStringExtra("creatorId");
		isFromAt = intent.getBooleanExtra("IsFrom@", false);
		admins = intent.getStringArrayListExtra("admins");
		from_ding = intent.getBooleanExtra("from_ding", false);
		// The adapter must exist before initData, since both load paths end in initview, which
		// attaches it.
		adapter = new showMemberAdapter();
		initData();
	}

	/**
	 * When the intent has no member ids, they are first fetched from the discussion. On a fetch
	 * error only initview runs, so the screen still opens, with an empty list.
	 */
	private void initData() {
		list = new ArrayList<UserInfo>();
		if (memberIdList != null && !memberIdList.isEmpty()) {
			requestMemberDatas();
		} else {
			RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {

				@Override
				public void onSuccess(Discussion discussion) {
					try {
						// The cast assumes the returned list is an ArrayList; later steps modify
						// it in place.
						memberIdList = (ArrayList<String>) discussion.getMemberIdList();

						if (StringUtil.isEmpty(creatorId)) {
							creatorId = discussion.getCreatorId();
						}

						// Admins from the intent take priority. The exception is new-creator mode,
						// where the next block always reloads them from the discussion.
						if (admins == null) {
							admins = (ArrayList<String>) discussion.getAdmins();
						}
						if (change_admin) {
							// Dropping the creator keeps them from being offered as their own
							// successor.
							memberIdList.remove(creatorId);
							admins = (ArrayList<String>) discussion.getAdmins();
						}
						requestMemberDatas();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					initview();
				}
			});
		}
	}

	private void requestMemberDatas() {
		// The Callable runs in the background and fills list and array. Both callbacks call
		// initview, so the UI is built on success and on failure, and failure also shows a toast.
		EMobileTask.doAsync(this, null, getString(R.string.load_ing), new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {

				try {
					if (isfromdelete && memberIdList != null) {
						//删除时需要把创建者和管理员去掉
						String userId = WeaverApplication.config.contacts.userId;
						boolean isCreator = false;
						// The current user counts as creator if creatorId equals their id or
						// starts with "id|". For example, user "42" matches "42|x" but not
						// "421|x".
						if (!TextUtils.isEmpty(creatorId) && (creatorId.equals(userId) || creatorId.startsWith(userId + "|"))) {
							isCreator = true;
						}

						// Removing through the iterator avoids a ConcurrentModificationException.
						// The creator is always removed, and admins are removed too unless the
						// current user is the creator.
						Iterator<String> iterator = memberIdList.iterator();
						while (iterator.hasNext()) {
							String next = iterator.next();
							//去除创建者
							if (next.equals(creatorId)) {
								iterator.remove();
							} else if (admins != null && !admins.isEmpty() && !isCreator) {
								for (String admin : admins) {
									if (next.equals(admin)) {
										iterator.remove();
										break;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Each JSON entry is read for user_name, userId, user_avatar and
				// simple_pinyin_name.
				JSONArray jsonArray = ActivityUtil.getUserDataIfNoLocalByServer(activity,memberIdList);

				// In Ding mode, when fewer or more entries come back than ids were asked for, the
				// local HRM data is used instead, but only if sync is enabled and a sync stamp
				// exists.
				if (from_ding && jsonArray.length() != memberIdList.size() && WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty( HrmUtil.getSyncHrmStamp() )) {
					jsonArray = HrmUtil.getInstance().getUserDatasByLocal(activity,memberIdList);
				}

				// ryudid is appended to every userId to form the "userId|ryudid" base id used by
				// the admin checks, mentions and removal.
				String ryudId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String user_name = ActivityUtil.getDataFromJson(jsonObject, "user_name");
						String userId = ActivityUtil.getDataFromJson(jsonObject, "userId");
						String user_avatar = ActivityUtil.getDataFromJson(jsonObject, "user_avatar");
						final String simplePinYin = ActivityUtil.getDataFromJson(jsonObject, "simple_pinyin_name");

						UserInfo userInfo = new UserInfo();
						userInfo.setUsername(user_name);
						String pingYin = PinyinUtils.getPingYin(user_name).toUpperCase();
						userInfo.setPinyin(pingYin);
						// A pinyin string that starts with A–Z gives that letter. Anything else,
						// such as a digit, gives "#". An empty pinyin throws here, and the catch
						// skips only that row.
						String substring = pingYin.substring(0, 1);
						if (substring.matches("[A-Z]")) {
							userInfo.setFirstLetter(substring);
						} else {
							userInfo.setFirstLetter("#");
						}
						userInfo.setChecked(false);
						userInfo.setBaseUserId(userId + "|" + ryudId);
						userInfo.setAvatar(user_avatar);
						if(StringUtil.isNotEmpty( simplePinYin )){
							// Stored in lowercase so search can match it against the lowercased
							// keyword.
							userInfo.setSimplePinYin(simplePinYin.toLowerCase());
						}
						list.add(userInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Sorts by letter with "#" rows last; for example, letters Z, #, A become A, Z, #.
				// Collections.sort is stable, so rows with the same letter keep their input order.
				Collections.sort(list, new Comparator<UserInfo>() {
					@Override
					public int compare(UserInfo o1, UserInfo o2) {
						if (o1.getFirstLetter().contains("#")) {
							return o2.getFirstLetter().contains("#") ? 0 : 1;
						} else if (o2.getFirstLetter().contains("#")) {
							return -1;
						} else {
							return o1.getFirstLetter().compareTo(o2.getFirstLetter());
						}
					}
				});
				//把加载过来的所有人的首字母
				List<String> letterList = new ArrayList<>();
				// Because list is already sorted, the distinct letters come out in index-bar
				// order, such as [A, Z, #].
				for (UserInfo userInfo : list) {
					String letter = userInfo.getFirstLetter();
					if(!letterList.contains(letter)){
						letterList.add(letter);
					}
				}
				array = letterList.toArray(new String[letterList.size()]);
				return null;
			}
		}, new com.ecology.view.task.Callback<Boolean>() {

			@Override
			public void onCallback(Boolean m) {
				initview();
			}
		}, new com.ecology.view.task.Callback<Exception>() {
			@Override
			public void onCallback(Exception m) {
				initview();
				ExceptionWorkAndToast.ExceptionToast(ShowDiscussionMemberActivity.this,m);
			}
		}, false, true);
	}

	/**
	 * Adds the "everyone" row at index 0 with letter "#". It is added after sorting so it stays
	 * first, and the adapter hides its letter header and checkbox.
	 */
	private void initAtAllInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setUsername(getString(R.string.all_person));
		userInfo.setChecked(false);
		userInfo.setBaseUserId(atAllId);
		userInfo.setPinyin("#");
		userInfo.setFirstLetter("#");
		list.add(0, userInfo);
	}

	/**
	 * In mention mode, the creator and admins always get the "everyone" row, and other users get
	 * it only when msg_group_atall is enabled. INVISIBLE keeps the select-all view's space in the
	 * header; GONE removes it.
	 */
	private void renderAtViews() {
		if (isFromAt) {
			String userId = WeaverApplication.config.contacts.userId;
			// && binds tighter than ||, so this reads: (creatorId is set and starts with "user|")
			// or (admins contains "user|ryudid").
			if (StringUtil.isNotEmpty(creatorId) && creatorId.startsWith(userId + "|") || (admins != null && admins.contains(userId + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", "")))) {
				tv_chose_all.setVisibility(View.INVISIBLE);
				initAtAllInfo();
			} else {
				if (WeaverApplication.config.msg_group_atall) {
					tv_chose_all.setVisibility(View.INVISIBLE);
					initAtAllInfo();
				} else {
					tv_chose_all.setVisibility(View.GONE);
				}
			}
			tv_title.setVisibility(View.INVISIBLE);
			iv_right.setVisibility(View.VISIBLE);
			try {
				int tintColor = TopMenuManager.getManager().getTitleColor();
				tv_chose_all.setTextColor(tintColor);
				iv_right.setTextColor(tintColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			fromAt();
		} else {
			tv_chose_all.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs once, after loading ends. The search header is added before setAdapter, and it takes
	 * ListView position 0, which is why click handlers subtract one.
	 */
	private void initview() {
		final TextView show_letter = (TextView) findViewById(R.id.tv_show_leter);
		show_letter.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_chose_all = (TextView) findViewById(R.id.tv_chose_all);
		tv_chose_all.setText(LanguageUtil.getText(this,"select_all"));
		list_view = (ListView) findViewById(R.id.list_view);

		final View header = View.inflate(activity, R.layout.discussion_manager_search, null);
		list_view.addHeaderView(header);

		final EditText searchEdit = (EditText) header.findViewById(R.id.condition_text);
		searchEdit.setHint(LanguageUtil.getText(this, "search"));
		final ImageView delete_btn = (ImageView) header.findViewById(R.id.delete_btn);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyWord = s.toString().trim();
				// The first keystroke snapshots the full list, including any "everyone" row, so
				// later filtering and clearing can always restore the complete set.
				if (searchCache.isEmpty()) {
					searchCache.addAll(list);
				}

				if (StringUtil.isNotEmpty(keyWord)) {
					delete_btn.setVisibility(View.VISIBLE);
					// The clear button empties the field and restores the snapshot directly.
					delete_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							searchEdit.setText("");
							list.clear();
							list.addAll(searchCache);
							adapter.notifyDataSetChanged();
							delete_btn.setVisibility(View.INVISIBLE);
						}
					});
					list.clear();
					for (UserInfo userInfo : searchCache) {
						// A row matches if its full pinyin contains the keyword ignoring case, its
						// name contains the keyword as typed, or its simple pinyin contains the
						// lowercased keyword. For example, "Zh" matches pinyin "ZHANGSAN".
						if ((StringUtil.isNotEmpty(userInfo.getPinyin()) && userInfo.getPinyin().toLowerCase().contains(keyWord.toLowerCase())) || (StringUtil.isNotEmpty(userInfo.getUsername()) && userInfo.getUsername().contains(keyWord)) || (StringUtil.isNotEmpty(userInfo.getSimplePinYin()) && userInfo.getSimplePinYin().contains(keyWord.toLowerCase())) ) {
							list.add(userInfo);
						}
					}
					adapter.notifyDataSetChanged();

				} else {
					delete_btn.setVisibility(View.INVISIBLE);
					list.clear();
					list.addAll(searchCache);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		iv_right = (TextView) findViewById(R.id.discuss_right);
		iv_right.setText(LanguageUtil.getText(activity, "accomplish"));
		// This runs before setAdapter and may insert the "everyone" row into list.
		renderAtViews();

		list_view.setAdapter(adapter);
		// 右边字母索引view
		final LetterIndexView letter_index_view = (LetterIndexView) findViewById(R.id.letter_index_view);
		letter_index_view.setTextViewDialog(show_letter);
		letter_index_view.setUpdateListViewListener(new LetterIndexView.UpdateListView() {
			@Override
			public void updateListView(String letter) {
				int position = adapter.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					// Adds the header count because adapter index 0 sits below the search header
					// in ListView positions.
					list_view.setSelection(position + list_view.getHeaderViewsCount());// ListView滚动到选择的字母列表项
				}
			}
		});
		letter_index_view.setLetters(array);

		// Removal mode installs its own listeners. Every other mode shares setListViewClick, with
		// the title and right button chosen by the flags.
		if (isfromdelete) {
			delete();// 群删除
		} else {
			if (change_admin) {
				tv_title.setText(LanguageUtil.getText(activity, "select_new_member"));
			} else if (from_ding) {
				dingDelete();// 钉钉的删除成员
			} else {
				tv_title.setText(LanguageUtil.getText(activity, "groups_member"));
			}
			iv_right.setVisibility(View.GONE);
			// Mention mode turns the right button back on, because the line above hides it in
			// every non-removal mode.
			if (isFromAt) {
				tv_title.setVisibility(View.INVISIBLE);
				iv_right.setVisibility(View.VISIBLE);
				try {
					int tintColor = TopMenuManager.getManager().getTitleColor();
					tv_chose_all.setTextColor(tintColor);
					iv_right.setTextColor(tintColor);
				} catch (Exception e) {
					e.printStackTrace();
				}
				fromAt();
			} else {
				tv_chose_all.setVisibility(View.INVISIBLE);
			}
			setListViewClick();
		}
	}

	private void fromAt() {
		// The right button sends every mention collected in atUsers at once and then closes.
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转@消息逻辑
				RongMentionManager.getInstance().mentionMembers(atUsers);
				finish();
			}
		});

		// Select-all sends only the msg_at_all mention, whatever has been checked.
		tv_chose_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转@消息逻辑
				io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo("msg_at_all", "所有人", null);
				RongMentionManager.getInstance().mentionMember(userInfo);
				finish();
			}
		});
	}

	/**
	 * 钉钉删除人会用到的
	 */
	private void dingDelete() {
		// Tapping confirm returns the checked combined ids with result code 112. With nothing
		// checked, the tap does nothing.
		ding_deleteids = new ArrayList<>();
		tv_title.setText(LanguageUtil.getText(activity, "select_delete_user"));//选择要删除的人员
		iv_right.setVisibility(View.VISIBLE);
		updateDingView();
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ding_deleteids != null && !ding_deleteids.isEmpty()) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("ding_deleteids", ding_deleteids);
					setResult(112, intent);
					finish();
				}

			}
		});
	}

	/**
	 * 删除人会用到的
	 */
	private void delete() {
		// Each row tap toggles the row in clickdeletes, and the right button removes all checked
		// members in one RongIM call.
		clickdeletes = new ArrayList<UserInfo>();
		tv_title.setText(LanguageUtil.getText(activity, "select_delete_user"));//选择要删除的人员
		iv_right.setVisibility(View.VISIBLE);
		updateDeleteView();
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Taps on the search header are ignored.
				if (position < list_view.getHeaderViewsCount()) return;
				UserInfo userinfo = list.get(position - 1);// 跳过第一个搜索头部
				if (userinfo.isChecked()) {
					userinfo.setChecked(false);
					clickdeletes.remove(userinfo);
				} else {
					userinfo.setChecked(true);
					clickdeletes.add(userinfo);
				}
				updateDeleteView();// 更新界面
				// Rebinds only the tapped row using its current child view instead of refreshing
				// the whole adapter. The child index is the ListView position minus the first
				// visible position.
				adapter.getView(position - 1, list_view.getChildAt(position
						- list_view.getFirstVisiblePosition()), list_view);
			}
		});
		iv_right.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Goes on only when at least one member is checked.
				if (clickdeletes != null && (clickdeletes == null || clickdeletes.size() != 0)) {
					// While a request is pending, further taps only show a "deleting" toast.
					if (isDoing) {
						isDoing = true;
						ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "deleting"));
						return;
					}
					isDoing = true;
					List<String> deleteIds = new ArrayList<String>();
					for (Iterator iterator = clickdeletes.iterator(); iterator.hasNext(); ) {
						UserInfo userInfo = (UserInfo) iterator.next();
						deleteIds.add(userInfo.getBaseUserId());
					}

					try {
						RongIM.getInstance().removeMembersFromDiscussion(targetId, deleteIds, new RongIMClient.OperationCallback() {
							@Override
							public void onSuccess() {
								// On success, the removed rows are recorded for finish, dropped
								// from both the visible list and the search snapshot, and the
								// selection is reset so the counter returns to plain "accomplish".
								deletesSaveList.addAll(clickdeletes);
								list.removeAll(clickdeletes);
								searchCache.removeAll(clickdeletes);
								adapter.notifyDataSetChanged();
								clickdeletes.clear();
								updateDeleteView();
								ActivityUtil.DisplayToast(ShowDiscussionMemberActivity.this, LanguageUtil.getText(activity, "doc_delete_success"));
								isDoing = false;
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								ActivityUtil.DisplayToast(ShowDiscussionMemberActivity.this, LanguageUtil.getText(activity, "delete_failed"));
								isDoing = false;
							}
						});
					} catch (Exception e) {
						ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "delete_failed"));
						isDoing = false;
					}

				}
			}
		});
	}

	private void setListViewClick() {
		// One listener serves several modes, checked in this order: new creator, mention, Ding
		// removal, single select, then person card. A tap on the header gives index -1, and the
		// exception it throws is caught and logged below.
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				try {
					UserInfo userInfo = list.get(position - 1);
					if (change_admin) {
						// 换群管理员（其实是换造讨论组的那个人）
						String baseUserId = userInfo.getBaseUserId();
						// Choosing the current creator only shows a toast.
						if (creatorId.equals(baseUserId)) {
							DisplayToast(LanguageUtil.getText(activity, "select_is_admin"));
						} else {
							changeAdmin(userInfo);
						}
					} else if (isFromAt) {
						// 从@进入
						if (userInfo.getBaseUserId().equals(RongIM.getInstance().getCurrentUserId())) {
							String show = LanguageUtil.getText(activity, "cannot_at_yourself");
							Toast.makeText(activity, show, Toast.LENGTH_SHORT).show();
						} else {
							String chatName = userInfo.getUsername();
							String userId = userInfo.getBaseUserId();
							if (atAllId.equals(userId)) {
								// 判断是否为@全部人
								//跳转@消息逻辑
								io.rong.imlib.model.UserInfo atAllUserInfo = new io.rong.imlib.model.UserInfo("msg_at_all", "所有人", null);
								RongMentionManager.getInstance().mentionMember(atAllUserInfo);
								finish();
							} else {
								// The mention uses the part before the first "|"; for example,
								// "42|abc" becomes "42".
								String name = userId;
								if (StringUtil.isNotEmpty(name) && name.contains("|")) {
									name = name.substring(0, name.indexOf("|"));
								}

								io.rong.imlib.model.UserInfo atUserInfo = new io.rong.imlib.model.UserInfo(name, chatName, null);
								operateUserAndRefresh(position - 1, userInfo, atUserInfo);
							}

						}
					} else if (from_ding) {
						// Created here if needed, since this listener can run in Ding mode without
						// dingDelete having set the list.
						if (ding_deleteids == null) {
							ding_deleteids = new ArrayList<>();
						}

						// 钉钉删除
						if (userInfo.isChecked()) {
							userInfo.setChecked(false);
							ding_deleteids.remove(userInfo.getBaseUserId());
						} else {
							userInfo.setChecked(true);
							ding_deleteids.add(userInfo.getBaseUserId());
						}
						updateDingView();// 更新界面
						adapter.getView(position - 1, list_view.getChildAt(position
								- list_view.getFirstVisiblePosition()), list_view);
					} else if (isSingle) {
						//单选功能
						ShowDiscussionMemberActivity.this.returnSingleSelect(userInfo);
					} else {
						// 跳转到个人名片界面
						String serviceUrl = RongContext.getInstance().getCurrentServiceUrl();
						WeaverUtil.openPersonCard(activity, serviceUrl, userInfo.getBaseUserId(), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 单选操作
	 */
	private void returnSingleSelect(UserInfo item){
		// Returns the target id and task name together with the picked member, using
		// SINGLE_SELECT_REQCODE as the result code.
		Intent mIntent = new Intent();
		mIntent.putExtra("targetId", targetId);
		mIntent.putExtra("taskName",taskName);
		mIntent.putExtra(ShowDiscussionMemberActivity.SINGLE_SELECT_ID, item.getBaseUserId());
		mIntent.putExtra(ShowDiscussionMemberActivity.SINGLE_SELECT_NAME, item.getUsername());
		setResult(ShowDiscussionMemberActivity.SINGLE_SELECT_REQCODE, mIntent);

		finish();
	}

	private void operateUserAndRefresh(int position, UserInfo userInfo, io.rong.imlib.model.UserInfo atUserInfo) {
		// Looks up the mention by user id. If it is absent, the mention is added and the row
		// checked; if present, it is removed and the row unchecked. This keeps at most one entry
		// per user.
		int atUserPosition = -1;
		for (int i = 0; i < atUsers.size(); i++) {
			io.rong.imlib.model.UserInfo listInfo = atUsers.get(i);
			if (Objects.equals(atUserInfo.getUserId(), listInfo.getUserId())) {
				atUserPosition = i;
				break;
			}
		}

		if (atUserPosition == -1) {
			atUsers.add(atUserInfo);
			userInfo.setChecked(true);
		} else {
			userInfo.setChecked(false);
			atUsers.remove(atUserPosition);
		}

		// Rebinds the row only when it is on screen. The adapter index plus the header count gives
		// the ListView position, and subtracting the first visible position gives the child index.
		// For example, index 4 with one header and first visible 2 gives child 3.
		if (position != -1 && position + list_view.getHeaderViewsCount() >= list_view.getFirstVisiblePosition() && position + list_view.getHeaderViewsCount() <= list_view.getLastVisiblePosition()) {
			adapter.getView(position, list_view.getChildAt(position
					- list_view.getFirstVisiblePosition()+list_view.getHeaderViewsCount()), list_view);
		}
	}

	/**
	 * Mentions picked so far, at most one per user id; fromAt's right button sends them.
	 */
	private List<io.rong.imlib.model.UserInfo> atUsers = new ArrayList<io.rong.imlib.model.UserInfo>();

	private void changeAdmin(final UserInfo userInfo) { // 换群主
		// A one-item confirmation sheet. On item 1, a target who is already an admin is first
		// removed from the group managers over XMPP using the lowercased id, and then the creator
		// is changed.
		final IosDialog iosDialog = new IosDialog(activity).builder();
		iosDialog.setCancelable(true);
		iosDialog.setTitle(LanguageUtil.getText(activity, "change_group_admin_to") + userInfo.getUsername());

		List<SheetItem> sheets = new ArrayList<SheetItem>();
		sheets.add(new SheetItem(LanguageUtil.getText(activity, "button_confirm"), null, 1));

		iosDialog.setSheetItems(sheets, new OnSheetMyItemClickListner() {

			@Override
			public void onClickItem(int result) {
				if (result == 1) {
					final String baseUserId = userInfo.getBaseUserId();
                    if(!admins.isEmpty()&&admins.contains(baseUserId)) {
                        List<String> xmppIds = new ArrayList<String>();
                        xmppIds.add(baseUserId.toLowerCase());
                        XmppClient.getInstance().deleteGroupManager(targetId, xmppIds, new OnMessageSendStatueCallBack() {
                            @Override
                            public void onScuccess(String msgIds, Object o) {
                                setDiscussionCreateMethod(baseUserId);
                            }

                            @Override
                            public void onFailed(String s, Object o) {
                                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(activity, "discess_manager_tran_failed"));
                            }
                        });
                    }else {
                        setDiscussionCreateMethod(baseUserId);
                    }
				}
			}
		});
		iosDialog.show();
	}

	private void setDiscussionCreateMethod(final String baseUserId) {
		// A false result does nothing. A true result updates the cached discussion's creator, or
		// caches a new entry with an empty name, and then returns result 807 with the new creator
		// id.
		RongIM.getInstance().changeGroupAdmin(targetId, baseUserId, new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				if (aBoolean) {
					Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
					if (discussion != null) {
						discussion.setCreatorId(baseUserId);
					} else {
						Discussion discussion1 = new Discussion(targetId, baseUserId, "");
						RongContext.getInstance().getCacheDiscussInfo().put(targetId, discussion1);
					}
					Intent intent = new Intent();
					intent.putExtra("change_result", aBoolean);
					intent.putExtra("new_createId", baseUserId);
					setResult(807, intent);
					finish();
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				ActivityUtil.DisplayToast(ShowDiscussionMemberActivity.this, LanguageUtil.getText(activity, "discess_manager_tran_failed"));
			}
		});

	}

	/**
	 * Sections here are the character codes of first letters, not indexes into getSections, which
	 * is empty. For example, 'A' is 65.
	 */
	private class showMemberAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getSectionForPosition(int position) {
			return list.get(position).getFirstLetter().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			// This returns the first list index, skipping the "everyone" row, whose letter matches,
			// or -1 when no user has that letter. It relies on the list being sorted by letter.
			for (int i = 0; i < list.size(); i++) {
				char firstLetter = list.get(i).getFirstLetter().charAt(0);
				if (firstLetter == section && !atAllId.equals(list.get(i).getBaseUserId())) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return new Object[0];
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// A fresh row inflates its views and stores the holder as the tag; a recycled row
			// reads the holder back.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(activity, R.layout.member_item, null);
				holder.userinfo_icon = (AsyncImageView) view.findViewById(R.id.userinfo_icon);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.show_letter = (TextView) view.findViewById(R.id.show_letter);
				holder.im_check = (ImageView) view.findViewById(R.id.im_check);
				holder.head_text = (RoundText) view.findViewById(R.id.head_text);
				holder.tv_admin = (TextView) view.findViewById(R.id.tv_admin);
				holder.botttom_line = view.findViewById(R.id.botttom_line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			UserInfo userInfo = list.get(position);
			// Checkboxes appear only in removal, mention and Ding modes, and never on the
			// "everyone" row. Each branch sets visibility explicitly because rows are recycled.
			if (isfromdelete || isFromAt || from_ding) {
				if (isFromAt && userInfo.getBaseUserId().equals(atAllId)) {
					holder.im_check.setVisibility(View.GONE);
				} else {
					holder.im_check.setVisibility(View.VISIBLE);
					if (userInfo.isChecked()) {
						holder.im_check.setImageResource(R.drawable.chat_item_select_on);
					} else {
						holder.im_check.setImageResource(R.drawable.chat_item_select_off);
					}
				}
			} else {
				holder.im_check.setVisibility(View.GONE);
			}

			holder.tv_name.setText(userInfo.getUsername());
			// A letter header shows only on the first row of its letter group. For example, rows
			// A, A, B get headers at 0 and 2. Because getPositionForSection skips the "everyone"
			// row, the "#" header lands on the first real "#" member.
			int catalog = getSectionForPosition(position);
			int pos = getPositionForSection(catalog);
			if (userInfo.getBaseUserId().equals(atAllId)) {
				holder.show_letter.setVisibility(View.GONE);
			} else if (position == pos) {// 当前位置等于该分类首字母的Char的位置
				// ，则认为是第一次出现
				holder.show_letter.setVisibility(View.VISIBLE);
				holder.show_letter.setText(userInfo.getFirstLetter());
			} else {
				holder.show_letter.setVisibility(View.GONE);
			}

			final String baseUserId = userInfo.getBaseUserId();
			// The creator is matched ignoring case and labelled as administrator. Otherwise,
			// membership in admins gives the manager label.
			if(baseUserId.equalsIgnoreCase(creatorId)){
				holder.tv_admin.setVisibility(View.VISIBLE);
				holder.tv_admin.setText(LanguageUtil.getText(activity,"administrator"));
			}
			else if (admins != null && !admins.isEmpty()) { // 如果管理员不为空
				if (admins.contains(baseUserId)) {
					holder.tv_admin.setVisibility(View.VISIBLE);
					holder.tv_admin.setText(LanguageUtil.getText(activity, "manager_user"));
				} else {
					holder.tv_admin.setVisibility(View.GONE);
				}
			} else {
				holder.tv_admin.setVisibility(View.GONE);
			}

			String avatar = userInfo.getAvatar();

			String media_id = null;
			String show_name = null;
			String show_color = null;
			try {
				// The avatar is a JSON string holding media_id, show_name and show_color. A
				// missing or malformed avatar leaves all three null and is only logged.
				JSONObject object = new JSONObject(avatar);
				media_id = MessageUtils.getDataFromJson(object,"media_id");
				show_name = MessageUtils.getDataFromJson(object,"show_name");
				show_color = MessageUtils.getDataFromJson(object,"show_color");

			} catch (Exception e){
				e.printStackTrace();
			}

			boolean aiteAll = baseUserId.equals(atAllId);
			// The flag tells showUserIcon that this is the "everyone" row.
			ActivityUtil.showUserIcon(aiteAll,media_id, show_name, show_color,holder.head_text, holder.userinfo_icon);

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// The back button sets result 104 only when deleteids has entries, and finish can then
		// replace that result.
		if (v.getId() == R.id.iv_back) {
			if (deleteids != null && deleteids.size() > 0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("dele_ids", (ArrayList<String>) deleteids);
				intent.putStringArrayListExtra("dele_names", (ArrayList<String>) deletenames);
				setResult(104, intent);
			}
			finish();
		}
	}

	@Override
	public void finish() {
		// This runs on every finish, so it overrides the result set by the back button whenever
		// members were removed here.
		if (isfromdelete && !deletesSaveList.isEmpty()) {
			Intent intent = new Intent();
			// ArrayList is Serializable, so this overload stores the removed members as a
			// Serializable extra.
			intent.putExtra("deletesSaveList", deletesSaveList);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private void updateDeleteView() {
		// Shows the checked count on the right button, for example "accomplish(3)", and hides the
		// button while keeping its space when nothing is checked. A bad colour string is logged
		// and the current colour stays.
		tv_chose_all.setVisibility(View.GONE);
		if (clickdeletes.size() > 0) {
			iv_right.setVisibility(View.VISIBLE);
			iv_right.setText(LanguageUtil.getText(activity, "accomplish") + "(" + clickdeletes.size() + ")");
		} else {
			iv_right.setVisibility(View.INVISIBLE);
			iv_right.setText(LanguageUtil.getText(activity, "accomplish"));
		}
		try {
			String bottom_color = TopMenuManager.getManager().getNav_btn_color();
			iv_right.setTextColor(Color.parseColor(bottom_color));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 钉钉删除时更新的view
	 */
	private void updateDingView() {
		// Same as updateDeleteView, but counts the Ding ids.
		tv_chose_all.setVisibility(View.GONE);
		if (ding_deleteids.size() > 0) {
			iv_right.setVisibility(View.VISIBLE);
			iv_right.setText(LanguageUtil.getText(activity, "accomplish") + "(" + ding_deleteids.size() + ")");
		} else {
			iv_right.setVisibility(View.INVISIBLE);
			iv_right.setText(LanguageUtil.getText(activity, "accomplish"));
		}
		try {
			String bottom_color = TopMenuManager.getManager().getNav_btn_color();
			iv_right.setTextColor(Color.parseColor(bottom_color));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
