/*
 * Shows the messages of one conversation that match a search keyword as a paged list, and opens
 * that conversation when a result is tapped. initView reads the conversation, keyword and count
 * from the launching Intent and builds the header, list and footer. initData then fetches one page
 * of up to ten matches, resolves each sender's name and avatar, and hands the page to the handler,
 * which appends it to searchMsgData and refreshes MessageAdapter. The fields isLoading,
 * hasMoreMessage and pageNumber are shared by the scroll listener, the fetch callbacks and the
 * handler, so one page request runs at a time and paging stops after a short page. A tap goes
 * through clickMessageItem, which may first ask the server whether a private chat is allowed, then
 * listViewClickMethod, which opens the conversation.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

public class MessageSearchResultActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Id of the searched conversation from the Intent; for private chats it can carry a "|" plus
     * the ryudid suffix, which initData strips when building the search text.
     */
    private String targetId;

    /**
     * Built from the numeric "category" extra; decides the private-chat stripping in initData, the
     * title layout in initTitle and whether a tap is first checked with the server.
     */
    private Conversation.ConversationType conversationType;

    /**
     * Only controls whether the encryption icon in the title bar is visible.
     */
    private boolean isencrpty;

    private String keyword;

    private Activity activity;

    private String headTitle;

    private MessageAdapter adapter;

    /**
     * Accumulates every loaded page in order; MessageAdapter reads it directly, so it must change
     * only on the handler's thread and be followed by notifyDataSetChanged.
     */
    private List<Conversation> searchMsgData = new ArrayList<>();

    private View loadfootview;

    private TextView  listview_foot_more;

    private View listview_foot_progress;

    /**
     * One-based page index sent to the search; the scroll listener increments it before each
     * further request, so page 2 is asked for after the first ten results.
     */
    private int pageNumber = 1;

    /**
     * True while the last page was full; a page of 10 keeps it true, while a page of 7 or a failed
     * request sets it false and ends paging.
     */
    private boolean hasMoreMessage = true;

    /**
     * Prevents overlapping requests: set true before each initData call and cleared by either
     * search callback.
     */
    private boolean isLoading = false;

    private String groupType;



    /**
     * Receives what 1 from initData with the new page as obj, or with a null obj when the search
     * failed, so the footer is updated in both cases.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj != null) {
                    searchMsgData.addAll((List<Conversation>) msg.obj);
                }
                // When more pages can load, the footer returns to its idle label; otherwise it is
                // hidden but keeps its space in the list.
                if (!isLoading && hasMoreMessage) {
                    normalProgressStatus();
                } else {
                    loadfootview.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };













    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaced by the Intent's groupType extra in initView; initTitle treats a null or empty
        // value like "0".
        groupType ="0";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_search_result);
        activity = this;
        initView();
        // Set before the first request so that a scroll event arriving before page one cannot
        // start a second load.
        isLoading = true;
        initData();
    }

    /**
     * Runs the search for the current pageNumber and converts the matched messages into
     * Conversation rows; the outcome reaches the screen only through the handler, and the final
     * callback does nothing.
     */
    private void initData(){
        EMobileTask.doAsync(activity, null, null,
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
                        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                        // The stored user id may end in "|" plus the ryudid; removing it gives the
                        // bare id that is passed to the search.
                        currentUserId = currentUserId.replace("|"+ryudid,"");

                        String regextxt = targetId;
                        // For private chats the search text is the target id with the ryudid and
                        // any "|" removed, e.g. "u1|d9" with ryudid "d9" becomes "u1"; other types
                        // search with the full target id.
                        if(conversationType == Conversation.ConversationType.PRIVATE) regextxt = regextxt.replace(""+ryudid,"").replace("|","");
                        // Waits for exactly one of the two callbacks, turning the callback-based
                        // search into a sequential step inside this callable.
                        final CountDownLatch latch = new CountDownLatch(1);
                        final RongIMClient.ResultCallback.Result<List<io.rong.imlib.model.Message>> result = new RongIMClient.ResultCallback.Result<>();
                        // Requests at most 10 messages for page pageNumber, using the current time
                        // as the reference time.
                        MessageUtils.getMessagesForConversationSetSearch(conversationType,targetId, keyword, ryudid, currentUserId, regextxt, System.currentTimeMillis(), currentUserId, 10, pageNumber, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                            @Override
                            public void onSuccess(List<io.rong.imlib.model.Message> messages,String url) {
                                // A full page of 10 means more may follow; fewer means this was
                                // the last page.
                                hasMoreMessage = messages.size() >= 10;
                                isLoading = false;
                                result.t = messages;
                                latch.countDown();
                            }
                            @Override
                            public void onFailure(int errorcode) {
                                isLoading = false;
                                hasMoreMessage = false;
                                latch.countDown();
                            }
                        });
                        try {
                            // If the wait is interrupted, result.t stays null unless already set,
                            // and the handler receives an empty message.
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(result.t != null){
                            List<io.rong.imlib.model.Message> messages = result.t;
                            final List<Conversation> page = new ArrayList<>();
                            List<String> userIds = new ArrayList<>();
                            for (io.rong.imlib.model.Message message : messages){
                                userIds.add(message.getSenderUserId());
                            }
                            // Looks up profile data for all senders of this page in one call,
                            // before the rows are built.
                            JSONArray userArr = ActivityUtil.getUserDataIfNoLocalByServer(activity, userIds);
                            for (io.rong.imlib.model.Message m : messages){
                                Conversation conversation = new Conversation();
                                // Scans every returned profile; fields are filled only when the
                                // profile id plus "|" plus ryudid matches the sender ignoring
                                // case, so a sender with no profile still yields a row with empty
                                // title, avatar and content.
                                for (int i = 0; i < userArr.length(); i++) {
                                    JSONObject js = userArr.getJSONObject(i);
                                    String id = ActivityUtil.getDataFromJson(js, "userId");
                                    if (m.getSenderUserId().equalsIgnoreCase(id + "|" + ryudid)) {
                                        String userName = ActivityUtil.getDataFromJson(js, "user_name");
                                        String userIcon = ActivityUtil.getDataFromJson(js, "user_avatar");
                                        conversation.setConversationTitle(userName);
                                        String media_id;
                                        try {
                                            // The avatar field holds JSON; if it cannot be parsed,
                                            // media_id becomes null and the URL is still built.
                                            media_id = MessageUtils.getDataFromJson(new JSONObject(userIcon), "media_id");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            media_id = null;
                                        }
                                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;
                                        conversation.setPortraitUrl(url);
                                        // The message's extra text becomes the row content that
                                        // getView highlights against the keyword.
                                        conversation.setPullConversationContent(m.getExtra());
                                        conversation.setSentTime(m.getSentTime());
                                        conversation.setLatestMessage(m.getContent());
                                        conversation.setObjectName(m.getObjectName());
                                        conversation.setReceivedStatus(m.getReceivedStatus());
                                        conversation.setSenderUserId(m.getSenderUserId());
                                    }
                                }
                                page.add(conversation);
                            }
                            // Posts the page to the handler so that searchMsgData changes only on
                            // the handler's thread.
                            handler.obtainMessage(1, page).sendToTarget();
                        }else{
                            handler.sendEmptyMessage(1);
                        }
                        return null;
                    }
                },
                new Callback<String>() {
                    @Override
                    public void onCallback(String result) {

                    }
                });

    }

    private void initView() {
        // Expects the Intent to carry a numeric "category"; a missing or non-numeric value makes
        // Integer.parseInt throw and onCreate fail.
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        isencrpty = intent.getBooleanExtra("isencrpty", false);
        String count = intent.getStringExtra("count");
        keyword = intent.getStringExtra("keyword");
        String category = intent.getStringExtra("category");
        groupType = intent.getStringExtra("groupType");
        conversationType = Conversation.ConversationType.setValue(Integer.parseInt(category));
        headTitle = intent.getStringExtra("title");

        img_group_type = (ImageView) findViewById(R.id.img_group_type);
        tv_user_status = (TextView) findViewById(R.id.tv_user_status);
        // Title colours come from the shared top-menu settings; a failure there is logged and the
        // layout's colour is kept.
        try {
            tv_user_status.setTextColor(TopMenuManager.getManager().getTitleColor());
        }catch (Exception e){
            e.printStackTrace();
        }

        TextView searchResultTitle = (TextView)findViewById(R.id.tv_group_title);
        searchResultTitle.setText(headTitle);


        ImageView groupIcon = (ImageView)findViewById(R.id.group_encrpty_icon);
        try {
            groupIcon.setColorFilter(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
        }catch (Exception e){
            e.printStackTrace();
        }
        if(isencrpty){
            groupIcon.setVisibility(View.VISIBLE);
        }else{
            groupIcon.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);

        ListView listview = (ListView)findViewById(R.id.listview);
        // The header shows the total count and the keyword; as a header view it shifts list
        // positions by one relative to searchMsgData.
        View head = initHeadView(count, keyword);
        listview.addHeaderView(head);
        adapter = new MessageAdapter(headTitle);
        listview.setAdapter(adapter);

        // The footer shows the load state; the handler and the scroll listener switch it through
        // normalProgressStatus and loadingProgressStatus.
        loadfootview = View.inflate(this, R.layout.listview_footer, null);
        listview.addFooterView(loadfootview);

        listview_foot_more = loadfootview.findViewById(R.id.listview_foot_more);
        listview_foot_progress = loadfootview.findViewById(R.id.listview_foot_progress);


        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page once scrolling is idle or flinging with the end reached;
                // with 10 rows the header is position 0 and rows are 1 to 10, so a last visible
                // position of 10 or more means the last row or the footer is on screen.
                if (!isLoading && view.getLastVisiblePosition() >= adapter.getCount() && scrollState != SCROLL_STATE_TOUCH_SCROLL && hasMoreMessage ){
                    loadingProgressStatus();
                    isLoading = true;
                    // The page number goes up before the request, so initData fetches the next
                    // page.
                    pageNumber++;
                    initData();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        initTitle();
    }


    private TextView tv_user_status;
    private ImageView img_group_type;

    /**
     * Chooses the title-bar extras: no type icon for private chats, hidden status and icon for a
     * plain group (groupType empty or "0"), and for other group types a type icon loaded from
     * PictureUrlUtil plus a label.
     */
    private void initTitle(){
        if(conversationType==Conversation.ConversationType.PRIVATE){
            img_group_type.setVisibility(View.GONE);
        }else if(TextUtils.isEmpty(groupType) || "0".equals(groupType)) {
            if(tv_user_status!=null){
                tv_user_status.setVisibility(View.GONE);
            }
            img_group_type.setVisibility(View.GONE);
        }else{
            img_group_type.setVisibility(View.VISIBLE);
            tv_user_status.setVisibility(View.VISIBLE);
            String url = PictureUrlUtil.initGroupTypeUrl(groupType);
            // If the icon fails to load it is hidden; returning false in both callbacks leaves
            // Glide's default handling in place.
            GlideUtil.getInstance().load(activity,img_group_type,url,-1,new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    img_group_type.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });

            // Only "1" and "2" have labels; any other type keeps the layout's text.
            if("1".equals(groupType)){
                tv_user_status.setText(LanguageUtil.getText(activity,"department_group"));
            }
            if("2".equals(groupType)){
                tv_user_status.setText(LanguageUtil.getText(activity,"full_group"));
            }

        }


    }

    /**
     * Idle footer: visible label, spinner hidden.
     */
    private void normalProgressStatus(){
        loadfootview.setVisibility(View.VISIBLE);
        listview_foot_more.setText(LanguageUtil.getText(this,"pull_to_refresh_footer_pull_label"));
        listview_foot_progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Busy footer: loading label with the spinner shown, set just before a further page is
     * requested.
     */
    private void loadingProgressStatus(){
        loadfootview.setVisibility(View.VISIBLE);
        listview_foot_more.setText(LanguageUtil.getText(this,"load_ing"));
        listview_foot_progress.setVisibility(View.VISIBLE);
    }


    private View initHeadView(String count, String keyword) {
        View head = View.inflate(this, R.layout.search_result_head, null);
        TextView tv_count = (TextView) head.findViewById(R.id.tv_count);
        TextView tv_keyword = (TextView) head.findViewById(R.id.tv_keyword);
        TextView related_record = head.findViewById(R.id.tv_tip3);
        related_record.setText(LanguageUtil.getText(activity,"related_record"));
        // count is shown as passed in the Intent, not as the number of loaded rows.
        tv_count.setText(count + " "+LanguageUtil.getText(activity,"total_msg_search"));
        tv_keyword.setText("\"" + keyword + "\"");
        // Padding values are in pixels.
        head.setPadding(10, 17, 0, 15);
        return head;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }


    /**
     * Private chats other than the file assistant are checked with the server only when the app
     * config turns on search permission control; every other case opens the conversation directly.
     */
    private void clickMessageItem(final ConversationListAdapter conversationListAdapter, final View v, final Conversation conversation) {
        if(conversationType == Conversation.ConversationType.PRIVATE && !targetId.startsWith(MessageSearchActivity.FILE_ASSIST_ID)
                && WeaverApplication.config != null && WeaverApplication.config.msgSerachPermissControl) {
            EMobileTask.doAsync(this, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    String useridFormTarget = MessageUtils.getUseridFormTarget(targetId);
                    String url = RongContext.getInstance().getCurrentServiceUrl()+"/api/baseuser/get?id="+useridFormTarget;
                    JSONObject json = OkHttpHelper.getInstance(MessageSearchResultActivity.this).getAndGetJson(url);
                    // Any errcode other than "0" becomes a ServerMessageException with the text
                    // "errmsg:errcode", which the error callback shows as a toast.
                    String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                    if(!"0".equals(errcode)){
                        String errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                        errmsg = errmsg + ":" + errcode;
                        throw new ServerMessageException(errmsg);
                    }else{
                        JSONArray userlist = ActivityUtil.getArrDataFromJson(json, "userlist");
                        // Opening is allowed as soon as any user in the list can receive messages;
                        // an empty list returns false and the user sees the single-chat limit
                        // notice.
                        for (int i = 0; i < userlist.length(); i++) {
                            JSONObject js = userlist.getJSONObject(i);
                            boolean canSendMsg = ActivityUtil.canSendMsg(js);
                            if(canSendMsg){
                                return true;
                            }
                        }
                        return false;
                    }
                }
            }, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean canOpen) {
                    if(canOpen){
                        listViewClickMethod(conversationListAdapter, v, conversation);
                    }else{
                        ActivityUtil.DisplayToast(MessageSearchResultActivity.this, LanguageUtil.getText(MessageSearchResultActivity.this, "single_chat_limit"));
                    }
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception e) {
                    ExceptionWorkAndToast.ExceptionToast(MessageSearchResultActivity.this, e);
                }
            },false,true);
        }else{
            listViewClickMethod(conversationListAdapter, v, conversation);
        }
    }

    private void listViewClickMethod(ConversationListAdapter conversationListAdapter, View v, Conversation conversation){
        // Stores the clicked message's sent time and switches search mode on in the shared
        // RongContext before the conversation opens.
        RongContext.getInstance().setClickMessageSenttimeforSearchMode(conversation.getSentTime());
        RongContext.getInstance().setSearchMode(true);
        // If the conversation is already in the conversation list, its existing item handles the
        // click; otherwise it is started directly below.
        int position = conversationListAdapter.findPosition(conversationType,targetId);
        if(position > -1){
            UIConversation item = conversationListAdapter.getItem(position);
            conversationListAdapter.onConversationClick(activity,v,item,true);
        }else{
            // For private targets not starting with "private_", online status is requested first
            // when online state is enabled; any error is logged and does not stop the opening.
            if (conversationType == Conversation.ConversationType.PRIVATE && !targetId.startsWith("private_")) {
                try {
                    List<String> oldUserIds = new ArrayList<>();
                    oldUserIds.add(targetId);
                    if (Constants.online_state) {
                        MessageUtils.getUserOnlineStatus(oldUserIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                initClickConversation(conversationType, targetId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the conversation under a loading message, passing headTitle as its title; the success
     * callback does nothing.
     */
    private void initClickConversation(final Conversation.ConversationType conversationType, final String targetId){
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "load_ing"),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Discussions are fetched into the local database if missing before
                        // startConversation runs. Errors here are shown to the user as a toast.
                        if (conversationType == Conversation.ConversationType.DISCUSSION) {
                            MessageDatabaseManager.getInstance().getDiscussionIfNotExist(targetId);
                        }
                        RongIM.getInstance().startConversation(activity, conversationType, targetId, headTitle);
                        return null;
                    }
                },
                new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                    }
                },
                new Callback<Exception>(){
                    @Override
                    public void onCallback(Exception error) {
                        ExceptionWorkAndToast.ExceptionToast(MessageSearchResultActivity.this, error);
                    }
                }
        ,false,true);

    }


    /**
     * Binds searchMsgData rows to sender name, content with the keyword highlighted in blue,
     * avatar and formatted send time; a tap on a row opens the searched conversation.
     */
    class MessageAdapter extends BaseAdapter {

        private String headTitle;

        public MessageAdapter(String msgType) {
            this.headTitle = msgType;
        }

        @Override
        public int getCount() {
            return searchMsgData.size();
        }

        @Override
        public Object getItem(int i) {
            return searchMsgData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycles row views through ViewHolder so findViewById runs only when a row is first
            // inflated.
            if(view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(MessageSearchResultActivity.this, R.layout.search_result_item, null);
                viewHolder.chatIcon = (com.talrilia.imkit.widget.AsyncImageView) view.findViewById(R.id.async_icon);
                viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.messageTip = (TextView) view.findViewById(R.id.tv_content);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Conversation conversation = searchMsgData.get(i);
            String pullConversationContent = conversation.getPullConversationContent();
            // A failure while binding one row is logged and leaves that row partly filled, without
            // breaking the list.
            try {
                viewHolder.title.setText(conversation.getConversationTitle());
                int titleColor = MessageSearchResultActivity.this.getResources().getColor(R.color.blue);
                CharSequence messageTip = MessageUtils.matcherSearchTitle(titleColor, pullConversationContent, keyword);
                viewHolder.messageTip.setText(messageTip);
                String url = conversation.getPortraitUrl();
                viewHolder.chatIcon.setAvatar(url,R.drawable.rc_default_portrait);
                long sentTime = conversation.getSentTime();
                Date date = new Date(sentTime);
                String formatDate = RongDateUtils.getConversationListFormatDate(date);
                viewHolder.tv_time.setText(formatDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is set again on each bind so it always refers to the conversation now
            // shown in the recycled view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without chat-creation permission a toast is shown and nothing opens.
                    if(!Constants.create_chat){
                        Toast.makeText(activity, LanguageUtil.getText(activity,"no_chat_perssion"), Toast.LENGTH_SHORT).show();;
                        return;
                    }
                    ConversationListAdapter conversationListAdapter = RongContext.getInstance().getConversationListAdapter();
                    // If no conversation list adapter is registered, the tap does nothing.
                    if (conversationListAdapter != null) {
                        int itemCount = conversationListAdapter.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            UIConversation item = conversationListAdapter.getItem(i);
                            String conversationTargetId = item.getConversationTargetId();
                            if (conversationTargetId.equalsIgnoreCase(targetId)) {
                                break;
                            }
                        }
                        clickMessageItem(conversationListAdapter, v, conversation);
                    }
                }
            });


            return view;
        }
    }

    /**
     * Holds a row's child views so getView can reuse them.
     */
    class ViewHolder{
        TextView title;
        AsyncImageView chatIcon;
        TextView messageTip;
        TextView tv_time;
    }
}
