/*
 * Shows the members of one discussion as a checkable, letter-indexed list so the user can choose
 * people to make managers, or managers to demote. The choice comes from the operation_type extra.
 * onCreate reads the extras and starts initData, which fetches the discussion and picks the
 * candidate ids. requestMemberDatas then loads their user data in the background, builds the
 * sorted list and the index letters, and calls initview. initview wires the search box, the letter
 * index and the confirm button, which sends the checked ids through XmppClient. The fields list
 * (rows shown), searchCache (the full list once a search starts) and selectData (checked ids) are
 * shared by the adapter, the click handlers and the search watcher.
 */
package weaver.fw.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.ChineseToPinyinHelper;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.LetterIndexView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SetDiscussionManagerActivity extends BaseActivity{
	private String targetId;
	/**
	 * The rows shown by the adapter, filled by requestMemberDatas; the search watcher filters this
	 * list in place.
	 */
	private List<UserInfo> list;
	private String operation_type;
	/**
	 * Stays empty until the first text change copies the full list into it, so emptiness means no
	 * search has started yet.
	 */
	private List<UserInfo> searchCache = new ArrayList<>();
	
	private showMemberAdapter adapter;
	private TextView tv_chose_all;
	/**
	 * Lower-cased base user ids of the checked members; this is what the confirm button sends.
	 */
	private List<String> selectData = new ArrayList<>();
	/**
	 * Compared with each row's base user id to give the creator label.
	 */
	private String createid;
	/**
	 * Admin ids from the discussion, set in initData's success callback and read by getView to
	 * label rows.
	 */
	private List<String> adminids;
	private ArrayList<String> memberIdList;
	
	/**
	 * Distinct first letters in sorted list order, passed to the letter index view in initview.
	 */
	private String [] array;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_discussion_layout);
		setWaterView(true);
		
		Intent intent = getIntent();
		targetId=intent.getStringExtra("targetId");
		operation_type = intent.getStringExtra("operation_type");
		createid = RongContext.getInstance().sharedPreferences.getString(
				"current_msg_userId", "");
		// The adapter is created before loading starts because initview attaches it to the
		// ListView.
		adapter = new showMemberAdapter();
		initData();
	}
	
	
	/*类定义*/
	class ViewHolder{
		AsyncImageView userinfo_icon;
		TextView tv_name;
		TextView show_letter;
		ImageView im_check;
		RoundText head_text;
		TextView tv_admin;
	}
	
	private class showMemberAdapter extends BaseAdapter implements SectionIndexer{

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the row's first letter, so "A" gives 65 and "#" gives
			// 35.
			return list.get(position).getFirstLetter().charAt(0);
		}
		
		@Override
		public int getPositionForSection(int section){
			// A linear scan that returns the first row whose letter code equals section, or -1 if
			// no row has that letter.
			for(int i=0;i<list.size();i++) {
				//获得该位置上的UserInfo,然后获取其Letter,转换成数值,进行比较.相等的话,就返回该位置
				if((int)(list.get(i).getFirstLetter().charAt(0)) == section)
					return i;
			}
			return -1;
		}
		
		@Override
		public Object[] getSections() {
			// Returns an empty array because the letters come from the LetterIndexView, not from
			// this indexer.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder reuse: a recycled row keeps its looked-up child views in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SetDiscussionManagerActivity.this, R.layout.member_item, null);
				holder.userinfo_icon = (AsyncImageView) convertView.findViewById(R.id.userinfo_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.show_letter= (TextView) convertView.findViewById(R.id.show_letter);
				holder.im_check = (ImageView) convertView.findViewById(R.id.im_check);
				holder.head_text = (RoundText) convertView.findViewById(R.id.head_text);
				holder.tv_admin = (TextView) convertView.findViewById(R.id.tv_admin);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserInfo userinfo = list.get(position);

			holder.tv_name.setText(userinfo.getUsername());
			//如果是第一次出现的字母,就显示,否则就隐藏
			String currentletter = list.get(position).getFirstLetter();
			// The letter header shows only on the first row of each letter group. For rows B, B,
			// C, position 1 maps to section 66, whose first index is 0, so its header is hidden.
			if(position==getPositionForSection(getSectionForPosition(position))){
				holder.show_letter.setVisibility(View.VISIBLE);
				holder.show_letter.setText(currentletter);
			}
			else{
				holder.show_letter.setVisibility(View.GONE);
			}

			holder.im_check.setVisibility(View.VISIBLE);
			String userid = userinfo.getBaseUserId();

			//创建者显示管理员,群管理员则显示群管理员
			if(userid.equals(createid)){
				holder.tv_admin.setVisibility(View.VISIBLE);
				holder.tv_admin.setText(LanguageUtil.getText(SetDiscussionManagerActivity.this,"administrator"));
			}else if(adminids.contains(userid)){
				holder.tv_admin.setVisibility(View.VISIBLE);
				holder.tv_admin.setText(LanguageUtil.getText(SetDiscussionManagerActivity.this,"group_manager"));
			}else{
				holder.tv_admin.setVisibility(View.GONE);
			}

			// The avatar is a JSON string. If parsing fails, the inner catch leaves all three
			// fields null, which leads to the text-avatar branch.
			try {
				String avatarJson = userinfo.getAvatar();
				String media_id = null;
				String show_name = null;
				String show_color = null;
				try{
					JSONObject o = new JSONObject(avatarJson);
					media_id = MessageUtils.getDataFromJson(o,"media_id");
					show_name =  MessageUtils.getDataFromJson(o, "show_name");
					show_color = MessageUtils.getDataFromJson(o, "show_color");
				}catch (Exception e){
					e.printStackTrace();
				}
				// A media id means an image avatar loaded from the current service's media
				// endpoint; otherwise a coloured text head is shown.
				if(StringUtil.isNotEmpty(media_id)){
					holder.userinfo_icon.setVisibility(View.VISIBLE);
					holder.head_text.setVisibility(View.GONE);
					holder.userinfo_icon.setAvatar(RongContext.getInstance().getCurrentServiceUrl()+"/api/media/get?media_id="+media_id,R.drawable.rc_default_portrait);
				}else{
					holder.userinfo_icon.setVisibility(View.GONE);
					holder.head_text.setVisibility(View.VISIBLE);
					// Names longer than two characters show only their last two, so "abcd" shows
					// "cd"; an empty show_name falls back to the username.
					if (StringUtil.isNotEmpty(show_name) && show_name.length() > 2) {
						String head_text = show_name.substring(
								show_name.length() - 2,
								show_name.length());
						holder.head_text.setText(head_text);
					}else if(StringUtil.isEmpty(show_name)){
						holder.head_text.setText(userinfo.getUsername());
					} else {
						holder.head_text.setText(show_name);
					}
					holder.head_text.setBackgroundColor(show_color);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.userinfo_icon.setVisibility(View.GONE);
				holder.head_text.setVisibility(View.VISIBLE);
				String user_name = userinfo.getUsername();
				if(StringUtil.isNotEmpty(user_name)
						&&user_name.length()>2){
					String head_text = user_name.substring(user_name.length()-2, user_name.length());
					holder.head_text.setText(head_text);
				}else{
					holder.head_text.setText(user_name);
				}
			}

			// The listener is bound again on every bind because a recycled row may now show a
			// different user.
			addItemClickListener(convertView,userinfo,holder.im_check);

			return convertView;
		}
	}

	/*自定义方法（业务逻辑）*/
	private void initData() {

		// Reset before the async fetch so requestMemberDatas appends to a fresh list.
		list = new ArrayList<>();
		RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
			@Override
			public void onSuccess(Discussion discussion) {
				ArrayList<String> memberids = (ArrayList<String>) discussion.getMemberIdList();
				adminids = discussion.getAdmins();

				// For "operation_set", the candidates are all members except the creator and
				// anyone already an admin; the id match ignores case.
				if(operation_type.equals("operation_set")){//设置
					try{
						memberIdList = (ArrayList<String>) discussion.getMemberIdList();
						memberIdList.remove(discussion.getCreatorId());
						// Loops over a copy because removing from memberIdList while iterating it
						// directly would throw ConcurrentModificationException.
						List<String> test=new ArrayList<String>();
						test.addAll(memberIdList);
						for (String memberid : test) {
							for (String id : adminids) {
								if (memberid.equalsIgnoreCase(id)) {
									memberIdList.remove(memberid);
									break;
								}
							}
						}
						requestMemberDatas(memberIdList);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{//取消
					// For any other operation, the candidates are the current admins minus the
					// creator. This removes the creator from adminids itself, which getView also
					// reads.
					String adminid = discussion.getCreatorId();
					if(adminids!=null&&adminids.contains(adminid)){
						adminids.remove(adminid);
					}
					try{
						memberIdList = (ArrayList<String>) adminids;
						requestMemberDatas(memberIdList);
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

				// If the discussion cannot be fetched, the screen is still built, with an empty
				// list.
				initview();
			}
		});
	}

	/**
	 * The checked state lives on the UserInfo rather than the row, so it survives view recycling
	 * and search filtering.
	 */
	private void addItemClickListener(View itemlayout, final UserInfo userInfo, final ImageView checkview) {
		if(userInfo.isChecked()){
			checkview.setImageResource(R.drawable.chat_item_select_on);
		}else{
			checkview.setImageResource(R.drawable.chat_item_select_off);
		}

		itemlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (userInfo.isChecked()) {
					checkview.setImageResource(R.drawable.chat_item_select_off);
					userInfo.setChecked(false);
				} else {
					checkview.setImageResource(R.drawable.chat_item_select_on);
					userInfo.setChecked(true);
				}

				// Recounts the selection after every toggle so the confirm label stays current.
				updateSelectedViews();
			}
		});
	}

	private void updateSelectedViews() {

		// Rebuilt from scratch each time instead of being updated incrementally, so a toggle can
		// never leave duplicates or stale ids.
		selectData.clear();
		// Rebuilds the selection from all members, using searchCache once a search has started, so
		// checked users hidden by the filter are still counted.
		for (UserInfo user :  searchCache.isEmpty() ? list : searchCache) {
			if (user.isChecked()) {
				selectData.add(user.getBaseUserId().toLowerCase());
			}
		}

		// With three members checked the button reads "accomplish(3)". With none checked it is
		// hidden, but it keeps its plain label.
		if (selectData.size() > 0) {
			tv_chose_all.setVisibility(View.VISIBLE);
			tv_chose_all.setText(LanguageUtil.getText(SetDiscussionManagerActivity.this, "accomplish")+"(" + selectData.size() + ")");
		} else {
			tv_chose_all.setVisibility(View.INVISIBLE);
			tv_chose_all.setText(LanguageUtil.getText(SetDiscussionManagerActivity.this, "accomplish"));
		}

		// Uses the navigation button colour when it parses; any failure leaves the default text
		// colour.
		try {
			String nav_color = TopMenuManager.getManager().getNav_btn_color();
			tv_chose_all.setTextColor(Color.parseColor(nav_color));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestMemberDatas(final List<String> memberIds) {
		// The Callable runs off the UI thread and fills list and array. Both completion callbacks
		// then call initview, so the view reads those fields only after loading ends.
		EMobileTask.doAsync(this,null, LanguageUtil.getText(SetDiscussionManagerActivity.this, "load_ing"), new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				JSONArray datas = ActivityUtil.getUserDataIfNoLocalByServer(SetDiscussionManagerActivity.this, memberIds);
				
				// This preference value is appended to each id, so a user "123" becomes "123|"
				// followed by that value. That matches the form of the ids later sent as
				// selections.
				String ec_baseurl = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
				for(int x=0;x<datas.length();x++){
					JSONObject o = datas.getJSONObject(x);
					String username = ActivityUtil.getDataFromJson(o,"user_name");
					String userId = ActivityUtil.getDataFromJson(o,"userId");
					String avatar = ActivityUtil.getDataFromJson(o, "user_avatar");// 用于解析呈现头像

					UserInfo userinfo = new UserInfo();
					userinfo.setUsername(username);
					// The pinyin of the name, upper-cased, is used for both sorting and search.
					String letter = ChineseToPinyinHelper.getInstance().getPinyin(username).toUpperCase();
					userinfo.setPinyin(letter);

					// Only an A to Z first character becomes the index letter; a name whose pinyin
					// starts with a digit, for example, is grouped under "#".
					String firstletter = letter.substring(0,1);
					if (firstletter.matches("[A-Z]")) {
						userinfo.setFirstLetter(firstletter);
					} else {
						userinfo.setFirstLetter("#");
					}
					userinfo.setChecked(false);
					userinfo.setBaseUserId(userId+"|"+ec_baseurl);
					userinfo.setAvatar(avatar);
					list.add(userinfo);
				}

				//将得到的成员列表按照字母进行排序
				Collections.sort(list, new Comparator<UserInfo>(){
					public int compare(UserInfo o1, UserInfo o2) {
						if(o1.getFirstLetter().contains("#")) {
							return o2.getFirstLetter().contains("#") ? 0 : 1;
						}
						else if(o2.getFirstLetter().contains("#")) {
							return -1;
						}
						else {
							return o1.getFirstLetter().compareTo(o2.getFirstLetter());
						}
					}
				});


				// Walks the sorted list so the letters come out in display order, each only once.
				List<String> letters = new ArrayList<String>();
				for (UserInfo person : list) {
					String first = person.getFirstLetter();
					if (!letters.contains(first)) {
						letters.add(first);
					}
				}
				array = letters.toArray(new String[letters.size()]);
				
				// The Boolean result is not used by the success callback, so null is returned.
				return null;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean m) {
				initview();
			}
		}, new Callback<Exception>() {
			// On failure the screen is still built from whatever rows were loaded, and then the
			// error is shown.
			@Override
			public void onCallback(Exception m) {			
				initview();
				ExceptionWorkAndToast.ExceptionToast(SetDiscussionManagerActivity.this, m);
			}
		}, false, true);
	}

	private void initview() {
		tv_chose_all = (TextView)findViewById(R.id.tv_chose_all);
		tv_chose_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With nothing checked the button just closes the screen. Otherwise it calls the
				// set or delete request, which finishes the screen after either result.
				if(selectData.size()>0){
					if(operation_type.equals("operation_set")){

						XmppClient.getInstance().setGroupManager(targetId, selectData, new OnMessageSendStatueCallBack() {
							@Override
							public void onScuccess(String msgId, Object message) {

								Toast.makeText(SetDiscussionManagerActivity.this,LanguageUtil.getText(SetDiscussionManagerActivity.this,"set_discussion_success"),Toast.LENGTH_SHORT).show();
								finish();
							}

							@Override
							public void onFailed(String msgId, Object message) {
								Toast.makeText(SetDiscussionManagerActivity.this,LanguageUtil.getText(SetDiscussionManagerActivity.this,"set_discussion_failed"),Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}else {

						XmppClient.getInstance().deleteGroupManager(targetId, selectData, new OnMessageSendStatueCallBack() {
							@Override
							public void onScuccess(String msgId, Object message) {
								Toast.makeText(SetDiscussionManagerActivity.this, LanguageUtil.getText(SetDiscussionManagerActivity.this, "cancel_discussion_success"), Toast.LENGTH_SHORT).show();
								finish();
							}

							@Override
							public void onFailed(String msgId, Object message) {
								Toast.makeText(SetDiscussionManagerActivity.this, LanguageUtil.getText(SetDiscussionManagerActivity.this, "cancel_discussion_failed"), Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				}else{
					finish();
				}
			}
		});

		final TextView mDialogTextView = (TextView) findViewById(R.id.tv_show_leter);
		mDialogTextView.setVisibility(View.GONE);

		TextView title = (TextView)findViewById(R.id.tv_title);
		View back_btn = findViewById(R.id.iv_back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The search box is a list header and takes position 0, which is why letter jumps below
		// add getHeaderViewsCount.
		final ListView list_view = (ListView)this.findViewById(R.id.list_view);
		View view = View.inflate(this, R.layout.discussion_manager_search, null);
		list_view.addHeaderView(view);

		final EditText searchEdit = (EditText) view.findViewById(R.id.condition_text);
		final ImageView delete_btn = (ImageView) view.findViewById(R.id.delete_btn);
		searchEdit.requestFocusFromTouch();
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String condition = s.toString().trim();
				// The first keystroke copies the full list into searchCache, and every later
				// filter starts from that copy rather than from the already filtered list.
				if (searchCache.isEmpty()) {
					searchCache.addAll(list);
				}
				if (StringUtil.isNotEmpty(condition)) {
					delete_btn.setVisibility(View.VISIBLE);
					// The clear button empties the text and restores the full list from the cache.
					delete_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							searchEdit.setText("");

							list.clear();
							list.addAll(searchCache);// copy

							adapter.notifyDataSetChanged();

							delete_btn.setVisibility(View.INVISIBLE);
						}
					});

					list.clear();
					for (UserInfo user : searchCache) {
						// A row matches if its pinyin contains the condition, ignoring case, or
						// its username contains it exactly. So "zh" matches the pinyin "ZHANGSAN".
						if (StringUtil.isNotEmpty(user.getPinyin()) && user.getPinyin().toLowerCase().contains(condition.toLowerCase()) ||
								StringUtil.isNotEmpty(user.getUsername()) && user.getUsername().contains(condition)) {
							list.add(user);
						}
					}

					adapter.notifyDataSetChanged();
				} else {

					// An empty or all-space condition restores every cached row.
					list.clear();
					list.addAll(searchCache);// copy

					adapter.notifyDataSetChanged();

					delete_btn.setVisibility(View.INVISIBLE);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		list_view.setAdapter(adapter);

		LetterIndexView letterIndexView = (LetterIndexView) findViewById(R.id.letter_index_view);
		letterIndexView.setTextViewDialog(mDialogTextView);
		letterIndexView.setUpdateListViewListener(new LetterIndexView.UpdateListView() {
			@Override
			public void updateListView(String letter) {
				//一定要在该方法里，列表没有把间隔的字母按每个字母来表示每项Item.就需要全部转化为char后进行比较,来找出位置
				int position = adapter.getPositionForSection((int)(letter.charAt(0)));
				if (position != -1) {
					// Offsets by the header count so the jump lands on the member row and not the
					// search box.
					list_view.setSelection(position + list_view.getHeaderViewsCount());
				}
			}
		});
		letterIndexView.setLetters(array);
		
		// Only "operation_set" counts as setting; any other value gets the cancel title, the same
		// rule initData and the confirm button use.
		if(operation_type.equals("operation_set")){
			title.setText(LanguageUtil.getText(this, "setup_discussion_manager"));
		}else{
			title.setText(LanguageUtil.getText(this, "cancel_discussion_manager"));
		}
	}

}
