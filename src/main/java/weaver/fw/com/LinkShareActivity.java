/*
 * Shows a paged list of the shared-link messages exchanged with one conversation target, fetched
 * from a server and grouped under month headers. onCreate shows a loading panel and calls
 * initData, which resolves the target, chat id and message type and starts requestData. The server
 * callback turns each page into MessageBean rows via initMessageBean, then builds the list with
 * initView on the first reply or refreshes the adapter on later replies. Scrolling to the last row
 * sends message 1 to the handler, which requests the next page using the send time of the last
 * loaded row. LinkAdapter binds each row from the JSON extra of its CustomShareMessage, choosing a
 * type label, icon and bar color, and a tap opens the shared item through FuncUtil. The flags
 * isfootloading and footHasMoreMessage, shared by the scroll listener and the request callbacks,
 * stop a new load from starting while one is pending and decide whether the loading footer is
 * shown.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RecycleViewDivider;
import com.talrilia.imkit.RecycleViewListView;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.MessageBean;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.ItemHeaderDecoration;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.message.CustomShareMessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

//链接共享
public class LinkShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity; the adapter, the localized text lookups and the click handler use it,
     * and the click path casts it to Activity.
     */
    private Context context;

    private RelativeLayout ivBack;
    private TextView tvTitle;
    /**
     * List bound to LinkAdapter; it is only assigned in initView, which runs after the first
     * server reply, so it is null before that.
     */
    private RecycleViewListView recyView;
    private LinearLayout emptyView;
    /**
     * Full-screen loading panel; it is shown only for the first request and hidden by each request
     * callback, including the exception callback.
     */
    private RelativeLayout rl_loading;
    /**
     * Stays null unless LinkAdapter.setHeaderView is called; a non-null value adds one to the item
     * count.
     */
    private View mHeaderView;

    /**
     * View-type codes for LinkAdapter; getItemViewType only ever returns TYPE_FOOTER or
     * TYPE_NORMAL, and only TYPE_NORMAL rows are bound.
     */
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;

    /**
     * Footer currently installed in LinkAdapter: either the inflated loading footer or null when
     * nothing more is to be loaded.
     */
    private View mFooterView;
    /**
     * Loading footer layout, inflated once by setFooterView and reused on every later call.
     */
    private View footer;
    private LinkAdapter linkAdapter;

    /**
     * Conversation target id from the launching Intent; the chat id and the server request are
     * built from it.
     */
    private String targetId;
    private Conversation.ConversationType type;

    //消息管理
    private LinkedHashMap<String, List<io.rong.imlib.model.Message>> mMessageMap;
    /**
     * Page size sent with each request; the success handler compares the page length against a
     * literal 20, which matches this value.
     */
    private int pageSize = 20;
    /**
     * Stays at 1 on every request; later pages are selected by the stamp argument of requestData
     * instead.
     */
    private int pageNumber = 1;

    /**
     * True while a request is outstanding; the scroll listener will not start another load while
     * it is set.
     */
    private boolean isfootloading = false;

    /**
     * Whether another page may exist: set true when a page returns at least 20 messages, false on
     * a shorter page or on failure. It controls both the footer and the scroll-triggered load.
     */
    private boolean footHasMoreMessage = true;
    /**
     * Id read from shared preferences, an empty string if absent, and sent with every request.
     */
    private String ryudid;

    /**
     * Chat id sent to the server: derived from targetId for private conversations, otherwise the
     * targetId itself.
     */
    String chatId = null;
    private String xmppTargetType;
    /**
     * Tag value of the MessageTag annotation on CustomShareMessage, passed as the message type of
     * every request.
     */
    private String messageType;

    //链接消息列表
    private List<MessageBean> msgDatas = new ArrayList<>();

    /**
     * The conversation type travels as its int value; initData turns it back into the enum and
     * uses 0 if the extra is missing.
     */
    public static void startActivity(Context context, String targetId, Conversation.ConversationType type) {
        Intent intent = new Intent(context, LinkShareActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("type", type.getValue());
        context.startActivity(intent);
    }

    /**
     * True until the first requestData call, which is the only call that shows the full loading
     * panel.
     */
    private boolean isFirst = true;


    /**
     * Sets up only the loading panel here; the list views are built later by initView once the
     * first server reply arrives, so the rest of the screen is wired inside the request callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation; finish applies the matching exit animation.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_link_share);
        setWaterView(false);
        context = this;

        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        TextView tv_load_tip = (TextView) findViewById(R.id.tv_load_tip);
        tv_load_tip.setText(LanguageUtil.getText(this, "data_loading"));

        initData();
    }

    /**
     * Builds the list once, on the first reply; later replies only refresh linkAdapter. By then
     * msgDatas already holds the first page, so the adapter starts with data.
     */
    private void initView() {
        ivBack = (RelativeLayout) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        recyView = (RecycleViewListView) findViewById(R.id.recy_view);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);

        ivBack.setOnClickListener(this);

        tvTitle.setText(LanguageUtil.getText(context, "collect_link"));
        TextView tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setText(LanguageUtil.getText(this, "no_link"));


        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyView.setLayoutManager(layoutManager);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyView.setItemAnimator(null);
        //设置 header 隐藏相同的
        recyView.addItemDecoration(new ItemHeaderDecoration(this, msgDatas));
        recyView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,
                R.drawable.recycle_item_divder_deep, ActivityUtil.dip2px(this, 10)));
        linkAdapter = new LinkAdapter();
        recyView.setAdapter(linkAdapter);
        recyView.setEmptyView(emptyView);

        //添加 footer view
        if (footHasMoreMessage) {
            // The initial footer reflects the first reply: shown when that page was full, absent
            // otherwise.
            setFooterView(recyView);
        } else {
            linkAdapter.setFooterView(null);
        }

        // Load-more trigger: it fires when the last adapter position (the footer, when one is set)
        // is visible and the list is not being dragged, that is idle or settling.
        recyView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Skipped while a request is pending, so repeated scroll-state changes at the
                // bottom do not queue duplicate loads.
                if (!isfootloading) {
                    if (layoutManager.findLastVisibleItemPosition() == (linkAdapter.getItemCount() - 1) &&
                            newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (footHasMoreMessage) {
                            // Set here, before the handler runs, so a state change arriving in the
                            // meantime is ignored; requestData sets it again and the request
                            // callbacks clear it.
                            isfootloading = true;
                            // Goes through the handler, whose message 1 asks for the page after
                            // the last loaded row.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        });


    }

    //设置脚布局
    private void setFooterView(RecyclerView viewMessageList) {
        // Inflated against the list only for layout parameters and not attached to it; later calls
        // reuse the same view.
        if (footer == null) {
            footer = LayoutInflater.from(this).inflate(R.layout.conversation_set_footer, viewMessageList, false);
        }
        TextView tvLoadMore = (TextView) footer.findViewById(R.id.tv_load_more);
        tvLoadMore.setText(LanguageUtil.getText(this, "load_ing"));
        // Guarded because the adapter may not exist yet; the footer is installed in the adapter,
        // not in the list.
        if (linkAdapter != null)
            linkAdapter.setFooterView(footer);
    }

    /**
     * Reads the Intent extras written by startActivity, prepares every value requestData sends,
     * then starts the first load with the current time as the stamp.
     */
    private void initData() {
        targetId = getIntent().getStringExtra("targetId");
        type = Conversation.ConversationType.setValue(getIntent().getIntExtra("type", 0));
        mMessageMap = new LinkedHashMap<>();
        ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        if (type == Conversation.ConversationType.PRIVATE) {
            chatId = MessageUtils.getUseridFormTarget(targetId);
        } else {
            chatId = targetId;
        }
        // Target type for the request, computed from the conversation type looked up by targetId
        // rather than from the type extra.
        xmppTargetType = MessageUtils.getXmppTargetType(MessageUtils.getConversationTypeById(targetId), targetId, MessageUtils.GET_ALL_MESSAGE);

        messageType = CustomShareMessage.class.getAnnotation(MessageTag.class).value();
        //从服务器获取数据
        requestData(System.currentTimeMillis());
    }

    /**
     * Requests one page of link messages for the given stamp on a background task and updates the
     * list on the UI thread. The stamp is the current time for the first page and the send time of
     * the last loaded row for later pages.
     */
    private void requestData(final long stamp) {
        isfootloading = true;

        // Only the first call shows the loading panel; load-more calls rely on the footer instead.
        if (isFirst) {
            rl_loading.setVisibility(View.VISIBLE);
            isFirst = false;
        } else {
            rl_loading.setVisibility(View.GONE);
        }

        // The Callable body starts the server call and then blocks on a latch until one of the
        // result callbacks fires, so the task itself finishes only after the reply.
        EMobileTask.doAsyncWithMessage(this, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counted down by onSuccess or onFailure; the await below returns once either has
                // run.
                final CountDownLatch latch = new CountDownLatch(1);
                MessageUtils.getMessageDataFromServer(ryudid, targetId, xmppTargetType, chatId,
                        stamp, messageType, pageSize, pageNumber, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                            @Override
                            public void onSuccess(List<io.rong.imlib.model.Message> messages, String t) {
                                // Cleared before the UI update is posted, so scrolling can trigger
                                // the next page as soon as this reply is handled.
                                isfootloading = false;
                                latch.countDown();
                                //更新
                                if (messages.size() >= 20) {
                                    // A page of at least 20 messages means another may follow; for
                                    // example 20 messages keep the footer and 7 remove it.
                                    footHasMoreMessage = true;
                                } else {
                                    footHasMoreMessage = false;
                                }
                                // Rows are appended to msgDatas here, on the callback's thread,
                                // before the UI refresh is posted.
                                if (!messages.isEmpty()) {
                                    initMessageBean(messages);
                                    //刷新界面
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rl_loading.setVisibility(View.GONE);
                                            if (linkAdapter != null) {
                                                // The footer follows the latest page: kept after a
                                                // full page, removed after a short one.
                                                if (footHasMoreMessage) {
                                                    setFooterView(recyView);
                                                } else {
                                                    linkAdapter.setFooterView(null);
                                                }
                                                linkAdapter.notifyDataSetChanged();
                                            } else {
                                                // First reply: the list is built now, with the rows
                                                // just added.
                                                initView();
                                            }
                                        }
                                    });
                                } else {
                                    // Empty page: nothing is added, so only the footer is removed,
                                    // or the empty list is built if this was the first reply.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rl_loading.setVisibility(View.GONE);
                                            if (linkAdapter != null) {
                                                linkAdapter.setFooterView(null);
                                                linkAdapter.notifyDataSetChanged();
                                            } else {
                                                initView();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                // A failed request ends paging: no footer and no further
                                // scroll-triggered loads.
                                footHasMoreMessage = false;
                                isfootloading = false;
                                latch.countDown();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rl_loading.setVisibility(View.GONE);
                                        if (linkAdapter != null) {
                                            linkAdapter.setFooterView(null);
                                            linkAdapter.notifyDataSetChanged();
                                        } else {
                                            initView();
                                        }
                                    }
                                });
                            }
                        });
                try {
                    // Blocks the background thread until a callback has counted down; if
                    // interrupted, the task still returns true.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }, new Callback<Boolean>() {
            // Nothing to do on completion; all UI work happens in the SyncResult callbacks.
            @Override
            public void onCallback(Boolean aBoolean) {
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // Exceptions from the task end up here. The loader is hidden and the view is built
                // if it isn't yet, so the screen is never left on the spinner.
                rl_loading.setVisibility(View.GONE);
                if (linkAdapter == null) {
                    initView();
                }
            }
        }, false, true);
    }

    /**
     * Turns each server message into a MessageBean, labels it with a month tag and marks it as a
     * title when no earlier row in msgDatas has that tag. Because rows are appended in order, the
     * first row of each month carries the header. Example: three messages from the current month
     * arriving in an empty list get isTitle true, false, false, and all carry the this_month
     * label.
     */
    private void initMessageBean(List<io.rong.imlib.model.Message> messages) {
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        int currentYear = ca.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added before comparing with the month parsed
        // from the message date.
        int currentMonth = ca.get(Calendar.MONTH) + 1;
        for (io.rong.imlib.model.Message item : messages) {
            // Send time in milliseconds; it is formatted in the device's default time zone before
            // being split into date parts.
            long sentTime = item.getSentTime();
            String storeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sentTime);
            // The checks below treat arr[0] as the year and arr[1] as the 1-based month.
            int[] arr = MessageUtils.getDateArr(storeDate);
            String tag = "";

            // Same year and month gives the this_month label; any other month, in this or another
            // year, gives year text plus month text.
            if (currentYear == arr[0]) {
                if (currentMonth == arr[1]) {
                    tag = LanguageUtil.getText(context, "this_month");
                } else {
                    tag = arr[0] + LanguageUtil.getText(context, "year") + arr[1] + LanguageUtil.getText(context, "month");
                }
            } else {
                tag = arr[0] + LanguageUtil.getText(context, "year") + arr[1] + LanguageUtil.getText(context, "month");
            }

            // Drops one trailing '-', for example when the localized month suffix is a dash, so
            // the label ends with the month number.
            if (tag.endsWith("-")) {
                tag = tag.substring(0, tag.length() - 1);
            }
            MessageBean bean = new MessageBean();
            bean.messageContent = item.getContent();
            bean.sendTime = item.getSentTime();
            bean.sendUserId = item.getSenderUserId();
            bean.titleTag = tag;
            bean.targetId = item.getTargetId();
            bean.messageDirection = item.getMessageDirection();
            // Compared against rows already in msgDatas, including those appended earlier in this
            // same loop.
            boolean isTitle = true;
            for (MessageBean msg : msgDatas) {
                if (msg.titleTag.equals(tag)) {
                    isTitle = false;
                    break;
                }
            }
            bean.isTitle = isTitle;
            msgDatas.add(bean);
        }
    }

    /**
     * Only the back button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation applied after every finish, including the back-button path.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    //用来加载更多
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from the scroll listener and requests the page that follows the last
            // loaded row, using that row's send time as the stamp.
            if (msg.what == 1) {
                MessageBean messageBean = msgDatas.get(msgDatas.size() - 1);
                requestData(messageBean.sendTime);
            }
        }
    };

    /**
     * Adapter over msgDatas with an optional header and footer view; a footer, when set, occupies
     * the last position.
     */
    class LinkAdapter extends RecyclerView.Adapter {

        //创建viewholder，携带view参数，这个view就是我们自定义的布局模版
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //如果子类列表框架不为空那么类型就改成头部或脚布局
            if (mHeaderView != null && viewType == TYPE_HEADER) {
                // Header and footer reuse the stored views; contentViewHolder recognizes the same
                // instance and skips its field lookups.
                return new contentViewHolder(mHeaderView);
            }
            if (mFooterView != null && viewType == TYPE_FOOTER) {
                return new contentViewHolder(mFooterView);
            }
            // Every other type inflates a fresh item_group_link row without a parent.
            View layout = View.inflate(LinkShareActivity.this, R.layout.item_group_link, null);
            return new contentViewHolder(layout);
        }

        /**
         * Binds only TYPE_NORMAL rows. A row's content comes from the JSON in its
         * CustomShareMessage extra, which selects the label, description, image, top-bar color and
         * icon; each branch sets visibility explicitly because holders are recycled between rows.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int i = getItemViewType(position);
            if (i == TYPE_NORMAL) {
                final contentViewHolder contentHold = (contentViewHolder) holder;

                // Uses the adapter position directly as the index into msgDatas.
                final MessageBean bean = msgDatas.get(position);
                // Every row is cast to CustomShareMessage, the message type named in every
                // request.
                final CustomShareMessage messageContent = (CustomShareMessage) bean.messageContent;
                String extraStr = messageContent.getExtra();
                final String title = messageContent.getContent();

                /*
                * 这里进行列表头
                * */
                if (bean.isTitle) {
                    // Only the first row of each month tag shows the month label.
                    contentHold.tv_file_tip.setVisibility(View.VISIBLE);
                    contentHold.tv_file_tip.setText(bean.titleTag);
                } else {
                    contentHold.tv_file_tip.setVisibility(View.GONE);
                }

                // These stay null if the extra is not valid JSON; the bindings below then fall
                // back to defaults or hide their views.
                JSONObject json = null;
                String shareType = null;
                String shareTypeName = null;
                String shareTypeIcon = null;
                String shareBgColor = null;
                String shareDesc = null;
                String showImage = null;

                //自定义分享的类型
                try {
                    json = new JSONObject(extraStr);
                    // Accepts the type under either key spelling, trying 'sharetype' first.
                    shareType = ActivityUtil.getDataFromJson(json, "sharetype");
                    if (StringUtil.isEmpty(shareType)) {
                        shareType = ActivityUtil.getDataFromJson(json, "shareType");
                    }
                    shareTypeName = ActivityUtil.getDataFromJson(json, "sharetypename");
                    shareTypeIcon = ActivityUtil.getDataFromJson(json, "sharetypeicon");
                    shareBgColor = ActivityUtil.getDataFromJson(json, "sharetypebgcolor");
                    shareDesc = ActivityUtil.getDataFromJson(json, "desc");
                    // optString with a default gives an empty string rather than null when the key
                    // is missing.
                    showImage = json.optString("showimage", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //判断头像：有头像地址则显示头像，否则显示默认名或名字的后两个字

                contentHold.tv_name.setText("");
                // Reset before the lookup so a recycled holder does not keep a previous sender's
                // name or avatar text when user info is missing.
                contentHold.head_text.setText("");
                contentHold.head_text.setVisibility(View.VISIBLE);
                contentHold.as_image.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bean.sendUserId)) {
                    // Sender details come from the cached user info; with no cached entry the name
                    // stays blank and the text avatar stays empty.
                    final UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(bean.sendUserId);
                    if (userInfo != null) {
                        contentHold.tv_name.setText(userInfo.getName());

                        final Uri userPortrait = userInfo.getPortraitUri();
                        if (userPortrait != null) {
                            //得到用户真正的昵称
                            String userNick = userInfo.getName();
                            //有真正的头像设置
                            if (StringUtil.isNotEmpty(userPortrait.toString()) && !"default_show_name".equals(userPortrait.toString())) {
                                // A portrait URI that is non-empty and not the literal
                                // default_show_name is loaded as an image; anything else falls
                                // back to a text avatar.
                                contentHold.head_text.setVisibility(View.GONE);
                                contentHold.as_image.setVisibility(View.VISIBLE);
                                contentHold.as_image.setAvatar(userPortrait.toString(), 0);
                            } else {
                                contentHold.head_text.setVisibility(View.VISIBLE);
                                contentHold.as_image.setVisibility(View.GONE);
                                // Text avatar order: the preset default_show_name with its color,
                                // otherwise the last two characters of the nickname.
                                if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                                    contentHold.head_text.setText(userInfo.default_show_name);
                                    contentHold.head_text.setBackgroundColor(userInfo.default_show_color);
                                } else {
                                    if (StringUtil.isNotEmpty(userNick) && userNick.length() > 2) {
                                        // For example, a five-character nickname shows its fourth
                                        // and fifth characters; names of two characters or fewer
                                        // are shown whole.
                                        userNick = userNick.substring(userNick.length() - 2, userNick.length());
                                        contentHold.head_text.setText(userNick);
                                    } else {
                                        contentHold.head_text.setText(userNick);
                                    }
                                }
                            }
                        } else {
                            // No portrait URI at all: the same text-avatar rules as above apply.
                            contentHold.head_text.setVisibility(View.VISIBLE);
                            contentHold.as_image.setVisibility(View.GONE);
                            //截取后两个字
                            String userNick = userInfo.getName();
                            if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                                contentHold.head_text.setText(userInfo.default_show_name);
                                contentHold.head_text.setBackgroundColor(userInfo.default_show_color);
                            } else {
                                if (StringUtil.isNotEmpty(userNick) && (userNick.length() > 2)) {
                                    userNick = userNick.substring(userNick.length() - 2, userNick.length());
                                    contentHold.head_text.setText(userNick);
                                } else {
                                    contentHold.head_text.setText(userNick);
                                }
                            }
                        }
                    }
                }

                // Button text from 'btntxt'; it is null when the JSON failed to parse, which falls
                // through to the default check_detail text.
                String btnText = json != null ? json.optString("btntxt", "") : null;
                //查看详情
                if (contentHold.tv_detail_msg != null) {
                    if (!TextUtils.isEmpty(btnText)) {
                        contentHold.tv_detail_msg.setText(btnText);
                    } else {
                        contentHold.tv_detail_msg.setText(LanguageUtil.getText(context, "check_detail"));
                    }
                }
                //设置描述信息
                if (!TextUtils.isEmpty(shareDesc)) {
                    contentHold.tev_msg_desc.setVisibility(View.VISIBLE);
                    contentHold.tev_msg_desc.setText(shareDesc);
                } else {
                    contentHold.tev_msg_desc.setVisibility(View.GONE);
                }

                //showImage
                if (!TextUtils.isEmpty(showImage)) {
                    contentHold.img_vote.setVisibility(View.VISIBLE);
                    // Relative image paths are resolved against the current service URL; anything
                    // starting with http is used as given.
                    if (!showImage.startsWith("http")) {
                        showImage = PictureUrlUtil.initShowIconUrl(showImage,
                                RongContext.getInstance().getCurrentServiceUrl());
                    }
                    GlideUtil.getInstance().load(context, contentHold.img_vote, showImage, -1);
                } else {
                    contentHold.img_vote.setVisibility(View.GONE);
                }

                //设置内容
                if (!StringUtil.isNotEmpty(shareTypeName) && !TextUtils.isEmpty(shareType)) {
                    // Reached only when there is no custom type name but a type is set: the label
                    // comes from a fixed table of known types, with doc_share_text for any other
                    // type.
                    if ("doc".equals(shareType)) {
                        //交流--文档
                        contentHold.custom_title.setVisibility(View.VISIBLE);
                        //task任务和plan计划内容
                        contentHold.ll_task_content.setVisibility(View.GONE);
                        contentHold.line.setVisibility(View.VISIBLE);
                        contentHold.rl_read_detail.setVisibility(View.VISIBLE);
                        contentHold.tv_msg_type.setText(LanguageUtil.getText(LinkShareActivity.this.context, "document"));
                        contentHold.custom_title.setText(title);
                        contentHold.tv_msg_type.setPadding(0, 0, 0, 0);
                    } else if ("workflow".equals(shareType)) {
                        //交流--流程
                        contentHold.custom_title.setVisibility(View.VISIBLE);
                        //task任务和plan计划内容
                        contentHold.ll_task_content.setVisibility(View.GONE);
                        contentHold.line.setVisibility(View.VISIBLE);
                        contentHold.rl_read_detail.setVisibility(View.VISIBLE);
                        contentHold.tv_msg_type.setText(LanguageUtil.getText(LinkShareActivity.this.context, "flow"));
                        contentHold.custom_title.setText(title);
                        contentHold.tv_msg_type.setPadding(0, 0, 0, 0);
                    } else if ("pdoc".equals(shareType) || "folder".equals(shareType)) {
                        //企业网盘--文件和目录
                        contentHold.custom_title.setVisibility(View.VISIBLE);
                        //task任务和plan计划内容
                        contentHold.ll_task_content.setVisibility(View.GONE);
                        contentHold.line.setVisibility(View.VISIBLE);
                        contentHold.rl_read_detail.setVisibility(View.VISIBLE);
                        if ("pdoc".equals(shareType)) {
                            contentHold.tv_msg_type.setText(LanguageUtil.getText(LinkShareActivity.this.context, "cloud_file"));
                        } else {
                            contentHold.tv_msg_type.setText(LanguageUtil.getText(LinkShareActivity.this.context, "cloud_floder"));
                        }
                        contentHold.tv_msg_type.setPadding(0, 0, 0, 0);
                        contentHold.custom_title.setText(title);
                    } else if ("crm".equals(shareType)) {
                        //信息--CRM
                        contentHold.custom_title.setVisibility(View.VISIBLE);
                        //task任务和plan计划内容
                        contentHold.ll_task_content.setVisibility(View.GONE);
                        contentHold.line.setVisibility(View.VISIBLE);
                        contentHold.rl_read_detail.setVisibility(View.VISIBLE);
                        contentHold.tv_msg_type.setText(LanguageUtil.getText(LinkShareActivity.this.context, "customer_card"));
                        // Only the crm label gets a left padding of 10 pixels; the other branches
                        // reset padding to zero so recycled holders do not keep it.
                        contentHold.tv_msg_type.setPadding(10, 0, 0, 0);
                        contentHold.custom_title.setText(title);
                    } else if ("workplan".equals(shareType)) {
                        //信息--工作计划
                        contentHold.custom_title.setVisibility(View.VISIBLE);
                        //task任务和plan计划内容
                        contentHold.ll_task_content.setVisibility(View.GONE);
                        contentHold.line.setVisibility(View.VISIBLE);
                        contentHold.rl_read_detail.setVisibility(View.VISIBLE);
                        contentHold.tv_msg_type.setText(LanguageUtil.getText(LinkShareActivity.this.context, "schedule"));
                        contentHold.custom_title.setText(title);
                        contentHold.tv_msg_type.setPadding(0, 0, 0, 0);
                    } else if ("meeting".equals(shareType)) {
                        //信息--会议
                        contentHold.custom_title.setVisibility(View.VISIBLE);
                        //task任务和plan计划内容
                        contentHold.ll_task_content.setVisibility(View.GONE);
                        contentHold.line.setVisibility(View.VISIBLE);
                        contentHold.rl_read_detail.setVisibility(View.VISIBLE);
                        contentHold.tv_msg_type.setText(LanguageUtil.getText(LinkShareActivity.this.context, "meeting"));
                        contentHold.custom_title.setText(title);
                        contentHold.tv_msg_type.setPadding(0, 0, 0, 0);
                    } else {
                        //信息--文档
                        contentHold.custom_title.setVisibility(View.VISIBLE);
                        //task任务和plan计划内容
                        contentHold.ll_task_content.setVisibility(View.GONE);
                        contentHold.line.setVisibility(View.VISIBLE);
                        contentHold.rl_read_detail.setVisibility(View.VISIBLE);
                        contentHold.tv_msg_type.setText(LanguageUtil.getText(LinkShareActivity.this.context, "doc_share_text"));
                        contentHold.custom_title.setText(title);
                        contentHold.tv_msg_type.setPadding(0, 0, 0, 0);
                    }
                } else {
                    //有自定义类型名称时直接显示
                    contentHold.custom_title.setVisibility(View.VISIBLE);
                    // Taken when a custom type name exists or no type is given: the name is shown
                    // as it is, and may be null when both are absent.
                    contentHold.ll_task_content.setVisibility(View.GONE);
                    contentHold.line.setVisibility(View.VISIBLE);
                    contentHold.rl_read_detail.setVisibility(View.VISIBLE);
                    contentHold.tv_msg_type.setText(shareTypeName);
                    contentHold.custom_title.setText(title);
                    contentHold.tv_msg_type.setPadding(0, 0, 0, 0);
                }
