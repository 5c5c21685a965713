/*
 * Shows a paged search screen over either discussion groups (data_type 1) or chat messages
 * (data_type 2), with the key and title taken from the launching Intent. initView wires the search
 * box, the right-hand button and the list, and starts a first search when a key was passed in.
 * Each new search clears data, sets pageNumber to 1 and calls searchMessageData. Scrolling to the
 * end asks for the next page while mHasMoreLocalMessagesDown is true and isLoading is false.
 * Results become string maps in the shared data list, and handler message 2 then updates the empty
 * view and MessageMoreAdapter. onActivityResult handles the filter screen (request 110) and
 * request 506, which reopens the last clicked encrypted row.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.AutoRefreshListView;
import com.talrilia.imkit.widget.AutoRefreshListView.OnRefreshListener;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Holds all search state in fields shared by the UI code and the search callbacks; pageNumber,
 * data, the paging flags and the return_* filters are reset together before each new search.
 */
public class MessageSearchDetailActivity extends BaseActivity {

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and may touch
	 * views. Message 2 is the only code handled, and it is sent after every page load, whether it
	 * succeeded or failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 更多
				if (progress != null) {
					if (progress.getVisibility() == View.VISIBLE) {
						progress.setVisibility(View.GONE);
					}

				}
				// After a search with no rows, the prompt text is hidden and empty_view is shown
				// instead; a non-empty list hides empty_view again.
				if (data != null) {
					if (data.size() == 0) {
						if (tv_defalut_tip.getVisibility() == View.VISIBLE) {
							tv_defalut_tip.setVisibility(View.GONE);
						}
						empty_view.setVisibility(View.VISIBLE);
					} else {
						empty_view.setVisibility(View.GONE);
					}
					// Notifies after the visibility change so the list redraws from the rows
					// already appended to data.
					mListAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	/**
	 * Paging list; each end refresh is answered with onRefreshComplete, either from the result
	 * handling or directly when there is nothing more to load.
	 */
	private AutoRefreshListView listview;
	/**
	 * Current search key: set from the intent, the filter screen, the search actions and every
	 * text change, and used both for requests and for title highlighting.
	 */
	private String click_search_key;
	private EditText condition_text;
	/**
	 * Own user id without the '|'+ryudid suffix, used to strip the own side from 'a-b' private
	 * chat ids.
	 */
	private String userId;
	private TextView empty_view;
	private View progress;
	/**
	 * True while the last page came back with at least 20 items; a shorter page stops further end
	 * refreshes.
	 */
	private boolean mHasMoreLocalMessagesDown = true;
	private String ryudid;
	/**
	 * 1-based page sent with each request; bumped after each reply is handled and reset to 1 on
	 * every new search.
	 */
	private int pageNumber = 1;
	/**
	 * Set when an end refresh starts a load and cleared when its reply is processed, so another
	 * scroll to the end does not send a duplicate request.
	 */
	private boolean isLoading = false;
	private TextView tv_defalut_tip;
	/**
	 * Rows as string maps; group rows carry group fields, message rows carry msgCount, targetId,
	 * targetType and avatar fields. Cleared on each new search and read by MessageMoreAdapter.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private MessageMoreAdapter mListAdapter;
	/**
	 * Fixed for the life of the activity; it picks the request, the button label, the prompt text
	 * and the row layout.
	 */
	private int dataType;// 0默认，1讨论组，2消息
	private ImageView delete_btn;
	private Activity activity;
	/**
	 * Time-range filters from the filter screen; both stay 0 when no range was chosen.
	 */
	private long return_start = 0L;
	private long return_end = 0L;
	/**
	 * Raw creator JSON returned by the filter screen; its 'id' goes into return_create_name, and
	 * the raw text is passed back when the filter screen is reopened.
	 */
	private String createData;
	private String return_create_name;
	private String return_group_type;
	private String return_group_flag;
	/**
	 * Set by clicks on encrypted rows (a discussion group name, or a whole message row) and read
	 * by the 506 branch of onActivityResult; each click clears both first, so only the latest row
	 * is used.
	 */
	private String clickItem_groupName = null;
	private Map<String, String> clickItem = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the list visible above
		// it.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.message_search_detail);
		setWaterView(false);
		activity = this;
		Intent it = getIntent();
		click_search_key = it.getStringExtra("search_key");
		String search_title = it.getStringExtra("search_title");
		// A missing data_type gives 0, for which no request is made and rows are left unbound.
		dataType = it.getIntExtra("data_type", 0);
		String user_id = RongContext.getInstance()
				.sharedPreferences
				.getString("current_msg_userId", "");
		ryudid = RongContext.getInstance().sharedPreferences
				.getString("ryudid", "");
		// Example: stored id '1001|abc' with ryudid 'abc' gives userId '1001'.
		userId = user_id.replace("|" + ryudid, "");
		// initView may start a search at once, so every field above must already be set.
		initView(search_title);
	}

