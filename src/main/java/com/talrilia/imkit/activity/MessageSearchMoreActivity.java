/*
 * Shows a "see more" search result list of one kind, chosen by the dataType intent extra: groups
 * (1), message hits grouped by conversation (2), or people (3 and 4).
 * getHrmOrGroupOrMessageContainsData builds one list of string maps per request and posts it as
 * handler message 2. The handler appends the rows to the shared data list, sets the list footer
 * and refreshes MessageMoreAdapter. For types 1 and 2, the scroll listener asks for the next page
 * while isLoading is false and mHasMoreMessages is true. When resend_type is set, row taps toggle
 * conversations in a selection set held by RongContext, and a bottom bar shows the count.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.RongIMClient.ResultCallback.Result;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.ConversationMemberSelectActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Receives clicks on the back button only; row, icon and bottom-bar clicks use their own anonymous
 * listeners.
 */
public class MessageSearchMoreActivity extends BaseActivity implements OnClickListener {

	private Activity activity;

	/**
	 * Rows shown by the adapter, one map per row. They are only ever appended, in the handler, so
	 * each loaded page adds to the end of the list.
	 */
	private List<Map<String, String>> data;
	private MessageMoreAdapter adapter;
	/**
	 * Chooses the request branch, the page title, the footer rule and the row layout; 0 (no extra)
	 * matches none of them, so nothing is loaded or drawn.
	 */
	private int dataType; // 数据类型，1：群组 2：消息 3：联系人 4：应用

	private TextView listview_foot_more;
	private View listview_foot_progress, loadfootview;

	private ListView listview;
	/**
	 * Search keyword from the intent; it is sent with each request and highlighted in row titles
	 * through matcherSearchTitle.
	 */
	private String key;
	// 当前页面数
	private int pageNumber = 1;

	/**
	 * Set before every request and cleared when a group or message page is handled, so scrolling
	 * can't start a second request while one is running. The people branches never clear it, which
	 * is harmless because paging is off for those types.
	 */
	private boolean isLoading = false;

	/**
	 * Set from the size of the last group or message page. A full page (15 groups or 10
	 * conversations) means another page may exist.
	 */
	private boolean mHasMoreMessages = true;

	private TextView left_text;
	private TextView right_text;

	/**
	 * ryudid is appended as "|ryudid" to person and private-chat ids. userId is the current user's
	 * id without that suffix; it is used to strip the user's own id out of private-chat target
	 * ids.
	 */
	private String ryudid, userId;

	/**
	 * Turns on multi-select (group send) mode: check marks on rows, the bottom bar, and taps that
	 * toggle selection instead of opening a chat.
	 */
	private boolean resend_type;

