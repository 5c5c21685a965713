/*
 * Shows one ding and its replies: the ding passed in the launching intent becomes the header row,
 * and replies are fetched page by page over XMPP and listed below it. Each load runs two requests
 * in order: first the confirmation detail, kept in confirmInfo, then a page of replies keyed by a
 * lastTime cursor taken from the previous page. The adapter reads only from allData, where the
 * header row is marked with type "1" so it gets its own layout. A broadcast or a pull-to-refresh
 * reloads the list, a result from the reply editor re-checks whether the ding still exists, and
 * the sender can delete the ding from the top bar.
 */
package weaver.fw.com;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.adapter.SwipeBaseAdapter;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.bean.BiDaVo;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.PullRefreshAndBottomLoadListView;
import com.zalmevel.platform.widget.RefreshableListView;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.reactivex.functions.Consumer;
import io.rong.imlib.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.Rx2Utils.RxBindingUtils;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Acts as its own refresh and load-more listener: a pull refresh reloads the newest page and
 * rebuilds the rows, while reaching the bottom appends the next older page.
 */
public class DingDetailActivity extends BaseActivity implements RefreshableListView.OnRefreshListener, PullRefreshAndBottomLoadListView.OnLoadMoreListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {

    /**
     * Request code used when opening the reply editor; onActivityResult checks only the result
     * code, not this value.
     */
    private static final int DING_EDIT_REPLE = 2424;
    private PullRefreshAndBottomLoadListView list_view;
    private ReplyAdapter adapter;
    private ReplyTagBroadcast updateReplyTagreceiver;
    private boolean isEditReplyBack = false;
    /**
     * Parameter map for the reply-page request, created on first use and cleared and refilled
     * before each send.
     */
    private Map<String, String> ids;
    /**
     * Parameter map for the confirmation-detail request, reused the same way as ids.
     */
    private Map<String, String> requestIds;
    /**
     * The ding from the launching intent. It must be present, because onCreate reads its ding id
     * at once, and it is always the first row of allData.
     */
    private BiDaInfo replay_item;//普通回复信息
    private String replay_name, replay_time, totalCount;
    /**
     * Page size sent to the server; the has-more check in requestConfirmTxt compares against the
     * literal 10, so the two must change together.
     */
    private int pageSize = 10;
    private List<BiDaInfo> listDatas = new ArrayList<>();
    /**
     * Rows the adapter shows: index 0 is the ding header, followed by every reply page loaded
     * since the last refresh.
     */
    private List<BiDaInfo> allData = new ArrayList<>();
    private boolean hasNext = true;
    /**
     * Set when loadData starts a request; cleared when a reply page arrives or the reply request
     * fails.
     */
    private boolean isLoading;
    /**
     * Page counter: 1 means the next reply request asks for the newest page, higher values page
     * back from the last loaded row. A refresh resets it to 1, and each non-empty page adds one.
     */
    private int i = 1;
    private View headView;
    /**
     * Confirmation detail from the first request of each load; the header row uses its confirmed
     * and unconfirmed user id lists.
     */
    private BiDaInfo confirmInfo;
    private int loadCount = 10;
    private int currentIndex = 1;
    private View tv_dele_tip, bottom_layout;//已删除提示与底部回复栏
    private ImageView iv_delete;//删除按钮