	/**
	 * Handles a page of discussion-group results: ends the list refresh, updates paging state,
	 * appends one map per entry of 'allGroups', then posts message 2. A missing array counts as
	 * length 0, which stops paging.
	 */
	private void initReturnData(JSONObject result) {
		progress.setVisibility(View.GONE);
		JSONArray group_data = MessageUtils.getArrDataFromJson(result,
				"allGroups");
		int length = group_data == null ? 0 : group_data.length();
		// The first argument is 0 unless more than one group arrived; e.g. length 1 passes (0, 1,
		// false) and length 5 passes (5, 5, false).
		listview.onRefreshComplete(length > 1 ? length : 0, length, false);

		// A page of 20 or more may have a successor; e.g. 20 keeps paging on, 7 turns it off.
		mHasMoreLocalMessagesDown = length >= 20;
		pageNumber++;
		isLoading = false;
		// A malformed entry is logged and skipped, so the rest of the page still appears.
		for (int i = 0; i < length; i++) {
			try {
				JSONObject itemObj = group_data.getJSONObject(i);
				String groupContainMember = MessageUtils.getDataFromJson(
						itemObj, "groupContainMember");
				String groupIconUrl = MessageUtils.getDataFromJson(itemObj,
						"groupIconUrl");
				String groupId = MessageUtils.getDataFromJson(itemObj,
						"groupId");
				String groupMemberSize = MessageUtils.getDataFromJson(itemObj,
						"groupMemberSize");
				String groupName = MessageUtils.getDataFromJson(itemObj,
						"groupName");
				String secretGroupType = MessageUtils.getDataFromJson(itemObj,
						"secretGroupType");
				String secretGroupTargetId =  MessageUtils.getDataFromJson(itemObj,
						"secretGroupTargetId");

				Map<String, String> itemMap = new HashMap<String, String>();
				itemMap.put("groupContainMember", groupContainMember);
				itemMap.put("groupIconUrl", groupIconUrl);
				itemMap.put("groupId", groupId);
				itemMap.put("groupMemberSize", groupMemberSize);
				itemMap.put("groupName", groupName);
				// optString yields an empty string when groupType is absent.
				itemMap.put("groupType", itemObj.optString("groupType"));
				itemMap.put("secretGroupType", secretGroupType);
				itemMap.put("secretGroupTargetId", secretGroupTargetId);
				data.add(itemMap);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		// Sent even when nothing was added, so the empty view can be shown.
		handler.sendEmptyMessage(2);
	}

	/**
	 * Runs the search for the current dataType inside an EMobileTask.doAsync Callable, using
	 * click_search_key, pageNumber and the return_* filters. The completion callback does nothing,
	 * so results are handled in initReturnData or the inline code below, and each path ends in
	 * handler message 2.
	 */
	private void searchMessageData() {
		EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				// Group search with page size 20 and the creator, type, flag and time filters;
				// both callbacks end in message 2, and success also updates paging through
				// initReturnData.
				if (1 == dataType) {
					if (StringUtil
							.isNotEmpty(return_create_name)
							|| StringUtil.isNotEmpty(return_group_flag)
							|| StringUtil.isNotEmpty(return_group_type)
							|| StringUtil.isNotEmpty(click_search_key)
							|| 0 != return_end || 0 != return_start ||(StringUtil.isEmpty(return_create_name)&& StringUtil.isEmpty(return_group_flag)&&StringUtil.isEmpty(return_group_type)&&StringUtil.isEmpty(click_search_key)&& 0 == return_end&&0 == return_start)) {
						MessageUtils.getGroupsContainsData(
								click_search_key,
								20,
								pageNumber,
								return_create_name,
								return_group_type,
								return_group_flag,
								return_start,
								return_end,
								new ResultCallback() {

									@Override
									public void onSuccess(Object result) {
										initReturnData((JSONObject) result);
									}

									@Override
									public void onError(ErrorCode e) {
										handler.sendEmptyMessage(2);
									}
								});
					} else {
						// Title-only group query with the same page size and callbacks.
						MessageUtils
								.getGroupTitleContainsData(
										click_search_key,
										20,
										pageNumber,
										new ResultCallback() {

											@Override
											public void onSuccess(
													Object result) {
												initReturnData((JSONObject) result);
											}

											@Override
											public void onError(ErrorCode arg0) {
												handler.sendEmptyMessage(2);
											}
										});
					}
				} else if (2 == dataType) {
					// Makes the message query synchronous: either callback releases the latch, and
					// the task waits here so the reply can be processed inside this Callable.
					final CountDownLatch signal = new CountDownLatch(1);
					// Holds the success value; t stays null on error, which leads to the branch
					// that only sends message 2.
					final ResultCallback.Result<Object> result = new ResultCallback.Result<Object>();
					MessageUtils.getMessageContainsData(click_search_key,
							MessageUtils.getUseridByMessageUserid(), 20,
							pageNumber, new ResultCallback<Object>() {

								@Override
								public void onSuccess(Object t) {
									result.t = t;
									signal.countDown();
								}

								@Override
								public void onError(ErrorCode arg0) {
									signal.countDown();
								}

							});
					try {
						signal.await();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// The page advances whether or not the request succeeded.
					pageNumber++;
					// If the box was emptied while the request ran, the reply is dropped; the text
					// watcher has already called resetView for that case.
					String search_cond = condition_text.getText().toString();
					if (StringUtil.isEmpty(search_cond)) {
						return null;
					}
					if (null != result.t) {
						JSONObject data_json = (JSONObject) result.t;
						JSONObject chatMessage = MessageUtils.getJSONFromJson(
								data_json, "chatMessage");
						// Fewer than 20 conversations ends paging.
						mHasMoreLocalMessagesDown = chatMessage.length() >= 20;
						final int length = chatMessage == null ? 0 : chatMessage
								.length();
						// onRefreshComplete works on the list view, so it is posted to the UI
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listview.onRefreshComplete(length > 1 ? length : 0,
										length, false);
							}
						});
						isLoading = false;
						// First pass over the conversation keys collects the ids whose names and
						// avatars must be looked up: private chats (targetType '1') and secret
						// groups whose secretGroupType is '1'.
						Iterator<String> iter = chatMessage.keys();

						List<String> idList = new ArrayList<String>();
						while (iter.hasNext()) {
							String msg_key = iter.next();
							JSONObject itemObj = MessageUtils
									.getJSONFromJson(chatMessage, msg_key);
							String targetId = MessageUtils.getDataFromJson(
									itemObj, "targetId");
							String targetType = MessageUtils.getDataFromJson(
									itemObj, "targetType");
							String secretGroupType = MessageUtils.getDataFromJson(
									itemObj, "secretGroupType");
							String secretGroupTargetId = MessageUtils.getDataFromJson(
									itemObj, "secretGroupTargetId");
							
							// Skips entries with neither targetId nor targetType, and entries that
							// are neither a private chat nor a type-'1' secret group with a target
							// id.
							if ((StringUtil.isEmpty(targetId) && StringUtil
									.isEmpty(targetType)) || (!"1".equals(targetType)
									&& !(StringUtil.isNotEmpty(secretGroupTargetId) && "1".equals(secretGroupType)))) {
								continue;
							}
							
							// Secret groups are looked up by secretGroupTargetId, private chats by
							// targetId.
							if (StringUtil.isNotEmpty(secretGroupTargetId) && "1".equals(secretGroupType)){
								idList.add(secretGroupTargetId);
							}
							else{
								// Private chat ids can join both users with '-'; removing the own
								// id leaves the peer. E.g. userId '7': '7-12' gives '12', and
								// '12-7' gives '12'.
								if (targetId.contains("-")) {
									targetId = targetId.replace("-" + userId, "")
											.replace(userId + "-", "");
								}
								idList.add(targetId);
							}
						}
						// Each element of the returned array is read below for userId, user_name
						// and user_avatar.
						JSONArray arr = ActivityUtil
								.getUserDataIfNoLocalByServer(activity, idList);
						// Second pass over the same keys builds one row per conversation.
						Iterator<String> iter1 = chatMessage.keys();
						while (iter1.hasNext()) {
							String msg_key = iter1.next();
							try {
								JSONObject itemObj = MessageUtils
										.getJSONFromJson(chatMessage, msg_key);
								String msgCount = MessageUtils.getDataFromJson(
										itemObj, "msgCount");
								String targetId = MessageUtils.getDataFromJson(
										itemObj, "targetId");
								String targetType = MessageUtils
										.getDataFromJson(itemObj, "targetType");
								// An entry is dropped only when msgCount, targetId and targetType
								// are all empty.
								if (!(StringUtil.isEmpty(msgCount)
										&& StringUtil.isEmpty(targetId) && StringUtil
											.isEmpty(targetType))) {
									String groupName = MessageUtils
											.getDataFromJson(itemObj,
													"groupName");
									String groupIconUrl = MessageUtils
											.getDataFromJson(itemObj,
													"groupIconUrl");
									String secretGroupType = MessageUtils.getDataFromJson(itemObj,
											"secretGroupType");
									String secretGroupTargetId = MessageUtils.getDataFromJson(itemObj,
											"secretGroupTargetId");
									Map<String, String> itemMap = new HashMap<String, String>();
									// Private chats and type-'1' secret groups take their display
									// name and text avatar from the fetched user record.
									if ("1".equals(targetType)
											|| (StringUtil.isNotEmpty(secretGroupTargetId) && "1".equals(secretGroupType))) {
										if (StringUtil.isNotEmpty(secretGroupTargetId) && "1".equals(secretGroupType)){
											
										}
										else{
											// Same peer extraction as in the first pass, so
											// targetId can match a userId in arr.
											if (targetId.contains("-")) {
												targetId = targetId.replace(
														"-" + userId, "")
														.replace(userId + "-",
																"");
											}
										}
										
										// Linear scan of arr: the first matching record sets
										// groupName and, when its avatar has no media_id,
										// show_name and show_color for the text avatar drawn in
										// getView.
										for (int j = 0; j < arr.length(); j++) {
											// This local userId hides the field for the rest of
											// the loop; here it is the record's own id.
											String userId = "";
											try {
												JSONObject oj = arr
														.getJSONObject(j);
												userId = ActivityUtil
														.getDataFromJson(oj,
																"userId");
												if (userId.equals(targetId)
														|| userId.equals(secretGroupTargetId)) {
													groupName = ActivityUtil
															.getDataFromJson(
																	oj,
																	"user_name");
													String user_avatar = ActivityUtil
															.getDataFromJson(
																	oj,
																	"user_avatar");
													// user_avatar holds a JSON string; a parse failure
													// is caught below and that record is passed over.
													JSONObject avatar = new JSONObject(
															user_avatar);
													String media_id = MessageUtils
															.getDataFromJson(
																	avatar,
																	"media_id");
													if (StringUtil
															.isEmpty(media_id)) {
														String show_name = MessageUtils
																.getDataFromJson(
																		avatar,
																		"show_name");
														try {
															String show_color = MessageUtils
																	.getDataFromJson(
																			avatar,
																			"show_color");
															itemMap.put(
																	"show_name",
																	show_name);
															itemMap.put(
																	"show_color",
																	show_color);
														} catch (Exception e) {
															e.printStackTrace();
															// continue resumes the scan with the next record
															// instead of leaving it.
															continue;
														}
													}
													break;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// Private chat rows store targetId with '|'+ryudid
										// appended, e.g. '12' with ryudid 'abc' becomes '12|abc';
										// secret group rows keep their id unchanged.
										if (!(StringUtil.isNotEmpty(secretGroupTargetId) && "1".equals(secretGroupType))){
											targetId += "|" + ryudid;
										}
									}
									itemMap.put("msgCount", msgCount);
									itemMap.put("targetId", targetId);
									itemMap.put("targetType", targetType);
									itemMap.put("groupName", groupName);
									itemMap.put("groupIconUrl", groupIconUrl);
									// A missing groupType defaults to '0' here, while the group
									// search stores an empty string.
									itemMap.put("groupType", itemObj.optString("groupType", "0"));
									itemMap.put("secretGroupType", secretGroupType);
									itemMap.put("secretGroupTargetId", secretGroupTargetId);
									// The adapter reads data on the main thread, so the row is
									// added there, ahead of message 2.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											data.add(itemMap);
										}
									});
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
				return null;
			}
		}, new Callback<Boolean>() {

			// Left empty: results reach the screen through the handler instead.
			@Override
			public void onCallback(Boolean result) {
			}
		});
	}

	/**
	 * toggleSoftInput flips the keyboard state, hiding it when shown and showing it when hidden.
	 */
	private void inputMenuMethod() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Handles two returns: 506 reopens the encrypted row stored by the last click, and 110 applies
	 * filter choices from MessageSearchAttributeActivity and starts a fresh search.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 506) {
			// Only the value of the first cache entry in iteration order is used; an empty cache
			// leaves currentQRCode empty, and then nothing is opened.
			WeaverApplication app = weaver.fw.com.WeaverApplication.application;
			Iterator iter = app.AUTH_USER_CACHE.entrySet().iterator();
			String currentQRCode = "";
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				currentQRCode = (String) entry.getValue();
				break;
			}
			
			// A stored group name means the last click was a discussion group; the chat then opens
			// with the encrypted target id from the result Intent.
			if (StringUtil.isNotEmpty(clickItem_groupName) && StringUtil.isNotEmpty(currentQRCode)) {
				String encrpty_targetId = data != null ? data.getStringExtra("encrpty_targetId") : null;
				if (StringUtil.isNotEmpty(currentQRCode) && StringUtil.isNotEmpty(encrpty_targetId)) {
					RongIM.getInstance().startDiscussionChat(activity, encrpty_targetId, clickItem_groupName);
				}
			}
			else if (null != clickItem && StringUtil.isNotEmpty(currentQRCode)) {
				// Otherwise the stored message row opens the result screen marked as encrypted.
				Intent i = new Intent(activity,
						MessageSearchResultActivity.class);
				i.putExtra("title", clickItem.get("groupName"));
				i.putExtra("targetId", clickItem.get("targetId"));
				i.putExtra("count", clickItem.get("msgCount"));
				i.putExtra("category", clickItem.get("targetType"));
				i.putExtra("keyword", click_search_key);
				i.putExtra("groupType", clickItem.get("groupType"));
				i.putExtra("isencrpty", true);
				startActivity(i);
			}
		}
		else if (requestCode == 110 && data != null)  {
			try {
				String resultKey = data.getStringExtra("return_key");
				createData = data.getStringExtra("return_create_name");
				// return_create_name becomes the 'id' of the creator JSON, or null when none was
				// chosen; bad JSON leaves the previous value in place.
				if (StringUtil.isNotEmpty(createData)) {
					try {
						JSONObject obj = new JSONObject(createData);
						return_create_name = MessageUtils.getDataFromJson(obj,
								"id");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					return_create_name = null;
				}
				return_group_type = data.getStringExtra("return_group_type");
				return_group_flag = data.getStringExtra("return_group_flag");
				// Missing time bounds come back as 0, meaning no range.
				return_start = data.getLongExtra("return_start", 0L);
				return_end = data.getLongExtra("return_end", 0L);
				click_search_key = resultKey;
				condition_text.setText(click_search_key);
				condition_text.setSelection(click_search_key.length());
				progress.setVisibility(View.VISIBLE);
				empty_view.setVisibility(View.GONE);
				// Restart from page 1 and drop old rows, so pages from the previous filter are not
				// mixed with the new ones.
				pageNumber = 1;
				this.data.clear();
				try{
					tv_defalut_tip.setVisibility(View.GONE);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				hidenInputMethod();
				searchMessageData();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * getCurrentFocus() is null when no view has focus; the resulting exception is caught and only
	 * logged.
	 */
	private void hidenInputMethod()
	{
		try{
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
			if(inputMethodManager.isActive())
			{
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Finds the views, sets labels and prompts by dataType, and wires the back button, search
	 * button, list paging, keyboard search action, text watcher and clear button. The first search
	 * runs at the end, once every view it uses is bound.
	 */
	private void initView(String title) {
		empty_view = (TextView) findViewById(R.id.empty_view);
		empty_view.setText(LanguageUtil.getText(this, "recycler_swipe_data_empty"));
		empty_view.setVisibility(View.GONE);
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right-hand button reads 'more' for groups, where it opens the filter screen, and
		// 'search' for messages.
		TextView tv_right=(TextView) findViewById(R.id.tv_search);
		if(dataType==1){
			tv_right.setText(LanguageUtil.getText(this, "more"));
		}else if(dataType==2){
			tv_right.setText(LanguageUtil.getText(this, "search"));
		}
		findViewById(R.id.tv_search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Groups: passes the current key and filters to the filter screen; its
						// reply comes back in onActivityResult with code 110.
						if (dataType == 1) {
							Intent i = new Intent(MessageSearchDetailActivity.this,
									MessageSearchAttributeActivity.class);
							i.putExtra("search_key", condition_text.getText()
									.toString());
							i.putExtra("create_name", createData);
							i.putExtra("group_flag", return_group_flag);
							i.putExtra("group_type", return_group_type);
							i.putExtra("start_temp", return_start);
							i.putExtra("end_temp", return_end);
							startActivityForResult(i, 110);
						} else {
							// Messages: a non-empty key starts a fresh unfiltered search from page
							// 1; an empty key does nothing.
							click_search_key = condition_text.getText()
									.toString();
							if (StringUtil.isNotEmpty(click_search_key)) {
								progress.setVisibility(View.VISIBLE);
								empty_view.setVisibility(View.GONE);
								tv_defalut_tip.setVisibility(View.GONE);
								data.clear();
								return_create_name = null;
								return_group_type = null;
								return_group_flag = null;
								return_start = 0L;
								return_end = 0L;
								createData = null;
								pageNumber = 1;
								mHasMoreLocalMessagesDown = true;
								mListAdapter.notifyDataSetChanged();
								hidenInputMethod();
								searchMessageData();
							}

						}
					}
				});
		progress = findViewById(R.id.refresh_loading);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		tv_defalut_tip = (TextView) findViewById(R.id.tv_defalut_tip);
		tv_defalut_tip.setVisibility(View.VISIBLE);
		if (dataType == 1) {
			tv_defalut_tip.setText(LanguageUtil.getText(this, "please_input_discussion_search"));
		} else if (dataType == 2) {
			tv_defalut_tip.setText(LanguageUtil.getText(this, "please_input_word_search"));
		}
		listview = (AutoRefreshListView) findViewById(R.id.listview);
		listview.requestDisallowInterceptTouchEvent(true);
		// END mode: only pulling at the bottom triggers a load, and the start callback below is
		// left empty.
		listview.setMode(AutoRefreshListView.Mode.END);
		mListAdapter = new MessageMoreAdapter();
		listview.setAdapter(mListAdapter);

		listview.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefreshFromStart() {
			}

			@Override
			public void onRefreshFromEnd() {
				// Do work to refresh the list here.
				if (mHasMoreLocalMessagesDown && !isLoading) {
					isLoading = true;
					searchMessageData();
				} else {
					listview.onRefreshComplete(0, 0, false);
				}
			}

		});

		delete_btn = (ImageView) findViewById(R.id.delete_btn);
		condition_text = (EditText) findViewById(R.id.condition_text);
		condition_text
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						switch (actionId) {
						// Keyboard search action: the same reset as the search button, but an
						// empty key shows a toast instead. Returning true consumes the action.
						case EditorInfo.IME_ACTION_SEARCH:
							inputMenuMethod();
							String searchkey = condition_text.getText()
									.toString();
							if (StringUtil.isNotEmpty(searchkey)) {
								try{
									tv_defalut_tip.setVisibility(View.GONE);
								}
								catch(Exception ex){
									ex.printStackTrace();
								}
								progress.setVisibility(View.VISIBLE);
								empty_view.setVisibility(View.GONE);
								data.clear();
								return_create_name = null;
								return_group_type = null;
								return_group_flag = null;
								return_start = 0L;
								return_end = 0L;
								createData = null;
								pageNumber = 1;
								mHasMoreLocalMessagesDown = true;
								mListAdapter.notifyDataSetChanged();
								searchMessageData();
							} else {
								ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "input_key_word1"));
							}
							return true;
						default:
							return false;
						}
					}
				});
		condition_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				String inputValue = s.toString();
				// Every keystroke updates click_search_key, so highlighting and paging use the
				// text as typed, even before a search runs.
				click_search_key = inputValue;
				if (!StringUtil.isEmpty(inputValue)) {
					delete_btn.setVisibility(View.VISIBLE);
				} else {
					// Emptying the box, including through delete_btn, returns the list to its
					// prompt state.
					resetView();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Initial key from the intent: fills the box and searches at once; setText also fires the
		// watcher, which shows delete_btn.
		if (StringUtil.isNotEmpty(click_search_key)) {
			condition_text.setText(click_search_key);
			condition_text.setSelection(click_search_key.length());
			tv_defalut_tip.setText("");
			delete_btn.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);
			searchMessageData();
		} else {
			condition_text.setHint(LanguageUtil.getText(activity, "input_key_word1"));
			if (dataType == 1) {
				tv_defalut_tip.setText(LanguageUtil.getText(this, "please_input_discussion_search"));
			} else if (dataType == 2) {
				tv_defalut_tip.setText(LanguageUtil.getText(this, "please_input_word_search"));
			}
			delete_btn.setVisibility(View.GONE);
		}

		delete_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the text watcher, which calls resetView.
				condition_text.setText("");
			}
		});
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 500);
	}

	/**
	 * Returns the screen to its idle prompt: clears rows and paging state and shows
	 * tv_defalut_tip. The return_* filters are left as they are.
	 */
	private void resetView() {
		try {
			condition_text.setHint(LanguageUtil.getText(activity, "input_key_word1"));
			if (dataType == 1) {
				tv_defalut_tip.setText(LanguageUtil.getText(this, "please_input_discussion_search"));
			} else if (dataType == 2) {
				tv_defalut_tip.setText(LanguageUtil.getText(this, "please_input_word_search"));
			}
			empty_view.setVisibility(View.GONE);
			delete_btn.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			pageNumber = 1;
			mHasMoreLocalMessagesDown = true;
			this.data.clear();
			try{
				tv_defalut_tip.setVisibility(View.VISIBLE);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			mListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		AsyncImageView async_icon;
		TextView tv_content;
		TextView tv_title;
		View view_end_line;
		View view_line;
		LinearLayout ll_user_content;
		RoundText head_text;
		ImageView iv_card;
		ImageView img_group_type;
		ImageView group_encrpty_icon;
	}

	/**
	 * Opens MessageSearchResultActivity for a message row. With secretGroupType '1' or '2',
	 * requestGroupEncrptyAuthWeb runs first, and clickItem records the row so the 506 branch of
	 * onActivityResult can open it too. The result screen receives the row's name, id, count,
	 * category and group type, plus the key.
	 */
	public void setItemOnClick(View view, final Map<String, String> itemMap,
			final String key_word) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickItem = null;
				clickItem_groupName = null;
				String secretGroupType = itemMap.get("secretGroupType");
				String targetId = itemMap.get("targetId");
				//加密群组,需要验证
				if ("2".equals(secretGroupType) || "1".equals(secretGroupType)){
					clickItem = itemMap;
					MessageUtils.requestGroupEncrptyAuthWeb(activity, targetId,  new ResultCallback<Boolean>(){
						@Override
						public void onError(ErrorCode e) {			
						}
						@Override
						public void onSuccess(Boolean r) {
							//允许时
							if (r){
								Intent i = new Intent(activity,
										MessageSearchResultActivity.class);
								i.putExtra("title", itemMap.get("groupName"));
								i.putExtra("targetId", itemMap.get("targetId"));
								i.putExtra("count", itemMap.get("msgCount"));
								i.putExtra("category", itemMap.get("targetType"));
								i.putExtra("keyword", key_word);
								i.putExtra("groupType", itemMap.get("groupType"));				
								i.putExtra("isencrpty", true);
								startActivity(i);	
							}
						}
					});		
				}
				else {				
					Intent i = new Intent(activity,
							MessageSearchResultActivity.class);
					i.putExtra("title", itemMap.get("groupName"));
					i.putExtra("targetId", itemMap.get("targetId"));
					i.putExtra("count", itemMap.get("msgCount"));
					i.putExtra("category", itemMap.get("targetType"));
					i.putExtra("keyword", key_word);
					i.putExtra("groupType", itemMap.get("groupType"));		
					startActivity(i);	
				}
			}
		});
	}

	/**
	 * Adapter over data; getView binds a group row or a message row by dataType and sets the row's
	 * click action on every bind.
	 */
	private class MessageMoreAdapter extends BaseAdapter {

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
			// The position serves as the id, since rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View itemView = convertView;
			// A new row is inflated and its views cached; a recycled row reuses the holder from
			// its tag.
			if (itemView == null) {
				viewHolder = new ViewHolder();
				itemView = View.inflate(activity,
						R.layout.search_more_msg_item, null);
				viewHolder.async_icon = (AsyncImageView) itemView
						.findViewById(R.id.async_icon);
				viewHolder.tv_content = (TextView) itemView
						.findViewById(R.id.tv_content);
				viewHolder.tv_title = (TextView) itemView
						.findViewById(R.id.tv_title);
				viewHolder.view_end_line = itemView
						.findViewById(R.id.view_end_line);
				viewHolder.view_line = itemView.findViewById(R.id.view_line);
				viewHolder.ll_user_content = (LinearLayout) itemView
						.findViewById(R.id.ll_user_content);
				viewHolder.head_text = (RoundText) itemView
						.findViewById(R.id.head_text);
				viewHolder.iv_card = (ImageView) itemView
						.findViewById(R.id.iv_card);
				viewHolder.img_group_type = (ImageView) itemView
						.findViewById(R.id.img_group_type);
				viewHolder.group_encrpty_icon = (ImageView) itemView
						.findViewById(R.id.group_encrpty_icon);
				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}
			final Map<String, String> itemMap = data.get(position);
			// Group rows always show the icon and hide the user section.
			if (1 == dataType) {
				// 讨论组
				final String groupId = itemMap.get("groupId");
				viewHolder.async_icon.setVisibility(View.VISIBLE);
				viewHolder.ll_user_content.setVisibility(View.GONE);
				String groupContainMember = itemMap.get("groupContainMember");
				// With member names, the content line lists them with the member count, and the
				// key is highlighted in blue.
				if (StringUtil.isNotEmpty(groupContainMember)) {
					viewHolder.tv_content.setText(MessageUtils
							.matcherSearchTitle(
									getResources().getColor(R.color.blue),
									LanguageUtil.getText(
											activity, "search_contain")
											+ ":"
											+ groupContainMember
											+ "等"
											+ itemMap.get("groupMemberSize")
											+ LanguageUtil.getText(
													activity, "person1"), click_search_key));
				} else {
					viewHolder.tv_content.setText(LanguageUtil.getText(
							activity, "search_contain")
							+ ":"
							+ itemMap.get("groupMemberSize")
							+ LanguageUtil.getText(
									activity, "person1"));
				}
				// Reset first, so a recycled row never keeps the previous row's icon.
				viewHolder.async_icon.setAvatar(null,
						R.drawable.rc_default_discussion_portrait);
				String groupIconUrl = itemMap.get("groupIconUrl");
				try {
					if (StringUtil.isNotEmpty(groupIconUrl)) {
						// The icon URL is the current service URL plus '/api/media/get?media_id='
						// and the stored id.
						String avatarUrl = RongContext.getInstance()
								.getCurrentServiceUrl()
								+ "/api/media/get?media_id=" + groupIconUrl;
						viewHolder.async_icon.setAvatar(avatarUrl,
								R.drawable.rc_default_discussion_portrait);
					} else {
						viewHolder.async_icon.setAvatar(null,
								R.drawable.rc_default_discussion_portrait);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					viewHolder.async_icon.setAvatar(null,
							R.drawable.rc_default_discussion_portrait);
				}
				viewHolder.tv_title.setText(MessageUtils.matcherSearchTitle(
						getResources().getColor(R.color.blue),
						itemMap.get("groupName"), click_search_key));
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without chat permission, only a toast is shown.
						if(!Constants.create_chat){
							Toast.makeText(activity
									, LanguageUtil.getText(activity, "no_chat_perssion")
									, Toast.LENGTH_SHORT).show();
							return ;
						}
						clickItem_groupName = null;
						clickItem = null;
						// Groups with secretGroupType '2' open only after
						// requestGroupEncrptyAuthWeb returns true; the group name is then stored
						// for the 506 branch of onActivityResult whatever the answer.
						if ("2".equals(itemMap.get("secretGroupType"))){
							MessageUtils.requestGroupEncrptyAuthWeb(activity, groupId,  new ResultCallback<Boolean>(){
								
								@Override
								public void onError(ErrorCode arg0) {		
								}
								
								@Override
								public void onSuccess(Boolean r) {
									//允许时
									if (r){
										RongIM.getInstance().startDiscussionChat(
												activity, groupId, itemMap.get("groupName"));
									}
									clickItem_groupName = itemMap.get("groupName");								
								}
							});
						}
						else{
							RongIM.getInstance().startDiscussionChat(activity,
									groupId, itemMap.get("groupName"));
						}
					}
				});
				String groupType = itemMap.get("groupType");
				PictureUrlUtil.setGroupTypeImg(viewHolder.img_group_type,
						viewHolder.group_encrpty_icon, groupType,
						itemMap.get("secretGroupType"));
			} else if (2 == dataType) {
				
				PictureUrlUtil.setGroupTypeImg(viewHolder.img_group_type,
						viewHolder.group_encrpty_icon, itemMap.get("groupType"),itemMap.get("secretGroupType"));
				viewHolder.async_icon.setVisibility(View.VISIBLE);
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				viewHolder.ll_user_content.setVisibility(View.GONE);
				String groupName = itemMap.get("groupName");
				String targetId = itemMap.get("targetId");
				String groupIconUrl = itemMap.get("groupIconUrl");
				String secretGroupType = itemMap.get("secretGroupType");
				if ("1".equals(itemMap.get("targetType")) || "1".equals(secretGroupType) ) {
					// Rows whose id starts with FILE_ASSIST_ID get the fixed file assistant icon.
					if (targetId.startsWith(MessageSearchActivity.FILE_ASSIST_ID)) {

						viewHolder.async_icon.setVisibility(View.VISIBLE);
						viewHolder.head_text.setVisibility(View.GONE);
						viewHolder.async_icon.setAvatar(null,
								R.drawable.file_assist_icon);

					} else if (StringUtil.isNotEmpty(groupIconUrl)) {
						viewHolder.async_icon.setVisibility(View.VISIBLE);
						viewHolder.head_text.setVisibility(View.GONE);
						String avatarUrl = RongContext.getInstance()
								.getCurrentServiceUrl()
								+ "/api/media/get?media_id=" + groupIconUrl;
						viewHolder.async_icon.setAvatar(avatarUrl,
								R.drawable.rc_default_portrait);
					} else {
						viewHolder.async_icon.setVisibility(View.GONE);
						viewHolder.head_text.setVisibility(View.VISIBLE);
						String show_color = itemMap.get("show_color");
						String show_name = itemMap.get("show_name");
						viewHolder.head_text.setText(show_name);
						viewHolder.head_text.setBackgroundColor(show_color);
					}
					viewHolder.tv_title.setText(groupName);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText(itemMap.get("msgCount") + " "
							+ LanguageUtil.getText(
									activity, "message_count"));
				} 
				else {
					// Group conversations always build the URL, even with an empty media id, with
					// the discussion portrait as fallback.
					viewHolder.async_icon.setVisibility(View.VISIBLE);
					viewHolder.head_text.setVisibility(View.GONE);
					String avatarUrl = RongContext.getInstance()
							.getCurrentServiceUrl()
							+ "/api/media/get?media_id=" + groupIconUrl;
					viewHolder.async_icon.setAvatar(avatarUrl,
							R.drawable.rc_default_discussion_portrait);
					viewHolder.tv_title.setText(groupName);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText(itemMap.get("msgCount") + " "
							+ LanguageUtil.getText(
									activity, "message_count"));
				}
				// The listener is set on every bind, so a recycled row opens its current item.
				MessageSearchDetailActivity.this.setItemOnClick(itemView,
						itemMap, click_search_key);
				// Only the last row shows the end divider; the others show the normal line.
				if (position == data.size() - 1) {
					viewHolder.view_end_line.setVisibility(View.VISIBLE);
					viewHolder.view_line.setVisibility(View.GONE);
				} else {
					viewHolder.view_end_line.setVisibility(View.GONE);
					viewHolder.view_line.setVisibility(View.VISIBLE);
				}
			}
			// For dataType 0, neither branch runs and the row is returned unbound.
			return itemView;
		}

	}
}