// ***********************处理新框架新设置内容*************************
                //去除背景的TintList
                DrawableCompat.setTintList(DrawableCompat.unwrap(
                        ContextCompat.getDrawable(context, R.drawable.bg_custom_share_top)),
                        null);
                // Same split as the label branch above: a custom type name, or no type, uses the
                // server-supplied name, icon and color; otherwise setTopTypeBg picks icon and
                // color from its built-in table. The tint list of the bg_custom_share_top drawable
                // is cleared just before this.
                if (StringUtil.isNotEmpty(shareTypeName) || TextUtils.isEmpty(shareType)) {
                    setTopNewTypeBg(contentHold.lel_type_root, contentHold.tv_msg_type, contentHold.img_show,
                            shareTypeName, shareTypeIcon, shareBgColor, shareType);
                } else {
                    setTopTypeBg(contentHold.lel_type_root, contentHold.img_show, shareType, shareBgColor);
                }

                // The row time shows only the date part, yyyy-MM-dd.
                String date = getDateFromStamp(bean.sendTime);
                contentHold.tv_time.setText(date);

                // The listener captures this bean and title and replaces any listener left on a
                // recycled holder.
                contentHold.rl_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds a UI message from the stored bean so the click handler gets the
                        // target, conversation type, direction and sender of the original message.
                        UIMessage uiMessage = UIMessage.
                                obtain(io.rong.imlib.model.Message.obtain(bean.targetId,
                                        MessageUtils.getConversationTypeById(bean.targetId),
                                        bean.messageContent));
                        uiMessage.setMessageDirection(bean.messageDirection);
                        uiMessage.setSenderUserId(bean.sendUserId);
                        setOnMessageClickListener((CustomShareMessage) bean.messageContent, uiMessage, title);
                    }
                });
            } else if (i == TYPE_HEADER) {
                // Header and footer rows need no binding; the footer text was set when it was
                // inflated.
                return;
            } else {
                return;
            }
        }

        //获取数据的数量
        @Override
        public int getItemCount() {
            //没有头部和脚部时为ITEM的数量
            if (mHeaderView == null && mFooterView == null) {
                // Count is the rows plus one for each of header and footer that is set; for
                // example 20 rows with only a footer gives 21.
                return msgDatas.size();
            } else if (mHeaderView == null && mFooterView != null) {
                return msgDatas.size() + 1;
            } else if (mHeaderView != null && mFooterView == null) {
                //只有头部或脚部时为ITEM数量+1
                return msgDatas.size() + 1;
            }
            //有头部也有脚部，应返回ITEM数量+2
            return msgDatas.size() + 2;
        }

        /**
         * Returns TYPE_FOOTER for the last position whenever a header or footer is set, and
         * TYPE_NORMAL otherwise; TYPE_HEADER is never returned.
         */
        @Override
        public int getItemViewType(int position) {
            //头部和脚部都为空
            if (mHeaderView == null && mFooterView == null) {
                return TYPE_NORMAL;
            }
            if (position == getItemCount() - 1) {
                //最后一个 是脚布局
                return TYPE_FOOTER;
            }
            //其余的是内容框架布局
            return TYPE_NORMAL;
        }

        //头部布局摆放的位置
        public View getHeaderView() {
            return mHeaderView;
        }

        //初始化头部布局
        public void setHeaderView(View headerView) {
            // Stores the header and signals an insert at position 0.
            mHeaderView = headerView;
            notifyItemInserted(0);
        }

        //脚布局的位置
        public View getFooterView() {
            return mFooterView;
        }

        //初始化脚布局
        public void setFooterView(View footerView) {
            // Stores the footer, or null to remove it, and signals an insert at the last position
            // of the new count; the request callbacks follow with notifyDataSetChanged.
            mFooterView = footerView;
            notifyItemInserted(getItemCount() - 1);
        }

    }

    /**
     * Holder for every row kind; for the header and footer views all fields stay null, so only
     * TYPE_NORMAL binding may touch them.
     */
    class contentViewHolder extends RecyclerView.ViewHolder {
        AsyncImageView as_image;
        RoundText head_text;
        TextView tv_time;
        ImageView img_show;
        LinearLayout lel_content;
        TextView tv_msg_type, custom_title;
        TextView tv_detail_msg;
        TextView tev_msg_desc;
        TextView tv_name;

        //查看详情
        RelativeLayout rl_read_detail;

        TextView task_title, task_time, task_create;
        ImageView line;
        LinearLayout ll_task_content;
        LinearLayout rl_parent;

        ImageView img_vote;
        private TextView tv_file_tip;
        private LinearLayout lel_type_root;

        public contentViewHolder(View itemView) {
            super(itemView);

            //如果是头部直接返回
            if (itemView == mHeaderView) {
                return;
            }
            //如果是脚布局直接返回
            if (itemView == mFooterView) {
                return;
            }
            // Looks up each row view once here so binding avoids repeated findViewById calls.
            as_image = (AsyncImageView) itemView.findViewById(R.id.as_image);
            tv_file_tip = (TextView) itemView.findViewById(R.id.tv_file_tip);
            head_text = (RoundText) itemView.findViewById(R.id.head_text);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            img_show = (ImageView) itemView.findViewById(R.id.img_show);
            lel_content = (LinearLayout) itemView.findViewById(R.id.lel_content);
            tv_msg_type = (TextView) itemView.findViewById(R.id.tv_msg_type);
            img_vote = (ImageView) itemView.findViewById(R.id.img_vote);
            rl_read_detail = (RelativeLayout) itemView.findViewById(R.id.rl_read_detail);
            lel_type_root = (LinearLayout) itemView.findViewById(R.id.lel_type_root);

            ll_task_content = (LinearLayout) itemView.findViewById(R.id.ll_task_content);
            custom_title = (TextView) itemView.findViewById(R.id.custom_title);
            tv_detail_msg = (TextView) itemView.findViewById(R.id.tv_detail_msg);

            tev_msg_desc = (TextView) itemView.findViewById(R.id.tev_msg_desc);

            task_title = (TextView) itemView.findViewById(R.id.task_title);
            line = (ImageView) itemView.findViewById(R.id.line);
            task_create = (TextView) itemView.findViewById(R.id.task_create);
            task_time = (TextView) itemView.findViewById(R.id.task_time);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rl_parent = (LinearLayout) itemView.findViewById(R.id.rl_parent);
        }
    }

    /**
     * Formats a millisecond timestamp as yyyy-MM-dd in the device's default time zone.
     */
    private String getDateFromStamp(long timeStamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(new Date(timeStamp));
        return date;
    }

    /**
     * Returns fallback's color when color is not a format Color.parseColor accepts; fallback must
     * itself be valid, since its parse is not guarded. Example: color 'not-a-color' with fallback
     * '#F14A2D' yields the fallback's value.
     */
    private static int parseColorOr(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(fallback);
        }
    }

    //设置头部的背景
    private void setTopNewTypeBg(LinearLayout lel_type_root, TextView tv_msg_type, ImageView img_show,
                                 String shareTypeName, String shareTypeIcon, String shareBgColor, String shareType) {
        //设置类型栏背景色
        if (!TextUtils.isEmpty(shareBgColor)) {
            // Top bar from server-supplied data: the background is reset to bg_custom_share_top
            // before its GradientDrawable is colored, using shareBgColor when present and
            // parseable, otherwise the default color string.
            DrawableTintUtil.unTintListDrawable(lel_type_root);
            // Setting the resource first matters because the cast that follows needs the
            // background to be that GradientDrawable.
            lel_type_root.setBackgroundResource(R.drawable.bg_custom_share_top);
            ((GradientDrawable) lel_type_root.getBackground()).setColor(parseColorOr(shareBgColor, "#ff3696F4"));
        } else {
            DrawableTintUtil.unTintListDrawable(lel_type_root);
            lel_type_root.setBackgroundResource(R.drawable.bg_custom_share_top);
            //一般默认为蓝色
            ((GradientDrawable) lel_type_root.getBackground()).setColor(Color.parseColor("#ff3696F4"));
        }

        // With no type name the whole bar is hidden.
        if (!TextUtils.isEmpty(shareTypeName)) {
            lel_type_root.setVisibility(View.VISIBLE);
            tv_msg_type.setText(shareTypeName);
        } else {
            lel_type_root.setVisibility(View.GONE);
        }

        //设置图片地址
        String iconUrl = PictureUrlUtil.initShowIconUrl(shareTypeIcon,
                WeaverApplication.application.getServerAddress());
        // An icon URL built from shareTypeIcon and the server address is loaded with wf_share as
        // the fallback image argument; when no URL results, setTopTypeBg supplies the built-in
        // icon and color, and that also makes the bar visible again.
        if (!TextUtils.isEmpty(iconUrl)) {
            img_show.setVisibility(View.VISIBLE);
            GlideUtil.getInstance().load(context, img_show, iconUrl, R.drawable.wf_share);
        } else {
            setTopTypeBg(lel_type_root, img_show, shareType, shareBgColor);
            img_show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks a built-in icon and default color from shareType, then colors the top bar with
     * shareBgColor if it is given and parseable, otherwise with that default. Example: shareType
     * 'crm' with no shareBgColor gives the crm_share icon and the crm default color; an unknown
     * type gives share_default.
     */
    private void setTopTypeBg(LinearLayout lel_type_root, ImageView img_show, String shareType, String shareBgColor) {
        int id = R.drawable.wf_share;
        String bgColor = "#ff3696F4";
        // Each known type maps to an icon and a color; 'task' and 'voting' appear here but not in
        // the label table in onBindViewHolder.
        if ("doc".equals(shareType)) {
            //交流--文档
            id = R.drawable.doc_share;
            bgColor = "#F14A2D";
        } else if ("workflow".equals(shareType)) {
            //交流--流程
            id = R.drawable.wf_share;
            bgColor = "#007ADE";
        } else if ("task".equals(shareType)) {
            //任务
            id = R.drawable.task_share;
            bgColor = "#007ADE";
        } else if ("pdoc".equals(shareType) || "folder".equals(shareType)) {
            //企业网盘--文件和目录
            id = R.drawable.cloud_file;
            bgColor = "#ff3696F4";
        } else if ("crm".equals(shareType)) {
            //信息--CRM
            id = R.drawable.crm_share;
            bgColor = "#96358A";
        } else if ("workplan".equals(shareType)) {
            //信息--工作计划
            id = R.drawable.workplan;
            bgColor = "#6D3CF7";
        } else if ("meeting".equals(shareType)) {
            //信息--会议
            id = R.drawable.meeting;
            bgColor = "#F14A2D";
        } else if ("voting".equals(shareType)) {
            //信息--投票
            id = R.drawable.vote_share;
            bgColor = "#007ADE";
        } else {
            //信息--文档
            id = R.drawable.share_default;
            bgColor = "#F14A2D";
        }

        // Both branches make the bar visible and reset its background before coloring, so a bar
        // hidden earlier is shown again.
        if (StringUtil.isNotEmpty(shareBgColor)) {
            DrawableTintUtil.unTintListDrawable(lel_type_root);
            lel_type_root.setVisibility(View.VISIBLE);

            lel_type_root.setBackgroundResource(R.drawable.bg_custom_share_top);
            ((GradientDrawable) lel_type_root.getBackground()).setColor(parseColorOr(shareBgColor, bgColor));
        } else {
            DrawableTintUtil.unTintListDrawable(lel_type_root);
            lel_type_root.setVisibility(View.VISIBLE);

            lel_type_root.setBackgroundResource(R.drawable.bg_custom_share_top);
            ((GradientDrawable) lel_type_root.getBackground()).setColor(Color.parseColor(bgColor));
        }

        img_show.setVisibility(View.VISIBLE);
        img_show.setImageResource(id);
    }

    //点击打开哪个内容
    private void setOnMessageClickListener(final CustomShareMessage messageContent, UIMessage message, final String title) {
        // Opens the shared item through FuncUtil; any exception while doing so is printed, and the
        // tap then does nothing else.
        try {
            String strJsons = messageContent.getExtra();
            JSONObject json = null;
            try {
                // A malformed extra leaves json null, and that null is still passed on to
                // FuncUtil.
                json = new JSONObject(strJsons);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Received messages are labeled shareMy, and every other direction myShare.
            String direction = message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.RECEIVE ?
                    "shareMy" : "myShare";
            String opertaterId = message.getSenderUserId();
            // context is this activity, so the cast to Activity holds; the current service URL,
            // target id and sender id are passed along with the JSON.
            FuncUtil.opemH5Msg(title, (Activity) context,
                    RongContext.getInstance().getCurrentServiceUrl(), json, direction,
                    message.getTargetId(), opertaterId, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