    /**
     * Redraws the list; onEventMainThread posts it with a delay so several user-info updates close
     * together cause a single redraw.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding_detail);
        setWaterView(true);
        // Needed for onEventMainThread to receive UserInfo events; onDestroy unregisters it.
        RongContext.getInstance().getEventBus().register(this);
        TextView tv_add_write = ((TextView) findViewById(R.id.feed_back_btn));
        tv_add_write.setText(LanguageUtil.getText(this, "doc_feedback_writting1"));
        IntentFilter filter = new IntentFilter("Ding_Reply_Update_Tag");
        updateReplyTagreceiver = new ReplyTagBroadcast();
        // Only senders holding the app's broadcast permission can deliver the reply-update
        // broadcast to this receiver.
        registerReceiver(updateReplyTagreceiver, filter,  WeaverApplication.application.getPackageName() + ".permission.broadcast", null);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "detail1"));
        replay_item = (BiDaInfo) getIntent().getSerializableExtra("Replay_item");
        tv_dele_tip = findViewById(R.id.tv_dele_tip);
        bottom_layout=findViewById(R.id.bottom_layout);
        // An empty ding id is treated as a deleted ding: the deleted tip is shown and the reply
        // bar is hidden.
        if(StringUtil.isEmpty(replay_item.getDingId())){
            tv_dele_tip.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.GONE);
        }else{
            tv_dele_tip.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.VISIBLE);
        }
        // Type "1" makes the adapter draw this row with the header layout instead of the reply
        // layout.
        replay_item.setType("1");
        allData.add(replay_item);
        LogUtils.showErrorLog("ding_detail_oncreate", replay_item.getSendId() + "==");
        list_view = (PullRefreshAndBottomLoadListView) findViewById(R.id.list_view);
        // No load-more footer until a reply page comes back full.
        list_view.setHasNext(false);
        headView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.top_more_list_head, null);
        headView.setBackgroundColor(getResources().getColor(R.color.grey8));
        list_view.setonRefreshListener(this);
        list_view.setOnLoadMoreListener(this);
        list_view.setLoadMoreDataListenerException(this);
        // First load; with an empty ding id, loadData returns at once and no request is made.
        loadData(replay_item.getDingId(), true);
        iv_delete = (ImageView) findViewById(R.id.iv_right);
        showDeleteView();

        // Opens the reply editor for this ding through RxBindingUtils with a one-second window,
        // passing ding id, sender id and content.
        RxBindingUtils.setViewClicks(bottom_layout, 1, TimeUnit.SECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(DingDetailActivity.this, DingReplyEditActivity.class);
                intent.putExtra("dingID", replay_item.getDingId());
                intent.putExtra("sendID", replay_item.getSendId());
                intent.putExtra("content",replay_item.getContent());
                startActivityForResult(intent, DING_EDIT_REPLE);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 根据背景色修改删除图标颜色
     */
    private void setImageViewBackground(int colorResId) {
        try {
            boolean isLow = isLowRGB(colorResId);
            if (isLow) {
                iv_delete.setColorFilter(Color.BLACK);
            } else {
                iv_delete.setColorFilter(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isLowRGB(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int brightness = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
        return brightness >= 125;
    }

    /**
     * 发起者是自己时显示删除按钮
     */
    private void showDeleteView() {
        // The delete button appears only when the ding's sender equals the logged-in contact user
        // id.
        if (replay_item != null && replay_item.getSendId().equals(WeaverApplication.config.contacts.userId)) {
            iv_delete.setVisibility(View.VISIBLE);
            iv_delete.setImageResource(R.drawable.delete_muti);
            try {
                // The icon is tinted with the navigation button color; if that string is null or
                // not a color Color.parseColor understands, the exception path falls back to
                // white.
                String colorStr = TopMenuManager.getManager().getNav_btn_color();
                int colorRes = Color.parseColor(colorStr);
                iv_delete.setColorFilter(colorRes);
            } catch (Exception e) {
                e.printStackTrace();
                iv_delete.setColorFilter(Color.WHITE);
            }
            // Padding is in pixels and enlarges the touch area around the icon.
            iv_delete.setPadding(45, 45, 45, 45);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog dialog = new AlertDialog(DingDetailActivity.this).builder();
                    dialog.setTitle(LanguageUtil.getText(DingDetailActivity.this, "sure_delete_ding"));
                    dialog.setMsg(LanguageUtil.getText(DingDetailActivity.this, "bing_show_text"));
                    dialog.setCancelable(true);
                    dialog.setNegativeButton(LanguageUtil.getText(DingDetailActivity.this, "cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    dialog.setPositiveButton(LanguageUtil.getText(DingDetailActivity.this, "delete"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs the delete inside EMobileTask with a processing message; the
                            // Callable returns null and both callbacks are empty, so the outcome
                            // is handled only by the deleteDing callback below.
                            EMobileTask.doAsync(DingDetailActivity.this, null, getString(R.string.processing), new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // On success the activity closes; on failure a toast is shown
                                    // and the screen stays open.
                                    XmppClient.getInstance().deleteDing(replay_item.getDingId(), new OnMessageSendStatueCallBack() {
                                        @Override
                                        public void onScuccess(String s, Object o) {
                                            finish();
                                        }

                                        @Override
                                        public void onFailed(String s, Object o) {
                                            DisplayToast(LanguageUtil.getText(DingDetailActivity.this, "delete_failed"));
                                        }
                                    });
                                    return null;
                                }
                            }, new com.ecology.view.task.Callback<Boolean>() {
                                @Override
                                public void onCallback(Boolean result) {
                                }
                            }, new com.ecology.view.task.Callback<Exception>() {
                                @Override
                                public void onCallback(Exception result) {
                                }
                            }, true, true);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void loadMore() {
        loadData(replay_item.getDingId(), false);
    }

    @Override
    public void onRefresh() {
        loadData(replay_item.getDingId(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1001 is handled; on that result the ding is fetched again to see
        // whether it still exists.
        if (resultCode == 1001) {
            XmppClient.getInstance().getDingDetailById(replay_item.getDingId(), new OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String s, Object o) {
                    JSONObject json = (JSONObject) o;
                    String content = ActivityUtil.getDataFromJson(json, "content");
                    String id = ActivityUtil.getDataFromJson(json, "id");
                    String messageId = ActivityUtil.getDataFromJson(json, "messageid");
                    // Content, id and message id all empty means the server no longer has the
                    // ding, so the list and reply bar are hidden and the deleted tip is shown. A
                    // failed fetch changes nothing.
                    if (StringUtil.isEmpty(content) && StringUtil.isEmpty(id) && StringUtil.isEmpty(messageId)) {
                        tv_dele_tip.setVisibility(View.VISIBLE);
                        bottom_layout.setVisibility(View.GONE);
                        list_view.setVisibility(View.GONE);
                    } else {
                        tv_dele_tip.setVisibility(View.GONE);
                        bottom_layout.setVisibility(View.VISIBLE);
                        list_view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailed(String s, Object o) {

                }
            });
        }
    }

    /**
     * @param isTopRefresh 是否是下拉刷新
     */
    private void loadData(String dindId, final boolean isTopRefresh) {
        // A missing id falls back to the ding id of the header item; if that is empty too, nothing
        // is loaded.
        if (TextUtils.isEmpty(dindId) || dindId == null) {
            dindId = replay_item.getDingId();
        }
        if (StringUtil.isEmpty(dindId)) {
            return;
        }
        if (isLoading && !hasNext) {
            return;
        }
        final String id = dindId;
        // The confirmation detail is requested first and the reply page only after it succeeds, so
        // confirmInfo is set before the header row is drawn.
        isLoading = true;
        if (requestIds == null) {
            requestIds = new HashMap<String, String>();
        }
        requestIds.clear();
        requestIds.put("method", "getDingConfirmDetail");
        requestIds.put("dingId", dindId);
        // The response JSON is mapped to BiDaInfo with Gson, then the reply request for the same
        // id is chained with the same refresh flag.
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                JSONObject json = (JSONObject) o;
                Gson gson = new Gson();
                confirmInfo = gson.fromJson(json.toString(), BiDaInfo.class);
                requestConfirmTxt(id, isTopRefresh);
            }

            @Override
            public void onFailed(String s, Object o) {
                // A failed confirmation request closes the screen after the toast, unlike a failed
                // reply request, which keeps it open.
                Toast.makeText(DingDetailActivity.this, LanguageUtil.getText(DingDetailActivity.this, "request_failed"), Toast.LENGTH_LONG).show();
                finish();
            }
        }, requestIds, IQ.Type.GET);
    }

    private void requestConfirmTxt(String dindId, final boolean isTopRefresh) {
        if (ids == null) {
            ids = new HashMap<String, String>();
        }
        ids.clear();
        ids.put("method", "getDingReplyDetail");
        // A refresh restarts paging from the newest replies.
        if (isTopRefresh) {
            i = 1;
        }
        if (i == 1) {
            // The first page sends twice the current epoch millis as lastTime, a value above any
            // operate date already stored.
            ids.put("lastTime", 2 * new Date().getTime() + "");
        } else {
            // Later pages use the operate date of the last row of the previous response, turned
            // into epoch millis. If that date does not parse, the exception is printed and
            // lastTime is left out of the request.
            String last = listDatas.get(listDatas.size() - 1).getOperateDate();
            try {
                ids.put("lastTime", dateToStamp(last));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        ids.put("dingId", dindId);
        ids.put("pageSize", pageSize + "");
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                // A new adapter is attached on each response; it reads allData, so it shows every
                // row gathered so far.
                adapter = new ReplyAdapter();
                list_view.setAdapter(adapter);
                JSONObject json = (JSONObject) o;
                Gson gson = new Gson();
                BiDaVo biDaVo = gson.fromJson(json.toString(), BiDaVo.class);
                if (biDaVo != null) {
                    // Total reply count from the server, shown by the header row.
                    totalCount = biDaVo.getDingReplyCount();
                }
                List<BiDaInfo> bidaofu_info = biDaVo.getDingReplyList();
                if (listDatas != null) {
                    listDatas.clear();
                }
                // From here on, listDatas holds only the newest page, while allData holds every
                // row shown. The header row uses allData to choose between the "no reply" text
                // and the total count.
                listDatas = bidaofu_info;
                // An empty or missing page ends paging without touching allData or the page
                // counter.
                if (bidaofu_info == null || bidaofu_info.size() == 0) {
                    list_view.setHasNext(false);
                    isLoading = false;
                } else {
                    // Fewer than 10 rows means this was the last page: 7 rows hide the load-more
                    // footer, 10 rows keep it.
                    if (bidaofu_info.size() < 10) {
                        list_view.setHasNext(false);//加载完成
                    } else {
                        list_view.setHasNext(true);
                    }
                    if (!allData.contains(listDatas)) {
                        // A refresh rebuilds the rows as header plus this page; a load more
                        // appends the page after the rows already shown.
                        if (isTopRefresh) {
                            allData.clear();
                            allData.add(replay_item);
                            allData.addAll(listDatas);
                        } else {
                            allData.addAll(listDatas);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    headView.setVisibility(View.GONE);
                    isLoading = false;
                    // Advanced only after a non-empty page, so the next call uses the cursor path.
                    i++;
                }
                // Ends the pull-refresh indicator after both empty and non-empty pages.
                list_view.onRefreshComplete();
            }

            @Override
            public void onFailed(String s, Object o) {
                // On failure the loading flag and refresh indicator are reset so the user can try
                // again; the page counter stays as it was.
                Toast.makeText(DingDetailActivity.this, LanguageUtil.getText(DingDetailActivity.this, "request_failed"), Toast.LENGTH_LONG).show();
                isLoading = false;
                list_view.onRefreshComplete();
            }
        }, ids, IQ.Type.GET);
    }


    private void initHeadView(View view) {
        RelativeLayout reply_state_layout = (RelativeLayout) view.findViewById(R.id.reply_state_layout);
        TextView all_sure = (TextView) view.findViewById(R.id.all_sure);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView reply_text_num = (TextView) view.findViewById(R.id.reply_text_num);
        ImageView all_sure_image = (ImageView) view.findViewById(R.id.all_sure_image);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        TextView user_time = (TextView) view.findViewById(R.id.user_time);
        title.setText(replay_item.getContent());
        SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
        String channelid = sharedPreferences.getString("ryudid", "");
        UserInfo usermember = RongUserInfoManager.getInstance().getUserInfo(replay_item.getUserId() + "|" + channelid);
        if (usermember != null) {
            user_time.setText(usermember.getName() + "  " + replay_item.getOperateDate());
        }
        reply_state_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DingDetailActivity.this, DingSureDetailActivity.class);
                intent.putExtra("Service_ding_msg_id", replay_item.getDingId());
                startActivity(intent);
            }
        });
        if (StringUtil.isNotEmpty(replay_item.getSendId()) && replay_item.getSendId().equals(MessageUtils.getCurrentUserIdNotContainsUid())) {
            int temp = Integer.parseInt(replay_item.getUnConfirmCount());
            if (temp == 0) {
                reply_state_layout.setVisibility(View.GONE);
                all_sure.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.VISIBLE);
                if (confirmInfo != null) {
                    String unindexarr[] = confirmInfo.getUnConfirmUserIds().substring(1, confirmInfo.getUnConfirmUserIds().length() - 1).split(",");
                    String indexarr[] = confirmInfo.getConfirmUserIds().substring(1, confirmInfo.getConfirmUserIds().length() - 1).split(",");
                    int indexLength = 0;
                    int unindexLength = 0;
                    if (confirmInfo.getConfirmUserIds() != null) {
                        indexLength = indexarr.length;
                    }
                    if (confirmInfo.getUnConfirmUserIds() != null) {
                        unindexLength = unindexarr.length;
                    }
                    int allCount = indexLength + unindexLength;
                    progress.setMax(allCount);
                    progress.setProgress(indexLength);
                    String notindexstr = unindexLength + " " + LanguageUtil.getText(DingDetailActivity.this, "person") + " " + LanguageUtil.getText(DingDetailActivity.this, "unconfirmed") + "(" + LanguageUtil.getText(DingDetailActivity.this, "total") + allCount + " " + LanguageUtil.getText(DingDetailActivity.this, "person") + ")";
                    reply_text_num.setText(notindexstr);
                }
            }
        } else {
            reply_state_layout.setVisibility(View.GONE);
            all_sure_image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called through the event bus for UserInfo updates. Any pending redraw is cancelled and a new
     * one is posted one second later, so a burst of updates leads to one redraw one second after
     * the last.
     */
    public void onEventMainThread(UserInfo event) {
        if (list_view != null && adapter != null) {
            list_view.removeCallbacks(runnable);
            list_view.postDelayed(runnable, 1000L);
        }
    }

    /**
     * 监听广播，刷新回复列表
     */
    private class ReplyTagBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service ding id is read only for logging; any broadcast on this action reloads
            // the list, whichever ding it names.
            if (intent != null) {
                String serviceDingId = null;
                try {
                    serviceDingId = intent.getStringExtra("service_ding_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.showErrorLog("ding_detail_broadcast", serviceDingId + "==");
                isEditReplyBack = true;
                // Shows the refresh indicator and starts the list's refresh.
                list_view.onRefreshStart();
                list_view.onRefresh();
            }
        }
    }


    /**
     * Draws allData as two row kinds: the ding header, whose type is "1", and reply rows.
     */
    class ReplyAdapter extends SwipeBaseAdapter {

        @Override
        public int getCount() {
            return allData.size();
        }

        @Override
        public Object getItem(int i) {
            return allData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the row id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            Holder holder = null;
            // A recycled view is reused as it is, which relies on getViewTypeCount and
            // getItemViewType so a view is only handed back to a row of the same kind.
            if (view == null) {
                holder = new Holder();
                switch (type) {
                    case 0:
                        view = View.inflate(DingDetailActivity.this, R.layout.reply_content, null);
                        holder.user_head = (AsyncImageView) view.findViewById(R.id.user_head);
                        holder.head_text = (RoundText) view.findViewById(R.id.head_text);
                        holder.reply_name = (TextView) view.findViewById(R.id.reply_name);
                        holder.reply_content = (TextView) view.findViewById(R.id.reply_content);
                        holder.reply_time = (TextView) view.findViewById(R.id.reply_time);
                        holder.line = view.findViewById(R.id.line);
                        break;
                    case 1:
                        view = View.inflate(DingDetailActivity.this, R.layout.ding_detail_list_head, null);
                        holder.reply_state_layout = (RelativeLayout) view.findViewById(R.id.reply_state_layout);
                        holder.all_sure = (TextView) view.findViewById(R.id.all_sure);
                        holder.title = (TextView) view.findViewById(R.id.title);
                        holder.reply_text_num = (TextView) view.findViewById(R.id.reply_text_num);
                        holder.all_sure_image = (ImageView) view.findViewById(R.id.all_sure_image);
                        holder.all_reply_count = (TextView) view.findViewById(R.id.all_reply_count);
                        holder.progress = (ProgressBar) view.findViewById(R.id.progress);
                        holder.user_time = (TextView) view.findViewById(R.id.user_time);
                        break;
                }
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            switch (type) {
                case 0:
                    initReply(position, holder);
                    break;
                case 1:
                    initTitle(position, holder);
                    break;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts: 0 for replies, 1 for the ding header.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BiDaInfo info = allData.get(position);
            if ("1".equals(info.getType())) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Fills the header: the ding content (long press copies it), sender name with time,
         * confirmation state and the reply count line.
         */
        private void initTitle(final int position, Holder holder) {
            holder.reply_text_num.setVisibility(View.GONE);
            final String content = allData.get(position).getContent();
            holder.title.setText(content);
            holder.title.setOnLongClickListener(new View.OnLongClickListener() { //长按复制
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content);
                    Toast.makeText(DingDetailActivity.this, LanguageUtil.getText(DingDetailActivity.this, "copy_success"), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });

            SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
            String channelid = sharedPreferences.getString("ryudid", "");
            // User info is looked up by the sender id joined with the channel id stored under
            // "ryudid", separated by "|".
            UserInfo usermember = RongUserInfoManager.getInstance().getUserInfo(allData.get(position).getSendId() + "|" + channelid);
            if (usermember != null) {
                holder.user_time.setText(usermember.getName() + "  " + allData.get(position).getOperateDate());
            }
            holder.reply_state_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DingDetailActivity.this, DingSureDetailActivity.class);
                    intent.putExtra("Service_ding_msg_id", allData.get(position).getDingId());
                    startActivity(intent);
                }
            });
            // When the current user sent the ding, the confirmation progress is shown; otherwise
            // only whether this user has confirmed.
            if (StringUtil.isNotEmpty(allData.get(position).getSendId()) && allData.get(position).getSendId().equals(ActivityUtil.getUserId())) {
                // The unconfirmed count must be a numeric string; a value Integer.parseInt cannot
                // read throws NumberFormatException.
                int temp = Integer.parseInt(allData.get(position).getUnConfirmCount());
                if (temp == 0) {
                    holder.reply_state_layout.setVisibility(View.GONE);
                    holder.all_sure.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                } else {
                    holder.reply_text_num.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                    if (confirmInfo != null) {
                        String unindexarr[] = null;
                        String indexarr[] = null;
                        if (confirmInfo != null) {
                            if (confirmInfo.getUnConfirmUserIds() != null) {
                                // The id lists arrive as bracketed text: "[a, b]" loses its first
                                // and last characters to give "a, b", then spaces are removed and
                                // it splits into 2 ids. "[]" gives an empty string, so the array
                                // stays null and the count is 0.
                                String unConfirmUserString = confirmInfo.getUnConfirmUserIds().substring(1, confirmInfo.getUnConfirmUserIds().length() - 1);
                                if (unConfirmUserString.length() > 0) {
                                    unindexarr = unConfirmUserString.replace(" ", "").split(",");
                                }
                            }
                        }
                        if (confirmInfo != null) {
                            if (confirmInfo.getConfirmUserIds() != null) {
                                String confirmUserString = confirmInfo.getConfirmUserIds().substring(1, confirmInfo.getConfirmUserIds().length() - 1);
                                if (confirmUserString.length() > 0) {
                                    indexarr = confirmUserString.replace(" ", "").split(",");
                                }
                            }
                        }
                        int indexLength = 0;
                        int unindexLength = 0;
                        if (indexarr != null) {
                            indexLength = indexarr.length;
                        }
                        if (unindexarr != null) {
                            unindexLength = unindexarr.length;
                        }
                        // With confirmed "[u1,u2]" and unconfirmed "[u3]", the bar shows 2 of 3
                        // and the text reads the unconfirmed count 1 with a total of 3 people.
                        int allCount = indexLength + unindexLength;
                        holder.progress.setMax(allCount);
                        holder.progress.setProgress(indexLength);
                        String notindexstr = unindexLength + " " + LanguageUtil.getText(DingDetailActivity.this, "unconfirmed") + "(" + LanguageUtil.getText(DingDetailActivity.this, "total") + allCount + " " + LanguageUtil.getText(DingDetailActivity.this, "person") + ")";
                        holder.reply_text_num.setText(notindexstr);
                    }
                }
            } else {
                holder.reply_state_layout.setVisibility(View.GONE);
                // The confirm count must be numeric too; zero hides the confirmed mark without
                // looking at the id list.
                int confirm_temp = Integer.parseInt(allData.get(position).getConfirmCount());
                if (confirm_temp == 0) {
                    holder.all_sure_image.setVisibility(View.GONE);
                } else {
                    if (confirmInfo != null && confirmInfo.getConfirmUserIds() != null) {
                        // Here only brackets are removed before splitting, and each entry is
                        // matched as the user id exactly (ignoring case) or as the id followed by
                        // "|".
                        String confirm_str = confirmInfo.getConfirmUserIds().replace("[", "").replace("]", "");
                        String confirm[] = confirm_str.split(",");
                        boolean isUerCofirm = false;//是否确认
                        for (String str : confirm) {
                            // For user id "12", the entries "12" and "12|x" match, while "123|x"
                            // does not, because the prefix checked is "12|".
                            if (str.startsWith(WeaverApplication.config.contacts.userId + "|")
                                    || str.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {
                                isUerCofirm = true;
                                break;
                            }
                        }
                        if (isUerCofirm) {
                            holder.all_sure_image.setVisibility(View.VISIBLE);
                        } else {
                            holder.all_sure_image.setVisibility(View.GONE);
                        }
                    } else {
                        holder.all_sure_image.setVisibility(View.GONE);
                    }
                }
            }
            // The count text depends on whether any reply is listed after the ding itself, and
            // the total comes from the server's reply count.
            if (allData.size() <= 1) {
                holder.all_reply_count.setText(LanguageUtil.getText(DingDetailActivity.this, "no_reply"));
            } else {
                holder.all_reply_count.setText(LanguageUtil.getText(DingDetailActivity.this, "total") + totalCount + " " + LanguageUtil.getText(DingDetailActivity.this, "reply"));
            }
        }

        /**
         * Fills a reply row: the divider line, avatar, name, time and content of the row at this
         * position.
         */
        private void initReply(int position, Holder holder) {
            if (position == allData.size()) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
            // The divider is also shown whenever the latest page is missing or has at most one
            // row.
            if (listDatas == null || listDatas.size() <= 1) {
                holder.line.setVisibility(View.VISIBLE);
            }
            BiDaInfo info = allData.get(position);
            SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
            String channelid = sharedPreferences.getString("ryudid", "");
            // Reply rows look up the author by user id, while the header uses the sender id.
            UserInfo usermember = RongUserInfoManager.getInstance().getUserInfo(info.getUserId() + "|" + channelid);
            holder.user_head.setVisibility(View.GONE);
            holder.head_text.setVisibility(View.GONE);
            // A non-empty portrait URI shows the image and hides the text avatar.
            if (usermember != null && usermember.getPortraitUri() != null && !TextUtils.isEmpty(usermember.getPortraitUri().toString())) {
                holder.user_head.setVisibility(View.VISIBLE);
                holder.head_text.setVisibility(View.INVISIBLE);
                holder.user_head.setAvatar(usermember.getPortraitUri().toString(), R.drawable.rc_default_portrait);
            } else {
                if (usermember != null) {
                    holder.user_head.setVisibility(View.GONE);
                    holder.head_text.setVisibility(View.VISIBLE);
                    // Without a portrait, the text avatar prefers the default show name and its
                    // color; otherwise a name longer than two characters shows its last two, so
                    // "abcd" shows "cd", and shorter names are shown whole.
                    if (StringUtil.isNotEmpty(usermember.default_show_name)) {
                        holder.head_text.setText(usermember.default_show_name);
                        holder.head_text.setBackgroundColor(usermember.default_show_color);
                    } else if (StringUtil.isNotEmpty(usermember.getName()) && usermember.getName().length() > 2) {
                        String heads = usermember.getName().substring(usermember.getName().length() - 2, usermember.getName().length());
                        holder.head_text.setText(heads);
                    } else {
                        holder.head_text.setText(usermember.getName());
                    }
                } else {
                    // With no cached user info, the image view shows the default portrait, since
                    // no URL is given.
                    holder.user_head.setVisibility(View.VISIBLE);
                    holder.head_text.setVisibility(View.GONE);
                    String default_url = null;
                    holder.user_head.setAvatar(default_url, R.drawable.rc_default_portrait);
                }
            }
            if (usermember != null) {
                holder.reply_name.setText(usermember.getName());
            }
            holder.reply_time.setText(info.getOperateDate());
            holder.reply_content.setText(info.getContent());
        }

        class Holder {
            RoundText head_text;
            TextView all_sure, title, reply_text_num, reply_name, reply_content, reply_time, all_reply_count, user_time;
            RelativeLayout reply_state_layout;
            ImageView all_sure_image;
            ProgressBar progress;
            View line;
            AsyncImageView user_head;
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" date in the default time zone and returns its epoch millis as
     * a string; a non-matching value throws ParseException to the caller.
     */
    public String dateToStamp(String data) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(data);
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }

    @Override
    public void moreDataException(Exception e) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registrations made in onCreate; any exception during unregistering is
            // printed rather than thrown, after super.onDestroy has already run.
            RongContext.getInstance().getEventBus().unregister(this);
            if (updateReplyTagreceiver != null) {
                unregisterReceiver(updateReplyTagreceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
