/*
 * Searches the messages of one conversation for a typed or spoken keyword and lists each match
 * with its sender's name, portrait, time and highlighted text. Each text change resets paging and,
 * unless a load is running, starts an async first-page request through MessageUtils. Scrolling to
 * the footer row requests the next page of 20 and appends it. The fields key, isLoading,
 * LOAD_MORE_PAGE, hasmore and searchData are shared by the text watcher, the scroll handler and
 * their callbacks; the success callbacks and the first-page failure callback compare the key they
 * searched with the current key and re-run the watcher when they differ. Tapping a result puts
 * RongContext into search mode with that message's sent time and opens the conversation, and
 * onDestroy leaves search mode.
 */
package com.talrilia.imkit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.Interface.SpeechFinishListener;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.VoiceSearchHelper;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.weaverlibrary.R;

public class ConversationSetSearchActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,SpeechFinishListener{
    /**
     * Current search text, trimmed and with every '%' removed. The adapter reads it to highlight
     * matches, and the callbacks compare it with the key they searched to detect stale results.
     */
    private String key;
    private String targetId;
    private String con_title;
    private io.rong.imlib.model.Conversation.ConversationType conversationType;
    private ListView damp_lisview;
    private SearchAdapter adapter;
    /**
     * Rows shown by SearchAdapter. A row is added only for a message whose sender has cached user
     * info, so it can hold fewer rows than messages returned.
     */
    private List<Conversation> searchData=new ArrayList<Conversation>();
    /**
     * True while a request is in flight. It blocks new first-page searches in the watcher and
     * further page loads in onScrollStateChanged.
     */
    private boolean isLoading=false;
    private ImageView delete_btn;
    private EditText condition_text;
    private LinearLayout loading;
    private View footer;
    private String ryudid;
    private String current_msg_userId;
    /**
     * Page number sent with the next request. It starts at 1, is reset to 1 on each text change
     * and on delete, and advances only after a full page of 20.
     */
    private int LOAD_MORE_PAGE=1;
    /**
     * False once a page returns fewer than 20 messages or a request fails. This stops scroll
     * loading until a later first-page search succeeds and sets it again.
     */
    private boolean hasmore=true;
    /**
     * Handle of the running first-page task, so the watcher can cancel it before starting another.
     */
    private AsyncTask task;
    private View rl_empty;
    private View voice_search_layout;
    private VoiceSearchHelper voiceSearchHelper;
    private View yuyin_btn;
    private ImageView voice_animation_img;
    /**
     * Kept in a field so result callbacks can call afterTextChanged again with the current text
     * when the key changed during a request.
     */
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_set_search_layout);
        Intent intent=getIntent();
        targetId=intent.getStringExtra("targetId");
        // The conversation type arrives as an int extra and is mapped back with setValue; 0 is
        // used when the extra is absent.
        conversationType= io.rong.imlib.model.Conversation.ConversationType.setValue(intent.getIntExtra("type_value",0));
        con_title=intent.getStringExtra("con_title");
        // ryudid and current_msg_userId are read once here and later combined into the user and
        // target ids sent with each search request.
        ryudid= RongContext.getInstance().sharedPreferences.getString("ryudid","");
        current_msg_userId=RongContext.getInstance().sharedPreferences.getString("current_msg_userId","");
        setStatusBarColorBg(Color.WHITE);
        initView();
    }

    private void initView() {
        setWaterView(true);
        rl_empty=findViewById(R.id.rl_empty);
        voice_search_layout = findViewById(R.id.voice_search_layout);
        voice_animation_img= (ImageView) findViewById(R.id.voice_animation_img);
        yuyin_btn= findViewById(R.id.yuyin_btn);
        yuyin_btn.setVisibility(View.VISIBLE);
        yuyin_btn.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        loading= (LinearLayout) findViewById(R.id.loading);
        damp_lisview= (ListView) findViewById(R.id.damp_lisview);
        delete_btn= (ImageView) findViewById(R.id.delete_btn);
        condition_text= (EditText) findViewById(R.id.condition_text);
        // The footer is a progress row shown only while a further page loads. Because it sits at
        // index searchData.size(), the scroll handler can detect that the list's end is visible.
        footer = View.inflate(this,R.layout.rc_item_progress,null);
        damp_lisview.addFooterView(footer,null,true);
        damp_lisview.setFooterDividersEnabled(false);
        footer.setVisibility(View.GONE);
        adapter=new SearchAdapter();
        damp_lisview.setAdapter(adapter);
        damp_lisview.setOnScrollListener(this);
        damp_lisview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer row reports a position equal to searchData.size() and is
                // ignored here.
                if(position>=searchData.size()){
                    return;
                }
                Conversation conversation = searchData.get(position);
                ConversationListAdapter conversationListAdapter = RongContext.getInstance().getConversationListAdapter();
                if(conversationListAdapter!=null) {
                    int count=conversationListAdapter.getItemCount();
                    UIConversation uiConversation=null;
                    // Finds the list entry for this activity's targetId, ignoring case. If none
                    // exists, one is built from the intent's type, targetId and title.
                    for (int j = 0; j <count; j++) {
                        if(conversationListAdapter.getItem(j).getConversationTargetId().equalsIgnoreCase(targetId)){
                            uiConversation=conversationListAdapter.getItem(j);
                            break;
                        }
                    }
                    if(uiConversation==null){
                        uiConversation=UIConversation.obtain(Conversation.obtain(conversationType,targetId,con_title),false);
                    }
                    // The tapped row supplies only the sent time; the conversation that opens is
                    // always the one for targetId.
                    clickMessageItem(conversationListAdapter,view,uiConversation,conversation);
                }
            }
        });
        condition_text.addTextChangedListener(searchWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    key = s.toString().trim();
                    // For example, "50%" is searched as "50", and text made only of '%' signs
                    // becomes empty and is handled like cleared input.
                    key = key.replaceAll("%","");
                    LOAD_MORE_PAGE=1;
                    if (StringUtil.isNotEmpty(key)) {
                        yuyin_btn.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                        damp_lisview.setVisibility(View.VISIBLE);
                        delete_btn.setVisibility(View.VISIBLE);
                        // The listener is set again on each non-empty change. Clearing the text
                        // re-enters this watcher with an empty key, which hides the list and shows
                        // the voice button.
                        delete_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LOAD_MORE_PAGE=1;
                                condition_text.setText("");
                                searchData.clear();
                                adapter.notifyDataSetChanged();
                                delete_btn.setVisibility(View.INVISIBLE);
                            }
                        });
                    }else{
                        yuyin_btn.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        damp_lisview.setVisibility(View.GONE);
                        delete_btn.setVisibility(View.INVISIBLE);
                    }
                    // While a load is running, the visibility changes above still apply, but no
                    // new search is started for this key: the load searches the current key when it ends.
                    if(isLoading){
                        return;
                    }
                    // Cancels the previous first-page task before its replacement starts, so that
                    // task cannot start another request.
                    if(task!=null){
                        task.cancel(true);
                        task=null;
                    }
                    if (StringUtil.isNotEmpty(key)) {
                        searchData.clear();
                        adapter.notifyDataSetInvalidated();
                        // Captures the key this request is for. The callbacks compare it with the
                        // current key to decide whether the results still apply.
                        final String searchKey=key;
                        task = EMobileTask.doAsyncReturnAsyTask(ConversationSetSearchActivity.this, null, null, new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                // isLoading is set inside the task, when it runs, not at the
                                // moment the task is created.
                                isLoading=true;
                                // Removes "|" plus ryudid from the stored user id; for example
                                // "u1|d9" with ryudid "d9" gives "u1".
                                String login_userId=current_msg_userId.replace("|" + ryudid, "");
                                // For a PRIVATE conversation, ryudid and every "|" are stripped
                                // from targetId; for example "u2|d9" gives "u2". Other types pass
                                // targetId unchanged.
                                String targetId_conversionTitle=conversationType== io.rong.imlib.model.Conversation.ConversationType.PRIVATE?targetId.replace(ryudid, "").replace("|", ""):targetId;
                                // Asks for up to 20 matching messages of page LOAD_MORE_PAGE, with
                                // the current time passed as the timestamp argument.
                                MessageUtils.getMessagesForConversationSetSearch(conversationType, targetId, key, ryudid, login_userId,targetId_conversionTitle, System.currentTimeMillis(), login_userId, 20, LOAD_MORE_PAGE, new MessageUtils.SyncResult<List<Message>>() {
                                    @Override
                                    public void onSuccess(final List<Message> messages, String result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The key changed while this search ran: the current key is searched instead.
                                                if(!searchKey.equals(key)){
                                                    isLoading=false;
                                                    // isLoading is cleared first; otherwise the watcher
                                                    // would return early and the current key would never
                                                    // be searched.
                                                    searchWatcher.afterTextChanged(condition_text.getText());
                                                    return;
                                                }
                                                // A first-page result replaces the list instead of
                                                // appending to it.
                                                searchData.clear();
                                                adapter.notifyDataSetInvalidated();
                                                // A full page suggests more may follow. For example,
                                                // 20 messages move the next request to page 2, while
                                                // 7 set hasmore false and end scroll loading. The
                                                // count is of raw messages, before rows without user
                                                // info are dropped.
                                                hasmore= messages.size()>=20;
                                                if(hasmore){
                                                    LOAD_MORE_PAGE++;
                                                }
                                                for (Message message : messages) {
                                                    Conversation conversation = new Conversation();
                                                    // Messages whose sender has no cached user info
                                                    // produce no row.
                                                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                                                    if(userInfo!=null){
                                                        conversation.setConversationTitle(userInfo.getName());
                                                        conversation.setPortraitUrl(userInfo.getPortraitUri()!=null?userInfo.getPortraitUri().toString():"");
                                                        conversation.setPullConversationContent(message.getExtra());
                                        conversation.setSentTime(message.getSentTime());
                                                        conversation.setLatestMessage(message.getContent());
                                                        conversation.setObjectName(message.getObjectName());
                                                        conversation.setReceivedStatus(message.getReceivedStatus());
                                                        conversation.setSenderUserId(message.getSenderUserId());
                                                        searchData.add(conversation);
                                                    }
                                                }
                                                isLoading=false;
                                                adapter.notifyDataSetChanged();
                                                loading.setVisibility(View.GONE);
                                                // The empty view shows when no row survived,
                                                // including when messages came back but none had
                                                // user info.
                                                if(searchData==null||searchData.isEmpty()){
                                                    rl_empty.setVisibility(View.VISIBLE);
                                                }else{
                                                    rl_empty.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(int errorCode) {
                                        // A failed first page also disables paging. Rows already
                                        // in searchData are kept, and the empty view appears only
                                        // if there are none.
                                        isLoading=false;
                                        hasmore=false;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(!searchKey.equals(key)){
                                                    // isLoading is already false here, so the watcher
                                                    // starts a fresh search for the current text.
                                                    searchWatcher.afterTextChanged(condition_text.getText());
                                                    return;
                                                }
                                                loading.setVisibility(View.GONE);
                                                if(searchData.isEmpty()){
                                                    rl_empty.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    }
                                });
                                // The result only reports that the request was issued; messages
                                // arrive through the SyncResult callbacks, so both Callback
                                // handlers below do nothing.
                                return true;
                            }
                        }, new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean aBoolean) {

                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {

                            }
                        });
                    }else{
                        // With an empty key no request is made, and any empty-state view from an
                        // earlier search is hidden.
                        rl_empty.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    // Any exception from the watcher is printed and swallowed, so a failed search
                    // leaves the input usable.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the cancel button and the voice button are registered with
        // this listener.
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            finish();

        } else if (i == R.id.yuyin_btn) {
            // The soft keyboard is hidden before the voice panel is shown over the search field.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
            voice_search_layout.setVisibility(View.VISIBLE);
            // 初始化语音识别
            if (voiceSearchHelper == null) {
                voiceSearchHelper = new VoiceSearchHelper(ConversationSetSearchActivity.this, voice_search_layout,
                        condition_text, voice_animation_img, this);
            }
            voiceSearchHelper.showIatInvisble();
        }

    }

    /**
     * Search mode and the tapped message's sent time are stored in RongContext before
     * onConversationClick, so the opened conversation can read both.
     */
    private void clickMessageItem(ConversationListAdapter conversationListAdapter, View view, UIConversation uiConversation, Conversation conversation) {
        RongContext.getInstance().setClickMessageSenttimeforSearchMode(conversation.getSentTime());
        RongContext.getInstance().setSearchMode(true);
        conversationListAdapter.onConversationClick(this, view, uiConversation,false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when a key exists, no request is running, more pages are expected, the footer
        // row is the last visible position, and the finger is not dragging. For example, with 20
        // rows the footer is at position 20 and getCount is 20, so the check passes.
        if(!StringUtil.isNotEmpty(key)||isLoading||!hasmore||view.getLastVisiblePosition()!=adapter.getCount()||scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
            return;
        }
        // Set before the request so repeated scroll-state events cannot start a second page load.
        isLoading=true;
        footer.setVisibility(View.VISIBLE);
        // Captures the key this page belongs to, for the same staleness check as the first-page
        // search.
        final String pageKey=key;
        String login_userId=current_msg_userId.replace("|" + ryudid, "");
        String targetId_conversionTitle=conversationType== io.rong.imlib.model.Conversation.ConversationType.PRIVATE?targetId.replace(ryudid, "").replace("|", ""):targetId;
        MessageUtils.getMessagesForConversationSetSearch(conversationType,targetId, key, ryudid, login_userId,targetId_conversionTitle,System.currentTimeMillis(), login_userId, 20, LOAD_MORE_PAGE, new MessageUtils.SyncResult<List<Message>>() {
            @Override
            public void onSuccess(final List<Message> messages, String result) {
                // Same rule as the first page: only a full page of 20 advances LOAD_MORE_PAGE.
                // Here the rows are appended to searchData rather than replacing it.
                hasmore=messages.size()>=20;
                if(hasmore){
                    LOAD_MORE_PAGE++;
                }
                for (Message message : messages) {
                    Conversation conversation = new Conversation();
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                    if(userInfo!=null){
                        conversation.setConversationTitle(userInfo.getName());
                        conversation.setPortraitUrl(userInfo.getPortraitUri()!=null?userInfo.getPortraitUri().toString():"");
                        conversation.setPullConversationContent(message.getExtra());
                        conversation.setSentTime(message.getSentTime());
                        conversation.setLatestMessage(message.getContent());
                        conversation.setObjectName(message.getObjectName());
                        conversation.setReceivedStatus(message.getReceivedStatus());
                        conversation.setSenderUserId(message.getSenderUserId());
                        searchData.add(conversation);
                    }
                }
                // Cleared before posting to the UI thread, so a re-run of the watcher below is not
                // blocked by a finished load.
                isLoading=false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The key changed while this page loaded: the current key is searched from its first page.
                        if(!pageKey.equals(key)){
                            footer.setVisibility(View.GONE);
                            // The appended rows for the old key stay in searchData until the
                            // watcher clears them for the new search.
                            searchWatcher.afterTextChanged(condition_text.getText());
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        loading.setVisibility(View.GONE);
                        footer.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onFailure(int errorCode) {
                // A failed page stops further page loads, keeps the rows already shown and hides
                // the progress footer.
                isLoading=false;
                hasmore=false;
                footer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Adapter over searchData with one row per matched message; item ids are simply the row
     * positions.
     */
    class SearchAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return searchData.size();
        }

        @Override
        public Object getItem(int position) {
            return searchData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused through the ViewHolder stored as the view
            // tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ConversationSetSearchActivity.this, R.layout.set_search_item, null);
                holder.async_icon = (AsyncImageView) convertView.findViewById(R.id.async_icon);
                holder.head_text = (RoundText) convertView.findViewById(R.id.head_text);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Conversation conversation = searchData.get(position);
            String portraitUrl = conversation.getPortraitUrl();
            // A non-empty portrait URL shows the image, with the default portrait drawable as
            // fallback; otherwise a text badge built from the title is shown instead.
            if(StringUtil.isNotEmpty(portraitUrl)){
                holder.head_text.setVisibility(View.GONE);
                holder.async_icon.setVisibility(View.VISIBLE);
                holder.async_icon.setAvatar(portraitUrl, R.drawable.rc_default_portrait);
            }else{
                holder.head_text.setVisibility(View.VISIBLE);
                holder.async_icon.setVisibility(View.GONE);
                showDefaultIcon(holder.head_text, conversation.getConversationTitle());
            }
            // The message text is rendered with every occurrence of the current key highlighted in
            // the blue color, so rows redrawn after the key changes use the new key.
            holder.tv_content.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), conversation.getPullConversationContent(), key));
            holder.tv_title.setText(conversation.getConversationTitle());
            // The stored sent time, in milliseconds, is formatted with the conversation-list date
            // format.
            String conversationListFormatDate = RongDateUtils.getConversationListFormatDate(new Date(conversation.getSentTime()));
            holder.tv_time.setText(conversationListFormatDate);
            return convertView;
        }
    }

    /**
     * Holds the row's child views so getView does not repeat the findViewById lookups for reused
     * rows.
     */
    class ViewHolder {
        AsyncImageView async_icon;
        RoundText head_text;
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;

    }

    /**
     * Names longer than two characters show only their last two, for example "Alexander" gives
     * "er". Names of two characters or fewer, including empty or null ones, are set unchanged.
     */
    private void showDefaultIcon(RoundText head_text, String nikeName) {
        if(StringUtil.isNotEmpty(nikeName) && nikeName.length() > 2){
            head_text.setText(nikeName.substring(nikeName.length() - 2, nikeName.length()));
        }else{
            head_text.setText(nikeName);
        }
    }

    /**
     ******************* 语音监听 ************************
     */
    @Override
    public void speechFinish() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the search mode that clickMessageItem turned on, so later conversation opens are
        // not treated as search results.
        RongContext.getInstance().setSearchMode(false);
    }
}