	/**
	 * Both flags are read only when the intent carries isSelectedMode. isSelectedMode sends group
	 * taps to the member picker, and isSingleMode and selectedType are passed on to it.
	 */
	private boolean isSelectedMode;
	private boolean isSingleMode;
	private String selectedType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_more_layout);
		activity = this;
		Intent intent = getIntent();
		data = new ArrayList<>();
		dataType = intent.getIntExtra("dataType", 0);
		key = intent.getStringExtra("key");
		resend_type = intent.getBooleanExtra("resend_type", false);
		if(intent.hasExtra("isSelectedMode")) {
			isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
			isSingleMode = intent.getBooleanExtra("isSingleMode", false);
		}
		selectedType = intent.getStringExtra("selectedType");
		// initView must run before the first request, because the handler uses the adapter and
		// footer views that it creates.
		initView();
		String current_msg_userId = RongContext.getInstance().sharedPreferences
				.getString("current_msg_userId", "");
		ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid",
				"");
		// Example: with current_msg_userId "25|x" and ryudid "x", userId becomes "25".
		userId = current_msg_userId.replace("|" + ryudid, "");
		// Marks the first page as loading, so that a failure rolls pageNumber back from 1 to 0 and
		// the next scroll asks for page 1 again.
		isLoading = true;
		getHrmOrGroupOrMessageContainsData();
	}
	
	/**
	 * 请求web 【各种数据】
	 */
	@SuppressWarnings("unchecked")
	private void getHrmOrGroupOrMessageContainsData() {
		// Loads one page for the current dataType. The work runs inside the Callable given to
		// EMobileTask.doAsync, and every branch hands its rows to the handler as message 2 rather
		// than touching views. An exception thrown by the Callable is shown by the error callback;
		// the success callback does nothing.
		EMobileTask.doAsync(activity, null, null, new Callable<String>() {

			@Override
			public String call() throws Exception {
				if (1 == dataType) {
					// Asks for group matches 15 per page. The result arrives in a ResultCallback,
					// not as the Callable's return value.
					MessageUtils.getGroupTitleContainsData(key, 15, pageNumber,
							new ResultCallback() {

								@Override
								public void onSuccess(Object obj) {
									JSONObject jsonObject = (JSONObject) obj;
                                    JSONArray jsArrRequest = MessageUtils.getArrDataFromJson(jsonObject, "allGroups");
                                    // Example: 15 groups returned means another page may exist; 7
                                    // means this was the last page, so the footer is hidden.
                                    mHasMoreMessages = jsArrRequest.length() >= 15;
                                    isLoading = false;
                                    List<Map<String, String>> listData = new ArrayList<>();
									for (int i = 0; i < jsArrRequest.length(); i++) {
										try {
											JSONObject mbr = jsArrRequest.getJSONObject(i);
											// 群组中包含成员
											String groupContainMember = MessageUtils.getDataFromJson(mbr,
                                                    "groupContainMember");
											// 群组iicon的url
											String groupIconUrl = MessageUtils.getDataFromJson(mbr,
                                                    "groupIconUrl");
											// 群组ID
											String groupId = MessageUtils.getDataFromJson(mbr, "groupId");
											String groupMemberSize = MessageUtils.getDataFromJson(mbr,
                                                    "groupMemberSize");
											// 群组名字
											String groupName = MessageUtils.getDataFromJson(mbr, "groupName");
											String secretGroupType = MessageUtils.getDataFromJson(mbr,
                                                    "secretGroupType");
											Map<String, String> map = new HashMap<>();
											map.put("groupContainMember", groupContainMember);
											map.put("groupIconUrl", groupIconUrl);
											map.put("groupId", groupId);
											map.put("groupMemberSize", groupMemberSize);
											map.put("groupName", groupName);
											// groupType falls back to "0" when it is absent; the
											// row uses it to choose the group type icon.
											map.put("groupType", mbr.optString("groupType", "0"));
											map.put("secretGroupType", secretGroupType);
											// A group that is already in the shared selection set
											// starts with isSelect "1", so a tap in resend mode
											// deselects it.
											UIConversation exitCon = RongContext.getInstance()
													.getExistConversation(groupId);
											if (exitCon != null) {
												map.put("isSelect", "1");
											}
											listData.add(map);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Sends the page even when it is empty, so the handler still
									// updates the footer.
									handler.obtainMessage(2, listData).sendToTarget();
								}

								@Override
								public void onError(ErrorCode arg0) {
									// Undoes the page increment made before the request. After a
									// failure on page 3, pageNumber goes back to 2, so the next
									// scroll asks for page 3 again. An empty message 2 is still
									// sent so the footer is updated.
									if (isLoading) {
										pageNumber -= 1;
										isLoading = false;
									}
									handler.sendEmptyMessage(2);
								}
							});
				} else if (dataType == 4) { // 需要查询资源
					// Person search used for dataType 4. It is called in this thread and returns
					// its JSON directly; there is no callback and no page number.
					JSONObject jsonObject = MessageUtils.getHrmResourceContainsDataFoeSearch(activity, key ,resend_type, 51,true,false);
					String resultCode = MessageUtils.getDataFromJson(jsonObject, "errcode");
					List<Map<String, String>> listData = new ArrayList<>();
					// Rows are built only when errcode is "0". Any other code posts an empty list,
					// so nothing is appended.
					if ("0".equals(resultCode)) {
						JSONArray jsonArray = MessageUtils.getArrDataFromJson(jsonObject, "userlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							// Person ids carry the "|ryudid" suffix, matching the ids of existing
							// conversations.
							String id = MessageUtils.getDataFromJson(object, "id") + "|" + ryudid;
							String name = MessageUtils.getDataFromJson(object, "name");
							String position = MessageUtils.getDataFromJson(object, "position");
							String avatar = MessageUtils.getDataFromJson(object, "avatar");
							JSONObject finaljs;
							// The avatar field may hold a JSON object or a plain string. If it
							// does not parse, media_id keeps the raw string and the default and
							// initials fields stay null.
							try {
								finaljs = new JSONObject(avatar);
							} catch (JSONException e1) {
								finaljs = null;
								e1.printStackTrace();
							}
							String media_id = avatar;
							String _default = null;
							String show_name = null;
							String show_color = null;
							if (finaljs != null) {
								media_id = MessageUtils.getDataFromJson(finaljs, "media_id");
								_default = MessageUtils.getDataFromJson(finaljs, "default");
								show_name = MessageUtils.getDataFromJson(finaljs, "show_name");
								show_color = MessageUtils.getDataFromJson(finaljs, "show_color");
							}
							JSONArray deptlist = MessageUtils.getArrDataFromJson(object, "deptlist");

							Map<String, String> map = new HashMap<>();
							map.put("id", id);
							map.put("name", name);
							map.put("position", position);
							map.put("media_id", media_id);
							map.put("default", _default);
							map.put("show_name", show_name);
							map.put("show_color", show_color);
							map.put("main_base_user_name",
									ActivityUtil.getDataFromJson(object, "main_base_user_name"));
							map.put("main_base_user_id",
									ActivityUtil.getDataFromJson(object, "main_base_user_id"));

							// Only the last entry of deptlist is shown. Example: ["HQ","Sales"]
							// gives dept_name "Sales".
							if (deptlist != null && deptlist.length() > 0) {
								map.put("dept_name", deptlist.getString(deptlist.length() - 1));
							}
							listData.add(map);
						}
						
					}
					handler.obtainMessage(2, listData).sendToTarget();

				} else if (3 == dataType) {
					JSONObject jsonObject;
					// The sync-based lookup is used only when config exists, enable_sync is on and
					// a sync stamp is stored. Otherwise the same server search as dataType 4 runs,
					// with its two boolean flags reversed.
					if (WeaverApplication.config != null && WeaverApplication.config.enable_sync
							&& StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
						jsonObject = HrmUtil.getInstance().getWeaverUserDataForSearch(activity, key, false);
					} else {
						jsonObject = MessageUtils.getHrmResourceContainsDataFoeSearch(activity, key,
								resend_type, 51, false, true);
					}
					String resultCode = MessageUtils.getDataFromJson(jsonObject, "errcode");
					List<Map<String, String>> listData = new ArrayList<>();
					if ("0".equals(resultCode)) {
						JSONArray jsonArray = MessageUtils.getArrDataFromJson(jsonObject, "userlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							String id = MessageUtils.getDataFromJson(object, "id") + "|" + ryudid;
							String name = MessageUtils.getDataFromJson(object, "name");
							String position = MessageUtils.getDataFromJson(object, "position");
							String avatar = MessageUtils.getDataFromJson(object, "avatar");
							String mobile = MessageUtils.getDataFromJson(object, "mobile");
							String telephone = MessageUtils.getDataFromJson(object, "telephone");
							// Pre-joined subcompany/department text; the row passes it with sub,
							// dept and position to getUserItemSubTitleInSearch to build the
							// subtitle.
							String topLevelSubAndDept = MessageUtils.getTopLevelSubAndDept(object);
							String sub = MessageUtils.getDataFromJson(object, "sub");
							JSONObject finaljs;
							try {
								finaljs = new JSONObject(avatar);
							} catch (JSONException e1) {
								finaljs = null;
								e1.printStackTrace();
							}
							String media_id = avatar;
							String _default = null;
							String show_name = null;
							String show_color = null;
							if (finaljs != null) {
								media_id = MessageUtils.getDataFromJson(finaljs, "media_id");
								_default = MessageUtils.getDataFromJson(finaljs, "default");
								show_name = MessageUtils.getDataFromJson(finaljs, "show_name");
								show_color = MessageUtils.getDataFromJson(finaljs, "show_color");
							}
							JSONArray deptlist = MessageUtils.getArrDataFromJson(object, "deptlist");

							Map<String, String> map = new HashMap<>();
							map.put("id", id);
							map.put("name", name);
							map.put("position", position);
							map.put("media_id", media_id);
							map.put("default", _default);
							map.put("show_name", show_name);
							map.put("mobile", mobile);
							// Stored under the key "telphone", which is the key the row reads for
							// the phone icon.
							map.put("telphone", telephone);
							map.put("show_color", show_color);
							map.put("topLevelSubAndDept", topLevelSubAndDept);
							map.put("sub", sub);
							map.put("main_base_user_name",
									ActivityUtil.getDataFromJson(object, "main_base_user_name"));
							map.put("main_base_user_id",
									ActivityUtil.getDataFromJson(object, "main_base_user_id"));
							// Stored as the string "true" or "false"; a contact tap compares it
							// with "true" to decide whether a chat may be opened or selected.
							map.put("cansend", ActivityUtil.canSendMsg(object) + "");

							if (deptlist != null && deptlist.length() > 0) {
								map.put("dept_name", deptlist.getString(deptlist.length() - 1));
							}
							UIConversation exitCon = RongContext.getInstance()
									.getExistConversation(id);
							if (exitCon != null) {
								map.put("isSelect", "1");
							}
							listData.add(map);
						}
					}
					handler.obtainMessage(2, listData).sendToTarget();
				} else if (2 == dataType) { // 消息

					// The message search reports through a callback, so this latch makes the
					// Callable wait for the answer. success stores the JSON in result.t, error
					// leaves it null, and either one releases the wait.
					final CountDownLatch latch = new CountDownLatch(1);
					final Result<Object> result = new Result<>();
					MessageUtils.getMessageContainsData(key,
							MessageUtils.getUseridByMessageUserid(), 10, pageNumber,
							new ResultCallback() {

								@Override
								public void onSuccess(Object arg0) {
									result.t = arg0;
									latch.countDown();
								}

								@Override
								public void onError(ErrorCode arg0) {
									latch.countDown();
								}
							}
					);
					try {
						latch.await();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null result means the callback reported an error, or succeeded with null.
					// Both roll back the page like the group error path.
					if (result.t != null) {

						JSONObject jsonObject = (JSONObject) result.t;
						JSONObject needtreat = MessageUtils.getJSONFromJson(jsonObject, "chatMessage");
						// The count is the number of keys in chatMessage, one per conversation.
						// The page size asked for is 10, so 10 or more keys means another page may
						// exist.
						mHasMoreMessages = needtreat.length() >= 10;
						isLoading = false;
						Iterator<String> iterator = needtreat.keys();
						// 需要处理的userId集合
						List<String> needtreatUserId = new ArrayList<>();
						// First pass over the conversations: it collects the other party's id for
						// each private chat (targetType "1"), so that all missing user records can
						// be fetched in one call.
						while (iterator.hasNext()) {
							JSONObject currentObject = MessageUtils.getJSONFromJson(needtreat, iterator.next());
							String targetId = MessageUtils.getDataFromJson(currentObject, "targetId");
							String targetType = MessageUtils.getDataFromJson(currentObject, "targetType");
							// An entry is skipped here only when targetId and targetType are both
							// empty.
							if (!StringUtil.isEmpty(targetId) || !StringUtil.isEmpty(targetType)) {
								if ("1".equals(targetType)) {
									// Private targets may be two ids joined by "-". Removing the
									// current user's id on either side leaves the other party.
									// Example: with userId "7", both "7-12" and "12-7" become
									// "12".
									if (targetId.contains("-")) {
										targetId = targetId.replace("-" + userId, "").replace(
												userId + "-", "");
									}
									needtreatUserId.add(targetId);
								}
							}
						}
						// Fetches user records for the collected ids in one call. The second pass
						// looks up names and avatars in this array.
						JSONArray jsonarray = ActivityUtil.getUserDataIfNoLocalByServer(
								MessageSearchMoreActivity.this, needtreatUserId);

						// Second pass over the same keys, building one row per conversation.
						Iterator<String> countIterator = needtreat.keys();
                        List<Map<String, String>> listData = new ArrayList<>();
						while (countIterator.hasNext()) {
							try {
								JSONObject currentObject = MessageUtils.getJSONFromJson(needtreat,
										countIterator.next());
								String msgCount = MessageUtils.getDataFromJson(currentObject, "msgCount");
								String targetId = MessageUtils.getDataFromJson(currentObject, "targetId");
								String targetType = MessageUtils.getDataFromJson(currentObject, "targetType");
								// Unlike the first pass, an entry is skipped only when msgCount,
								// targetId and targetType are all empty.
								if (StringUtil.isEmpty(msgCount) && StringUtil.isEmpty(targetId)
										&& StringUtil.isEmpty(targetType)) {
									continue;
								}
								String groupName = MessageUtils.getDataFromJson(currentObject, "groupName");
								String groupIconUrl = MessageUtils.getDataFromJson(currentObject, "groupIconUrl");
								Map<String, String> map = new HashMap<>();
								// For private chats, the group name and icon from the server are
								// replaced by the matching user's name and avatar. When the user
								// has no media_id, the initials and color are stored so the row
								// can draw a text avatar.
								if ("1".equals(targetType)) {
									if (targetId.contains("-")) {
										targetId = targetId.replace("-" + userId, "").replace(
												userId + "-", "");
									}
									for (int i = 0; i < jsonarray.length(); i++) {
										try {
											JSONObject userItemObj = jsonarray.getJSONObject(i);
											String id = ActivityUtil.getDataFromJson(userItemObj, "userId");
											if (id.equals(targetId)) {
												groupName = ActivityUtil.getDataFromJson(userItemObj, "user_name");
												String userAvatar = ActivityUtil.getDataFromJson(userItemObj,
														"user_avatar");
												// If user_avatar is not valid JSON, this throws. The
												// catch below logs it, skips that record and the
												// loop goes on to the next one.
												JSONObject avatarJs = new JSONObject(userAvatar);
												groupIconUrl = MessageUtils
														.getDataFromJson(avatarJs, "media_id");
												if (StringUtil.isEmpty(groupIconUrl)) {
													String showName = MessageUtils.getDataFromJson(avatarJs,
															"show_name");
													String showColor = MessageUtils.getDataFromJson(avatarJs,
															"show_color");
													map.put("show_name", showName);
													map.put("show_color", showColor);
												}
												break;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// The suffix is added only after the lookup, because the user
									// records are keyed by the bare id.
									targetId += "|" + ryudid;
								}
								map.put("msgCount", msgCount);
								map.put("targetId", targetId);
								map.put("targetType", targetType);
								map.put("groupName", groupName);
								map.put("groupIconUrl", groupIconUrl);
								// For private chats this looks up the suffixed id; group targets
								// are looked up as they are.
								UIConversation exitCon = RongContext.getInstance()
										.getExistConversation(targetId);
								if (exitCon != null) {
									map.put("isSelect", "1");
								}
								listData.add(map);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						handler.obtainMessage(2, listData).sendToTarget();
					} else {
						if (isLoading) {
							pageNumber -= 1;
							isLoading = false;
						}
						handler.sendEmptyMessage(2);
					}
				}
				
				return null;
			}
			
		}, new Callback<String>() {

			@Override
			public void onCallback(String m) {
			}
		}, new Callback<Exception>() {

			// Shows any exception thrown by the background Callable, for example from
			// getJSONObject in the people branches.
			@Override
			public void onCallback(Exception m) {
				ExceptionWorkAndToast.ExceptionToast(MessageSearchMoreActivity.this, m);
			}
		});
	}
	
	/**
	 * Idle footer: the "pull" label with the spinner hidden, shown when another group or message
	 * page can be loaded by scrolling.
	 */
	private void normalProgressStatus() {
		loadfootview.setVisibility(View.VISIBLE);
		listview_foot_more.setText(LanguageUtil.getText(this,
				"pull_to_refresh_footer_pull_label"));
		listview_foot_progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Loading footer: the "loading" label with the spinner showing, set just before a next-page
	 * request.
	 */
	private void loadingProgressStatus() {
		loadfootview.setVisibility(View.VISIBLE);
		listview_foot_more.setText(LanguageUtil.getText(this, "load_ing"));
		listview_foot_progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Footer for people results when more than 50 rows are listed; it shows a "please input more"
	 * hint instead of offering another page.
	 */
	private void localWeaverUserDataType() {
		loadfootview.setVisibility(View.VISIBLE);
		listview_foot_more.setText(LanguageUtil.getText(activity, "please_input_more"));
		listview_foot_progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * change data and the views. Background work reaches it only through message 2.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (2 == msg.what) {// uiview
				if (msg.obj instanceof List) {
					// Error paths send an empty message with no obj, so nothing is appended in
					// that case.
					data.addAll((List<Map<String, String>>) msg.obj);
				}
				// Paged types hide the footer while loading or after the last page. People types
				// hide it unless more than 50 rows are listed.
				if (1 == dataType || 2 == dataType) {
					if (!isLoading && mHasMoreMessages) {
						normalProgressStatus();
					} else {
						loadfootview.setVisibility(View.INVISIBLE);
					}
				} else {
					// 人员
					if (data.size() > 50) {
						localWeaverUserDataType();
					} else {
						loadfootview.setVisibility(View.INVISIBLE);
					}
				}
				// An empty result does not trigger a refresh; the footer changes above still
				// apply.
				if (data != null && !data.isEmpty()) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	// 初始化
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.tv_title);
		// The localized title follows dataType; a non-empty title_show extra replaces it.
		if (1 == dataType) {
			textView.setText(LanguageUtil.getText(activity, "group"));
		} else if (2 == dataType) {
			textView.setText(LanguageUtil.getText(activity, "discover_message"));
		} else if (3 == dataType) {
			textView.setText(LanguageUtil.getText(activity, "contact"));
		} else if (4 == dataType) {
			textView.setText(LanguageUtil.getText(activity, "search_application"));
		}
		Intent intent = getIntent();
		if (intent != null) {
			String title_show = intent.getStringExtra("title_show");
			if (StringUtil.isNotEmpty(title_show)) {
				textView.setText(title_show);
			}
		}
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MessageMoreAdapter();
		listview.setAdapter(adapter);
		// 加载 【数据】
		loadfootview = View.inflate(this, R.layout.listview_footer, null);
		// The footer is added after the adapter rows, so its list position equals
		// adapter.getCount().
		listview.addFooterView(loadfootview);
		listview_foot_more = (TextView) loadfootview
				.findViewById(R.id.listview_foot_more);
		listview_foot_progress = loadfootview
				.findViewById(R.id.listview_foot_progress);
		
		listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last visible position equals getCount() only when the footer is on screen,
				// which means the user has reached the end of the rows.
				if (!isLoading
						&& view.getLastVisiblePosition() == adapter.getCount()) { // 最后一個item
					// Loads only when scrolling settles or flings, not while a finger is still
					// dragging the list.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						// People results (types 3 and 4) come in a single request and never page.
						if (3 != dataType && 4 != dataType) {
							if (mHasMoreMessages) {
								loadingProgressStatus();
								isLoading = true;
								pageNumber += 1;
								// 更新数据
								getHrmOrGroupOrMessageContainsData();
							}
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		initAddresBottom();
	}

	// 底部按钮的初始化和事件
	private void initAddresBottom() {
		View addresBottomLayout = findViewById(R.id.address_bottom_layout);
		if (resend_type) {
			// The bar is shown only in resend mode. The list gets a 50dp bottom margin so the bar
			// does not cover the last rows.
			addresBottomLayout.setVisibility(View.VISIBLE);
			((ViewGroup.MarginLayoutParams) listview.getLayoutParams()).setMargins(0, 0, 0, SizeUtils.dp2px(50));
		} else {
			addresBottomLayout.setVisibility(View.GONE);
		}
		left_text = (TextView) findViewById(R.id.left_text);
		right_text = (TextView) findViewById(R.id.right_text);

		left_text = (TextView) findViewById(R.id.left_text);
		right_text = (TextView) findViewById(R.id.right_text);
		updateBoottomView();
		// Finishing needs at least one selected conversation; with none selected, the tap does
		// nothing.
		right_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectSize = RongContext.getInstance().getResendSelectCons()
						.size();
				if(selectSize>0){
					finish();
				}
			}
		});
	}

	/**
	 * 更新底部按钮布局
	 */
	private void updateBoottomView() {
		// Shows the shared selection count and switches the confirm button background between the
		// empty and non-empty look. It is called after each toggle so the bar stays in step with
		// the set.
		try {
			if (left_text != null && right_text != null) {
				int selectSize = RongContext.getInstance().getResendSelectCons()
						.size();
				String select_text = LanguageUtil.getText(this, "has_selected")
						+ selectSize;
				left_text.setText(select_text);
				if (selectSize == 0) {
					right_text.setBackgroundResource(R.drawable.unselect_bg);
				} else {
					right_text.setBackgroundResource(R.drawable.select_bg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The same listener is never set on other views, so any other id is ignored.
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 110 is the request code used when opening ConversationMemberSelectActivity. A successful
        // pick is passed on to this activity's caller, and this screen closes.
        if(requestCode == 110&&resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else 
        	if(requestCode==506 && intent != null){
			// For request code 506 with data, the first value found in AUTH_USER_CACHE is used.
			// The discussion opens only when that value and encrpty_targetId are both non-empty.
			String auth_key = null;
			Set<Entry<String, String>> set = WeaverApplication.application.AUTH_USER_CACHE.entrySet();
			Iterator<Entry<String, String>> iterator = set.iterator();
			if (iterator.hasNext()) {
				Entry<String, String> element = iterator.next();
				auth_key = element.getValue();
			}
			String encrpty_targetId = intent.getStringExtra("encrpty_targetId");
			if(StringUtil.isNotEmpty(auth_key) && StringUtil.isNotEmpty(encrpty_targetId)){
				// Uses the group name saved by the last encrypted-group tap.
				RongIM.getInstance().startDiscussionChat(this, encrpty_targetId,clickItem_groupName);
			}
		}
    }
	
	// Adapter
	private class MessageMoreAdapter extends BaseAdapter {

		/**
		 * Row count and positions match data exactly; the footer view is added by ListView and is
		 * not counted here.
		 */
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a row for the current dataType. Rows are recycled, so each branch sets the
		 * visibility of every view it uses and a reused row doesn't keep another type's state.
		 * Click listeners are set again on every bind so they act on this position's map.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewholder;
			View view = null;
			// A new row is inflated only when there is none to reuse; its child views are cached
			// in a ViewHolder stored as the tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				view = View.inflate(MessageSearchMoreActivity.this,
						R.layout.search_more_msg_item, null);
				viewholder.async_icon = (AsyncImageView) view
						.findViewById(R.id.async_icon);
				viewholder.tv_content = (TextView) view.findViewById(R.id.tv_content);
				viewholder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				viewholder.view_end_line = view.findViewById(R.id.view_end_line);
				viewholder.view_line = view.findViewById(R.id.view_line);
				viewholder.ll_user_content = (LinearLayout) view
						.findViewById(R.id.ll_user_content);
				viewholder.head_text = (RoundText) view.findViewById(R.id.head_text);
				viewholder.iv_card = (ImageView) view.findViewById(R.id.iv_card);
				viewholder.iv_mobile = (ImageView) view.findViewById(R.id.iv_mobile);
				viewholder.img_group_type = (ImageView) view
						.findViewById(R.id.img_group_type);
				viewholder.group_encrpty_icon = (ImageView) view
						.findViewById(R.id.group_encrpty_icon);
				viewholder.imCheck = (ImageView) view.findViewById(R.id.im_check);
				view.setTag(viewholder);
			} else {
				view = convertView;
				viewholder = (ViewHolder) convertView.getTag();
			}

			// The map is captured by the click listeners below, and selection toggles write
			// isSelect back into it, so the state lasts while rows are recycled.
			final Map<String, String> map = data.get(position);
			if (resend_type) {
				viewholder.imCheck.setVisibility(View.VISIBLE);
			} else {
				viewholder.imCheck.setVisibility(View.GONE);
			}
			if (1 == dataType) {
				final String groupId = map.get("groupId");
				viewholder.async_icon.setVisibility(View.VISIBLE);
				viewholder.ll_user_content.setVisibility(View.GONE);
				String groupMember = map.get("groupContainMember");
				viewholder.tv_content.setMaxLines(1);
				// Lists the matching members with the member count when the server returned them;
				// otherwise only the count is shown.
				if (StringUtil.isNotEmpty(groupMember)) {
					viewholder.tv_content.setText(MessageUtils.matcherSearchTitle(
							getResources().getColor(R.color.blue), LanguageUtil.getText(
									activity, "search_contain")
									+ ":"
									+ groupMember
									+ "\u7b49"
									+ map.get("groupMemberSize")
									+ LanguageUtil.getText(activity, "person1"), key));
				} else {
					viewholder.tv_content.setText(LanguageUtil.getText(activity,
							"search_contain")
							+ ": "
							+ map.get("groupMemberSize")
							+ LanguageUtil.getText(activity, "person1"));
				}

				// 显示头像
				viewholder.async_icon.setAvatar(null,
						R.drawable.rc_default_discussion_portrait);
				final String groupIconUrl = map.get("groupIconUrl");
				try {
					if (StringUtil.isNotEmpty(groupIconUrl)) {
						// Icon URLs are the current service URL plus "/api/media/get?media_id="
						// and the media id.
						String tempUrl = RongContext.getInstance().getCurrentServiceUrl()
								+ "/api/media/get?media_id=" + groupIconUrl;
						viewholder.async_icon.setAvatar(tempUrl,
								R.drawable.rc_default_discussion_portrait);
					} else {
						viewholder.async_icon.setAvatar(null,
								R.drawable.rc_default_discussion_portrait);
					}
				} catch (Exception e) {
					e.printStackTrace();
					viewholder.async_icon.setAvatar(null,
							R.drawable.rc_default_discussion_portrait);
				}

				viewholder.tv_title.setText(MessageUtils.matcherSearchTitle(getResources()
						.getColor(R.color.blue), map.get("groupName"), key));

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Order of precedence for a group tap: member-picker mode first, then
						// resend toggling, then opening the chat.
						if(isSelectedMode) {
							Intent intent = new Intent(activity, ConversationMemberSelectActivity.class);
							intent.putExtra("targetId", groupId);
							intent.putExtra("isSelectedMode", true);
							intent.putExtra("isSingleMode", isSingleMode);
							intent.putExtra("selectedType", selectedType);
                            startActivityForResult(intent, 110);
						} else if (resend_type) { // 代表是群发
							// Builds a discussion conversation to add to or remove from the shared
							// selection; isSelect in the map tracks which way the next tap goes.
							Conversation conversation = new Conversation();
							conversation.setConversationType(Conversation.ConversationType.DISCUSSION);
							conversation.setTargetId(map.get("groupId"));
							conversation.setConversationTitle(map.get("groupName"));
							UIConversation uiCon = UIConversation.obtain(conversation, false);
							String isSelect = map.get("isSelect");
							// isSelect 1代表已经选择 0代表还没选择
							if ("1".equals(isSelect)) {
								map.put("isSelect", "0");
								viewholder.imCheck
										.setImageResource(R.drawable.chat_item_select_off);
								uiCon.setSelect(false);
								RongContext.getInstance().removeUICon(uiCon);
							} else {
								map.put("isSelect", "1");
								viewholder.imCheck
										.setImageResource(R.drawable.chat_item_select_on);
								uiCon.setSelect(true);
								RongContext.getInstance().addUICon(uiCon);
							}
							updateBoottomView();
						} else {
							// Chats open only when Constants.create_chat is set; otherwise a "no
							// permission" toast is shown.
							if(Constants.create_chat){
								clickItem_groupName = null;
								// secretGroupType "2" needs an auth check before opening, and the
								// chat opens only when the check returns true. The name is also
								// saved for the 506 result path.
								if ("2".equals(map.get("secretGroupType"))) {
									MessageUtils.requestGroupEncrptyAuthWeb(
											MessageSearchMoreActivity.this, groupId,
											new ResultCallback<Boolean>() {
												
												@Override
												public void onSuccess(Boolean permission) {
													if (permission) {
														RongIM.getInstance().startDiscussionChat(
																MessageSearchMoreActivity.this, groupId,
																map.get("groupName"));
													}
								  				 clickItem_groupName = map.get("groupName");
												}
												
												@Override
												public void onError(ErrorCode errorCode) {
												}
											});
								} else {
									RongIM.getInstance().startDiscussionChat(
											MessageSearchMoreActivity.this, groupId,
											map.get("groupName"));
								}
							}else{
								Toast.makeText(activity,LanguageUtil.getText(activity, "no_chat_perssion"),Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				// Sets the group type and encryption icons from the two type fields.
				PictureUrlUtil.setGroupTypeImg(viewholder.img_group_type,
						viewholder.group_encrpty_icon, map.get("groupType"),
						map.get("secretGroupType"));

				// The check mark follows the shared selection set, not the map's isSelect, so it
				// is right even for rows loaded before a selection changed.
				UIConversation exitCon = RongContext.getInstance().getExistConversation(
						groupId);
				if (exitCon != null) {
					viewholder.imCheck
							.setImageResource(R.drawable.chat_item_select_on);
				} else {
					viewholder.imCheck
							.setImageResource(R.drawable.chat_item_select_off);
				}

			} else if (2 == dataType) {

				viewholder.async_icon.setVisibility(View.VISIBLE);
				viewholder.tv_content.setVisibility(View.VISIBLE);
				viewholder.tv_content.setMaxLines(1);
				viewholder.ll_user_content.setVisibility(View.GONE);
				final String groupName = map.get("groupName");
				final String targetId = map.get("targetId");
				String groupIconUrl = map.get("groupIconUrl");

				// Private-chat rows use the user's avatar when present, otherwise initials on a
				// colored circle. Group rows always build an icon URL.
				if ("1".equals(map.get("targetType"))) {
					if (StringUtil.isNotEmpty(groupIconUrl)) {
						viewholder.async_icon.setVisibility(View.VISIBLE);
						viewholder.head_text.setVisibility(View.GONE);
						String iconurl = RongContext.getInstance()
								.getCurrentServiceUrl()
								+ "/api/media/get?media_id=" + groupIconUrl;
						viewholder.async_icon.setAvatar(iconurl,
								R.drawable.rc_default_portrait);
					} else {
						viewholder.async_icon.setVisibility(View.GONE);
						viewholder.head_text.setVisibility(View.VISIBLE);
						String show_color = map.get("show_color");
						String show_name = map.get("show_name");
						viewholder.head_text.setText(show_name);
						viewholder.head_text.setBackgroundColor(show_color);
					}

				} else {
					viewholder.async_icon.setVisibility(View.VISIBLE);
					viewholder.head_text.setVisibility(View.GONE);
					String iconurl = RongContext.getInstance()
							.getCurrentServiceUrl()
							+ "/api/media/get?media_id=" + groupIconUrl;
					viewholder.async_icon.setAvatar(iconurl,
							R.drawable.rc_default_discussion_portrait);
				}
				viewholder.tv_title.setText(groupName);
				viewholder.tv_content.setVisibility(View.VISIBLE);
				viewholder.tv_content.setText(map.get("msgCount")
						+ LanguageUtil.getText(activity, "message_count"));
				// Message rows open the per-conversation result list instead of a chat.
				setItemOnClick(view, groupName, targetId, map.get("msgCount"),
						map.get("targetType"), key);
				viewholder.img_group_type.setVisibility(View.GONE);
			} else if (3 == dataType) {
				viewholder.ll_user_content.setVisibility(View.VISIBLE);
				viewholder.tv_content.setVisibility(View.VISIBLE);
				// Contact subtitles may wrap to two lines when the show_sub_when_search config
				// flag is on.
				if (WeaverApplication.config != null
						&& WeaverApplication.config.show_sub_when_search) {
					viewholder.tv_content.setMaxLines(2);
				} else {
					viewholder.tv_content.setMaxLines(1);
				}
				viewholder.img_group_type.setVisibility(View.GONE);
				UIConversation exitCon = RongContext.getInstance().getExistConversation(
						map.get("id"));
				if (exitCon != null) {
					viewholder.imCheck
							.setImageResource(R.drawable.chat_item_select_on);
				} else {
					viewholder.imCheck
							.setImageResource(R.drawable.chat_item_select_off);
				}

				String media_id = map.get("media_id");
				String _default = map.get("default");

				// Avatar choice: a media_id URL first, then the default path added to the server
				// address, then initials on a colored background.
				if (StringUtil.isNotEmpty(media_id)) {
					viewholder.async_icon.setVisibility(View.VISIBLE);
					viewholder.head_text.setVisibility(View.GONE);

					String iconurl = RongContext.getInstance()
							.getCurrentServiceUrl()
							+ "/api/media/get?media_id=" + media_id;
					viewholder.async_icon.setAvatar(iconurl,
							R.drawable.rc_default_portrait);
				} else {
					viewholder.async_icon.setVisibility(View.GONE);
					viewholder.head_text.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(_default)) {
						viewholder.async_icon.setVisibility(View.VISIBLE);
						viewholder.head_text.setVisibility(View.GONE);

						String iconurl = WeaverApplication.application.getServerAddressNoEmp()
								+ _default;
						viewholder.async_icon.setAvatar(iconurl,
								R.drawable.rc_default_portrait);
					} else {
						viewholder.async_icon.setVisibility(View.GONE);
						viewholder.head_text.setVisibility(View.VISIBLE);
						String show_color = map.get("show_color");
						String show_name = map.get("show_name");
						viewholder.head_text.setText(show_name);
						viewholder.head_text.setBackgroundColor(show_color);
					}
				}
				viewholder.tv_title.setText(MessageUtils.matcherSearchTitle(getResources()
						.getColor(R.color.blue), map.get("name"), key));

				// The subtitle is built from sub, department, position and the joined
				// subcompany/department text, and is hidden when it comes out empty.
				String dept_name = map.get("dept_name");
				String user_position = map.get("position");
				String desString = MessageUtils.getUserItemSubTitleInSearch(
						map.get("sub"), dept_name, user_position,
						map.get("topLevelSubAndDept"));

				if (StringUtil.isNotEmpty(desString)) {
					viewholder.tv_content.setVisibility(View.VISIBLE);
					viewholder.tv_content.setText(desString);
				} else {
					viewholder.tv_content.setVisibility(View.GONE);
					viewholder.tv_content.setText(null);
				}

				String id = map.get("id");
				// Ids starting with "a_" or "s_" get no card or phone button.
				if (id.startsWith("a_") || id.startsWith("s_")) {
					viewholder.iv_card.setVisibility(View.GONE);
				} else {
					viewholder.iv_card.setVisibility(View.VISIBLE);
					viewholder.iv_card.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							WeaverUtil.openPersonCard(MessageSearchMoreActivity.this,
									RongContext.getInstance()
											.getCurrentServiceUrl(), map.get("id"), null);
						}
					});
				}

				String mobile = map.get("mobile");
				String telphone = map.get("telphone");

				// The phone button shows when a mobile or desk number exists and passes both
				// numbers to the call chooser.
				if (id.startsWith("a_") || id.startsWith("s_")) {
					viewholder.iv_mobile.setVisibility(View.GONE);
				} else if (StringUtil.isNotEmpty(mobile)
						|| StringUtil.isNotEmpty(telphone)) {
					viewholder.iv_mobile.setVisibility(View.VISIBLE);
					viewholder.iv_mobile.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MessageUtils.showMobileOrLineCallMethod(
									MessageSearchMoreActivity.this, map.get("name"),
									mobile, telphone);
						}
					});
				} else {
					viewholder.iv_mobile.setVisibility(View.GONE);
				}
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// In resend mode the tap toggles selection; otherwise, with enable_msg on,
						// it opens a chat; with it off, it opens the person card.
						boolean canSend = "true".equals(map.get("cansend")); // 是否有发消息/群聊权限
						if (resend_type) { // 代表是群发
							// A contact that can't receive messages can't be selected; the toast
							// says so and nothing else happens.
							if(!canSend){
								ActivityUtil.DisplayToast(MessageSearchMoreActivity.this, LanguageUtil.getText(MessageSearchMoreActivity.this, "single_chat_limit"));
								return;
							}
							final String main_base_user_id = map.get("main_base_user_id");
							// The blacklist check uses the main account id when present, else the
							// row id. Selection changes only when the server reports the user is
							// not blacklisted; a failure shows its message.
							CommonRequest.getUserIsInBlackList(MessageSearchMoreActivity.this, TextUtils.isEmpty(main_base_user_id) ? map.get("id") : main_base_user_id, new CommonRequestCallback<Boolean, Throwable>() {
								@Override
								public void onSuccess(Boolean notInBlackList) {
									if (notInBlackList) {
										String id = map.get("id");
										String name = map.get("name");
										// The conversation targets the main account and its name
										// when they are set; otherwise it uses the row's own id
										// and name.
										String targetId = !TextUtils.isEmpty(main_base_user_id) ? main_base_user_id : id;
										String targetName = !TextUtils.isEmpty(map.get("main_base_user_name")) ? map.get("main_base_user_name") : name;
										io.rong.imlib.model.Conversation conversation = new io.rong.imlib.model.Conversation();
										conversation.setConversationType(io.rong.imlib.model.Conversation.ConversationType.PRIVATE);
										conversation.setTargetId(targetId);
										conversation.setConversationTitle(targetName);
										UIConversation uiCon = UIConversation.obtain(conversation, false);
										String isSelect = map.get("isSelect");
										//isSelect 1代表已经选择 0代表还没选择
										if ("1".equals(isSelect)){
											map.put("isSelect", "0");
											viewholder.imCheck.setImageResource(R.drawable.chat_item_select_off);
											uiCon.setSelect(false);
											RongContext.getInstance().removeUICon(uiCon);
										} else{
											map.put("isSelect", "1");
											viewholder.imCheck.setImageResource(R.drawable.chat_item_select_on);
											uiCon.setSelect(true);
											RongContext.getInstance().addUICon(uiCon);
										}
										updateBoottomView();
									}
								}

								@Override
								public void onFail(Throwable error) {
									ToastUtils.showShort(error.getMessage());
								}
							});
						} else if(WeaverApplication.application.configInfo.enable_msg){// 查看消息开关
							// The blacklist check runs only after create_chat and cansend both
							// allow it; the chat opens on the main account when one is set.
							if(Constants.create_chat){
								String main_base_user_id = map.get("main_base_user_id");
								if (canSend) {
									final String finalMainBaseUserId = main_base_user_id;
									CommonRequest.getUserIsInBlackList(MessageSearchMoreActivity.this, StringUtil.isEmpty(main_base_user_id) ? map.get("id") : main_base_user_id, new CommonRequestCallback<Boolean, Throwable>() {
										@Override
										public void onSuccess(Boolean notInBlackList) {
											if (notInBlackList) {
												if (StringUtil.isEmpty(finalMainBaseUserId)) {
													ActivityUtil.openMessage(MessageSearchMoreActivity.this, map.get("id"), map.get("name"), null);
												} else {
													ActivityUtil.openMessage(MessageSearchMoreActivity.this, finalMainBaseUserId, map.get("main_base_user_name"), null);
												}
											}
										}

										@Override
										public void onFail(Throwable error) {
											ToastUtils.showShort(error.getMessage());
										}
									});
								}else{
									ActivityUtil.DisplayToast(MessageSearchMoreActivity.this, LanguageUtil.getText(MessageSearchMoreActivity.this, "single_chat_limit"));
								}
							}else{
								Toast.makeText(activity,LanguageUtil.getText(activity, "no_chat_perssion"),Toast.LENGTH_SHORT).show();
							}
						}else{
							// With message viewing turned off, a tap shows the person's card
							// instead of a chat.
							WeaverUtil.openPersonCard(MessageSearchMoreActivity.this,
									RongContext.getInstance()
											.getCurrentServiceUrl(), map.get("id"), null);
						}
				}});
			} else if (dataType == 4) {
				// Same avatar and title rules as contacts. The subtitle is built here from
				// department and position only, and the check mark is not updated.
				viewholder.ll_user_content.setVisibility(View.VISIBLE);
				viewholder.tv_content.setVisibility(View.VISIBLE);
				viewholder.tv_content.setMaxLines(1);
				viewholder.img_group_type.setVisibility(View.GONE);

				String media_id = map.get("media_id");
				String _default = map.get("default");

				if (StringUtil.isNotEmpty(media_id)) {
					viewholder.async_icon.setVisibility(View.VISIBLE);
					viewholder.head_text.setVisibility(View.GONE);

					String iconurl = RongContext.getInstance()
							.getCurrentServiceUrl()
							+ "/api/media/get?media_id=" + media_id;
					viewholder.async_icon.setAvatar(iconurl,
							R.drawable.rc_default_portrait);
				} else {
					viewholder.async_icon.setVisibility(View.GONE);
					viewholder.head_text.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(_default)) {
						viewholder.async_icon.setVisibility(View.VISIBLE);
						viewholder.head_text.setVisibility(View.GONE);

						String iconurl = WeaverApplication.application.getServerAddressNoEmp()
								+ _default;
						viewholder.async_icon.setAvatar(iconurl,
								R.drawable.rc_default_portrait);
					} else {
						viewholder.async_icon.setVisibility(View.GONE);
						viewholder.head_text.setVisibility(View.VISIBLE);
						String show_color = map.get("show_color");
						String show_name = map.get("show_name");
						viewholder.head_text.setText(show_name);
						viewholder.head_text.setBackgroundColor(show_color);
					}
				}
				viewholder.tv_title.setText(MessageUtils.matcherSearchTitle(getResources()
						.getColor(R.color.blue), map.get("name"), key));

				String dept_name = map.get("dept_name");
				String user_position = map.get("position");

				// Example: dept "Sales" and position "Manager" give "Sales | Manager"; with dept
				// empty, only the position is shown.
				String desText = null;
				if (StringUtil.isNotEmpty(dept_name) && StringUtil.isNotEmpty(user_position)) {
					desText = dept_name + " | " + user_position;
				} else if (StringUtil.isNotEmpty(dept_name)) {
					desText = dept_name;
				} else {
					desText = user_position;
				}

				if (StringUtil.isNotEmpty(desText)) {
					viewholder.tv_content.setVisibility(View.VISIBLE);
					viewholder.tv_content.setText(desText);
				} else {
					viewholder.tv_content.setVisibility(View.GONE);
					viewholder.tv_content.setText(null);
				}

				// Here the card and phone icons only change visibility; no click listener is set
				// on them in this branch.
				String id = map.get("id");
				if (id.startsWith("a_") || id.startsWith("s_")) {
					viewholder.iv_card.setVisibility(View.GONE);
				} else {
					viewholder.iv_card.setVisibility(View.VISIBLE);
				}

				String mobile = map.get("mobile");
				String telphone = map.get("telphone");

				if (id.startsWith("a_") || id.startsWith("s_")) {
					viewholder.iv_mobile.setVisibility(View.GONE);
				} else if (StringUtil.isNotEmpty(mobile)
						|| StringUtil.isNotEmpty(telphone)) {
					viewholder.iv_mobile.setVisibility(View.VISIBLE);
				} else {
					viewholder.iv_mobile.setVisibility(View.GONE);
				}
				// Opens a chat with the main account when there is one, else with the row's own
				// id; no blacklist or cansend check is made on this path.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(WeaverApplication.application.configInfo.enable_msg){// 查看消息开关
							if(Constants.create_chat){
								String main_base_user_id = map.get("main_base_user_id");
								String user_id = "";
								String user_name = "";
								if (StringUtil.isEmpty(main_base_user_id)) {
									user_id = map.get("id");
									user_name = map.get("name");
									ActivityUtil.openMessage(MessageSearchMoreActivity.this, user_id, user_name, null);
								} else {
									user_id = main_base_user_id;
									user_name = map.get("main_base_user_name");
									ActivityUtil.openMessage(MessageSearchMoreActivity.this, user_id, user_name, null);
								}
							}else{
								Toast.makeText(activity,LanguageUtil.getText(activity, "no_chat_perssion"),Toast.LENGTH_SHORT).show();
							}
						}else{
							WeaverUtil.openPersonCard(MessageSearchMoreActivity.this,
									RongContext.getInstance()
											.getCurrentServiceUrl(), map.get("id"), null);
						}
					}});
			}

			// The last row shows the end line instead of the normal separator.
			if (position == data.size() - 1) {
				viewholder.view_end_line.setVisibility(View.VISIBLE);
				viewholder.view_line.setVisibility(View.GONE);
			} else {
				viewholder.view_end_line.setVisibility(View.GONE);
				viewholder.view_line.setVisibility(View.VISIBLE);
			}

			return view;
		}

	}

	/**
	 * Caches a row's child views so a recycled row needs no fresh findViewById calls.
	 */
	class ViewHolder {
		AsyncImageView async_icon;
		TextView tv_title;
		TextView tv_content;
		View view_end_line;
		View view_line;
		LinearLayout ll_user_content;
		RoundText head_text;
		ImageView iv_card;
		ImageView iv_mobile;
		ImageView img_group_type;
		ImageView group_encrpty_icon;
		ImageView imCheck;

	}

	/**
	 * 点击进入某聊天室中具体信息
	 * 
	 * @param view
	 * @param title
	 * @param target_id
	 * @param count
	 * @param category_id
	 * @param key_word
	 */
	public void setItemOnClick(View view, final String title, 
			final String target_id, final String count, final String category_id,final String key_word) {
		// Opens MessageSearchResultActivity for one conversation, passing the title, target id,
		// hit count, target type as category and the search keyword.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MessageSearchResultActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("targetId", target_id);
				intent.putExtra("count", count);
				intent.putExtra("category", category_id);
				intent.putExtra("keyword", key_word);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Set by an encrypted-group tap and read when result 506 opens that discussion; it is cleared
	 * to null at the start of each chat-open tap.
	 */
	private	String clickItem_groupName=null;

}
