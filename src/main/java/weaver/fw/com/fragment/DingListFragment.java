/*
 * Shows a paged list of ding items for one tab (all, sent or received) and lets the user open an
 * item's replies, open its confirmation details, or confirm receipt. loadData sends a getDingList
 * request over the XMPP client, parses the JSON reply with Gson, and merges each page into allData
 * on the UI thread. DingAdapter reads that same list to draw each row, with a different layout for
 * items sent by the current user and items received. An IM event bus event and a local broadcast
 * both trigger a full reload. The isSureTag flag lets the first reload after a successful confirm
 * be skipped, because the row was already updated in place.
 */
package weaver.fw.com.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zalmevel.platform.adapter.SwipeBaseAdapter;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.bean.BiDaVo;
import com.zalmevel.platform.fragment.BaseFragment;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.PullRefreshAndBottomLoadListView;
import com.zalmevel.platform.widget.RefreshableListView;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.DingDetailActivity;
import weaver.fw.com.DingSureDetailActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements the list view's refresh, load-more and load-more-error callbacks, so pull-to-refresh
 * and bottom loading both end up in loadData.
 */
public class DingListFragment extends BaseFragment implements RefreshableListView.OnRefreshListener,
        PullRefreshAndBottomLoadListView.OnLoadMoreListener,
        PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {
    /**
     * Argument key that carries the tab index from newInstance to onCreate.
     */
    private static final String ARG_POSITION = "position";
    private DingAdapter adapter;
    private ReplyTagBroadcast updateReplyTagreceiver;
    /**
     * Ding id received from ReplyTagBroadcast; any row whose ding id matches it shows the reply
     * tag the next time it is drawn.
     */
    private String service_ding_id;
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Page counter for loadData: 1 means the first page, and it goes up by one after each
     * non-empty page is merged.
     */
    private int i = 1;
    private PullRefreshAndBottomLoadListView list_view;
    /**
     * Request parameters, reused for every call and cleared before each request is built.
     */
    private Map<String, String> ids;
    List<BiDaInfo> mData;
    private int loadCount = 10;
    /**
     * Set while a request is running so that overlapping refresh or load-more calls return at
     * once; both callbacks reset it.
     */
    private boolean isLoading;
    private RelativeLayout rl_no_data;
    /**
     * Tab index from the arguments: 0 for all, 1 for sent, 2 for received.
     */
    private int position;
    private String sendOrReceive;
    private DingUpdateBroadCast dingUpdateReciver;
    /**
     * Set after a successful confirm so that the next delete event or update broadcast is consumed
     * once instead of reloading the list.
     */
    private boolean isSureTag = false;
    private boolean hasNext = true;
    /**
     * The most recent page returned by the server; later pages take their lastTime cursor from its
     * last item.
     */
    private List<BiDaInfo> listDatas = new ArrayList<>();

    /**
     * 组件的数据集
     */
    private List<BiDaInfo> allData = new ArrayList<>();

    /**
     * Builds the fragment with its tab index stored in the arguments; onCreate reads it back from
     * there.
     */
    public static DingListFragment newInstance(int position) {
        DingListFragment fragment = new DingListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position stays 0, which loads the "all" tab.
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
        IntentFilter updateReplyTag = new IntentFilter("Ding_Reply_Update_Tag");
        updateReplyTagreceiver = new ReplyTagBroadcast();
        // Only senders that hold the app's package-based broadcast permission can deliver the
        // reply-tag broadcast to this receiver.
        getActivity().registerReceiver(updateReplyTagreceiver, updateReplyTag,
                WeaverApplication.application.getPackageName() + ".permission.broadcast", null);
        IntentFilter filter = new IntentFilter("Ding_Updata_tag");
        dingUpdateReciver = new DingUpdateBroadCast();
        // The update receiver is registered with the local broadcast manager, so only broadcasts
        // sent inside the app reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dingUpdateReciver, filter);
        try {
            // Registration lets the event bus call onEventMainThread; failures are logged so that
            // they do not stop the fragment from being created.
            RongContext.getInstance().getEventBus().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void moreDataException(Exception e) {
    }

    @Override
    public void loadMore() {
        // Appends the next page, using the lastTime cursor from the last item of the previous
        // page.
        loadData(false);
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1, and allData is replaced once the reply arrives.
        loadData(true);
    }

    /**
     * Called by the IM event bus when a ding is deleted; it reloads the list unless a confirm has
     * just happened, in which case it only clears the flag.
     */
    public void onEventMainThread(Event.NotifyBidaDeleteEvent event) {
        if (!isSureTag) {
            allData.clear();
            // hasNext is only written in this class, never read; the list view's own setHasNext
            // decides whether load-more is offered.
            hasNext = true;
            //刷新
            list_view.onRefreshStart();
            list_view.onRefresh();
        } else {
            isSureTag = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is kept across calls, so when the fragment's view is created again the same list
        // and adapter are reused without reloading.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ding_list, container, false);
            view.setBackgroundColor(getResources().getColor(R.color.grey8));
            view.findViewById(R.id.search_layout).setVisibility(View.GONE);
            list_view = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.list_view);
            rl_no_data = (RelativeLayout) view.findViewById(R.id.rl_no_data);
            // Load-more stays off until a full page of 10 items has arrived.
            list_view.setHasNext(false);
            list_view.setonRefreshListener(this);
            list_view.setOnLoadMoreListener(this);
            list_view.setLoadMoreDataListenerException(this);

            adapter = new DingAdapter(allData);
            list_view.setAdapter(adapter);
            // Starts the first request directly. If the list's refresh below calls back into
            // onRefresh while that request is running, the isLoading guard makes the second call
            // return early.
            loadData(true);

            list_view.onRefreshStart();
            list_view.onRefresh();
        }
        return view;
    }

    /**
     * Resets mData to an empty list, creating it first if needed.
     */
    private void initData() {
        if (mData == null)
            mData = new ArrayList<>();
        mData.clear();
    }

    /**
     * Builds the getDingList parameters and sends them. On success the page is merged into allData
     * on the UI thread; on failure the empty view is shown if there is no page yet.
     */
    private void loadData(boolean isTopRefresh) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        if (ids == null) {
            ids = new HashMap<String, String>();
        }
        ids.clear();

        ids.put("method", "getDingList");

        if (isTopRefresh) {
            i = 1;
        }

        // The first page sends twice the current epoch milliseconds, which is far past any current
        // operate date. Later pages send the last loaded item's operate date in milliseconds as
        // the cursor.
        if (i == 1) {
            ids.put("lastTime", new Date().getTime() * 2 + "");
        } else {
            try {
                // If the date cannot be parsed, lastTime is left out of this request.
                ids.put("lastTime", dateToStamp(listDatas.get(listDatas.size() - 1).getOperateDate()) + "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        ids.put("content", "");

        // Other positions leave sendOrReceive as it was, which is null on a fresh fragment.
        if (position == 0) {//全部
            sendOrReceive = "all";
        } else if (position == 1) {//我发出的
            sendOrReceive = "send";
        } else if (position == 2) {//我收到的
            sendOrReceive = "receive";
        }

        ids.put("sendOrReceive", sendOrReceive);
        // The page size is fixed at 10, matching the threshold used below to decide whether
        // another page exists.
        ids.put("pageSize", pageSize + "");

        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String m, Object result) {
                JSONObject json = (JSONObject) result;
                Gson gson = new Gson();
                // Maps the reply JSON onto BiDaVo; its dingList may be null when the reply has no
                // list.
                BiDaVo biDaVo = gson.fromJson(json.toString(), BiDaVo.class);
                final List<BiDaInfo> dingList = biDaVo.getDingList();

                if (DingListFragment.this.listDatas != null) {
                    // Clearing the previous page does not touch allData, because addAll copied the
                    // element references into it.
                    DingListFragment.this.listDatas.clear();
                }
                DingListFragment.this.listDatas = dingList;

                final Activity activity = getActivity();
                // If the fragment is no longer attached there is no activity to post to, so the
                // page is dropped and the loading flag is released.
                if (activity == null) {
                    isLoading = false;
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //加载数据
                        if (dingList == null || dingList.size() == 0) {
                            list_view.setHasNext(false);
                            isLoading = false;
                            list_view.onRefreshComplete();
                        } else {
                            // A page shorter than the page size is taken as the last one; for
                            // example, 7 items turns load-more off, while 10 items keeps it on.
                            if (dingList.size() < 10) {
                                list_view.setHasNext(false);
                            } else {
                                list_view.setHasNext(true);
                            }

                            if (!allData.contains(listDatas)) {
                                // A top refresh replaces all rows with the new page, and load-more
                                // appends it.
                                if (isTopRefresh) {
                                    allData.clear();
                                    allData.addAll(listDatas);
                                } else {
                                    allData.addAll(listDatas);
                                }
                            }
                            list_view.setVisibility(View.VISIBLE);
                            rl_no_data.setVisibility(View.GONE);
                            list_view.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                            isLoading = false;
                            // The page counter only advances after a non-empty page, so the next
                            // load sends the cursor taken from this page.
                            i += 1;
                        }
                    }
                });

            }

            @Override
            public void onFailed(String m, Object result) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The empty view is only shown when no page has been loaded yet;
                            // otherwise the existing rows stay visible.
                            if (listDatas == null || listDatas.isEmpty()) {
                                list_view.setVisibility(View.GONE);
                                rl_no_data.setVisibility(View.VISIBLE);
                            }
                            list_view.onRefreshComplete();
                        }
                    });
                // Reset right away on the callback's thread, not inside the posted UI task.
                isLoading = false;
            }
        }, ids, IQ.Type.GET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers; exceptions are caught and logged so that teardown carries on
        // to the event bus unregister.
        try {
            if (updateReplyTagreceiver != null)
                getActivity().unregisterReceiver(updateReplyTagreceiver);
            if (dingUpdateReciver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dingUpdateReciver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Pairs with the register call in onCreate, so delete events stop reaching a destroyed
            // fragment.
            RongContext.getInstance().getEventBus().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a date in "yyyy-MM-dd HH:mm:ss" form in the default time zone and returns its epoch
     * milliseconds as a decimal string; text that does not match throws ParseException.
     */
    public String dateToStamp(String s) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }

    /**
     * Row adapter over allData. Each row shows the title, sender and time, and a status area
     * chosen by whether the current user sent the item and by its confirm flag.
     */
    class DingAdapter extends SwipeBaseAdapter {

        public DingAdapter(List it) {
            // datas is kept as the same list reference, not copied, so it always reflects allData.
            datas = it;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Standard view-holder reuse: child views are looked up once per inflated row and
            // stored in its tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.ding_detail_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.isnew = (ImageView) convertView.findViewById(R.id.isnew);

                holder.iv_reply_tag = (ImageView) convertView.findViewById(R.id.iv_reply_tag);
                holder.user_time = (TextView) convertView.findViewById(R.id.user_time);
                holder.reply_image = convertView.findViewById(R.id.reply_image);
                holder.reply_text_num = (TextView) convertView.findViewById(R.id.reply_text_num);
                holder.all_sure = (TextView) convertView.findViewById(R.id.all_sure);
                holder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
                holder.sure_receive = (TextView) convertView.findViewById(R.id.sure_receive);
                holder.all_sure_image = (ImageView) convertView.findViewById(R.id.all_sure_image);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.reply_state_layout = (RelativeLayout) convertView.findViewById(R.id.reply_state_layout);
                holder.line = convertView.findViewById(R.id.line);
                holder.work_msg_time = (TextView) convertView.findViewById(R.id.work_msg_time);
                holder.sure_all_line = convertView.findViewById(R.id.sure_all_line);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.sure_receive.setText(LanguageUtil.getText(getActivity(), "is_confirmed1"));
            final BiDaInfo item = (BiDaInfo) datas.get(position);
            // Resets the views that a recycled row may have left changed before the branches below
            // set them again.
            holder.all_sure.setCompoundDrawables(null, null, null, null);
            holder.progress.setVisibility(View.GONE);
            holder.sure_all_line.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.iv_reply_tag.setVisibility(View.INVISIBLE);
            SharedPreferences sp = RongContext.getInstance().sharedPreferences;
            String ryudid = sp.getString("ryudid", "");
            // User info is looked up by the key "sendId|ryudid"; if it is not cached, the sender
            // name is shown as empty.
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(item.getSendId() + "|" + ryudid);
            if (item.getDingId().equals(service_ding_id)) {
                holder.iv_reply_tag.setVisibility(View.VISIBLE);
            }

            holder.title.setText(item.getContent());

            String sendName = "";
            if (userInfo != null) {
                sendName = userInfo.getName();
            }
            holder.user_time.setText(sendName + "  " + item.getOperateDate());

            holder.work_msg_time.setText(item.getOperateDate());
            int unConfirm = 0;
            int confirm = 0;
            int replayCount = 0;

            // Counts arrive as strings; a missing count stays 0, and a non-numeric count makes
            // parseInt throw NumberFormatException.
            if (item != null && item.getConfirmCount() != null) {
                confirm = Integer.parseInt(item.getConfirmCount());
            }

            if (item != null && item.getUnConfirmCount() != null) {
                unConfirm = Integer.parseInt(item.getUnConfirmCount());
            }

            if (item != null && item.getDingReplyCount() != null) {
                replayCount = Integer.parseInt(item.getDingReplyCount());
            }

            String current_msg_userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            String current_user_id = "";
            if (current_msg_userId != null) {
                // The stored id has the form "user|suffix", and only the part before the first "|"
                // is compared with the sender id; for example, "u1|abc" gives "u1".
                String[] temp = current_msg_userId.split("\\|");
                if (temp != null && temp.length > 0) {
                    current_user_id = temp[0];
                }
            }

            // Sender rows have three states: "false" shows the confirm button, "true" shows the
            // reply count and confirmation progress, and any other value shows the same summary
            // but decides "all confirmed" by confirm == max.
            if (item.getSendId().equals(current_user_id)) {//判断为当前用户发出
                String confirm2 = item.getConfirm();
                if ("false".equals(confirm2)) {
                    holder.reply_state_layout.setVisibility(View.GONE);
                    holder.sure_receive.setVisibility(View.VISIBLE);
                    holder.all_sure.setVisibility(View.GONE);
                    holder.all_sure_image.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    holder.isnew.setVisibility(View.VISIBLE);
                    holder.sure_all_line.setVisibility(View.GONE);
                } else if ("true".equals(confirm2)) {
                    holder.reply_state_layout.setVisibility(View.VISIBLE);
                    holder.sure_receive.setVisibility(View.GONE);
                    holder.all_sure.setVisibility(View.VISIBLE);
                    holder.all_sure_image.setVisibility(View.GONE);
                    holder.isnew.setVisibility(View.INVISIBLE);
                    holder.line.setVisibility(View.GONE);
                    holder.sure_all_line.setVisibility(View.VISIBLE);

                    if ("0".equals(replayCount) || replayCount == 0) {//没有回复者
                        holder.reply_text_num.setText(LanguageUtil.getText(getActivity(), "page_to_deatil"));
                    } else {//有回复
                        holder.reply_text_num.setText(item.getDingReplyCount() + " " + LanguageUtil.getText(getActivity(), "reply"));
                    }
                    // With no unconfirmed recipients, the row shows the all-confirmed text with
                    // its icon.
                    if (unConfirm == 0 || item.getUnConfirmCount() == null) {//已确认
                        Drawable drawable = getResources().getDrawable(R.drawable.all_sure);
                        holder.all_sure.setText(LanguageUtil.getText(getActivity(), "confirmed_all"));
                        holder.progress.setVisibility(View.GONE);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.all_sure.setCompoundDrawables(drawable, null, null, null);
                    } else {//未确认
                        holder.all_sure.setCompoundDrawables(null, null, null, null);
                        int max = unConfirm + confirm;
                        // unConfirm == max only holds when confirm is 0, so nobody has confirmed
                        // and no progress bar is shown.
                        if (unConfirm == max) {
                            holder.progress.setVisibility(View.GONE);
                            holder.all_sure.setText(unConfirm + " " + LanguageUtil.getText(getActivity(), "unconfirmed"));
                        } else {
                            holder.progress.setVisibility(View.VISIBLE);
                            // Partial confirmation shows a bar out of the total; for example,
                            // confirm 3 and unConfirm 2 give max 5, progress 3, and the text "2
                            // unconfirmed".
                            holder.progress.setMax(max);
                            holder.progress.setProgress(confirm);
                            holder.all_sure.setText(unConfirm + " " + LanguageUtil.getText(getActivity(), "unconfirmed"));
                        }
                    }
                } else {
                    holder.isnew.setVisibility(View.INVISIBLE);
                    holder.reply_state_layout.setVisibility(View.VISIBLE);
                    holder.sure_receive.setVisibility(View.GONE);
                    holder.all_sure.setVisibility(View.VISIBLE);
                    holder.all_sure_image.setVisibility(View.GONE);
                    holder.sure_all_line.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);

                    if ("0".equals(item.getDingReplyCount()) || item.getDingReplyCount() == null) {//没有回复者
                        holder.reply_text_num.setText(LanguageUtil.getText(getActivity(), "page_to_deatil"));
                    } else {//有回复
                        holder.reply_text_num.setText(item.getDingReplyCount() + " " + LanguageUtil.getText(getActivity(), "reply"));
                    }

                    int max = confirm + unConfirm;
                    // When both counts are 0, max is 0 and confirm == max, so the row shows as all
                    // confirmed.
                    if (confirm == max) {//已确认
                        Drawable drawable = getResources().getDrawable(R.drawable.all_sure);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.all_sure.setCompoundDrawables(drawable, null, null, null);
                        holder.all_sure.setText(LanguageUtil.getText(getActivity(), "confirmed_all"));
                        holder.progress.setVisibility(View.GONE);
                    } else {
                        if (confirm == 0) {//未确认
                            holder.progress.setVisibility(View.GONE);
                            holder.all_sure.setText(unConfirm + " " + LanguageUtil.getText(getActivity(), "unconfirmed"));
                            holder.all_sure.setCompoundDrawables(null, null, null, null);
                        } else {//部分确认
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.progress.setMax(max);
                            holder.progress.setProgress(confirm);
                            holder.all_sure.setText(unConfirm + " " + LanguageUtil.getText(getActivity(), "unconfirmed"));
                            holder.all_sure.setCompoundDrawables(null, null, null, null);
                        }
                    }
                }
            } else {//当前用户为接收者
                String confirm2 = item.getConfirm();
                // Receiver rows only change their status area when the confirm flag is not empty:
                // "false" offers the confirm button, and any other value shows the reply summary
                // with an arrow.
                if (StringUtil.isNotEmpty(confirm2)) {
                    if (confirm2.equals("false")) {
                        holder.isnew.setVisibility(View.VISIBLE);
                        holder.reply_state_layout.setVisibility(View.GONE);
                        holder.sure_receive.setVisibility(View.VISIBLE);
                        holder.all_sure.setVisibility(View.GONE);
                        holder.all_sure_image.setVisibility(View.GONE);
                        holder.line.setVisibility(View.VISIBLE);
                        holder.sure_all_line.setVisibility(View.GONE);
                    } else {//true
                        holder.isnew.setVisibility(View.INVISIBLE);
                        holder.reply_state_layout.setVisibility(View.VISIBLE);
                        holder.sure_receive.setVisibility(View.GONE);
                        holder.all_sure.setVisibility(View.GONE);
                        holder.line.setVisibility(View.GONE);
                        holder.sure_all_line.setVisibility(View.VISIBLE);
                        holder.all_sure_image.setVisibility(View.VISIBLE);//显示向右的箭头

                        if (replayCount == 0) {//没有回复者
                            holder.reply_text_num.setText(LanguageUtil.getText(getActivity(), "page_to_deatil"));
                        } else {//有回复
                            holder.reply_text_num.setText(replayCount + " " + LanguageUtil.getText(getActivity(), "reply"));
                        }
                    }
                }
            }

            // Listeners are attached again on every bind because rows are recycled, and each click
            // must act on the item currently in this row.
            holder.reply_state_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the reply tag by looking it up among the clicked layout's own
                    // descendants, then opens the reply detail with the whole item.
                    view.findViewById(R.id.iv_reply_tag).setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(getActivity(), DingDetailActivity.class);
                    intent.putExtra("Replay_item", item);
                    startActivity(intent);
                }
            });

            holder.all_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the confirmation detail screen, passing only the ding id.
                    Intent intent = new Intent(getActivity(), DingSureDetailActivity.class);
                    intent.putExtra("Service_ding_msg_id", item.getDingId());
                    startActivity(intent);
                }
            });

            holder.sure_receive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the confirmation for this ding; the result object is expected to be a
                    // JSONObject.
                    MessageUtils.setDingSureMethod(item.getDingId(), new RongIMClient.ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            // When the item has a message id, a private-conversation message
                            // targeting "sendId|ryudid" is built with its sender set to that
                            // target, so that read status is checked for the original message.
                            // Errors here are logged and do not stop the confirm handling below.
                            if (StringUtil.isNotEmpty(item.getMessageId())) {
                                try {
                                    Message rMessage = Message.obtain(item.getSendId() + "|" + ryudid,
                                            Conversation.ConversationType.PRIVATE, null);
                                    UIMessage uiMessage = UIMessage.obtain(rMessage);
                                    uiMessage.setSenderUserId(uiMessage.getTargetId());
                                    MessageUtils.checkReciveMsgReadStatus(item.getMessageId(), uiMessage, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            JSONObject json = (JSONObject) o;
                            Gson gson = new Gson();
                            BiDaInfo vo = gson.fromJson(json.toString(), BiDaInfo.class);
                            // The server reports success with "1". The row is then marked
                            // confirmed in place and redrawn, and isSureTag makes the reload that
                            // follows skip once.
                            if (vo != null && "1".equals(vo.getSuccess())) {
                                item.setConfirm("true");
                                list_view.invalidateViews();
                                isSureTag = true;
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.load_fail_try_again), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
                }
            });

            return convertView;
        }

        /**
         * Holds the child views looked up once per inflated row, so rebinding a recycled row does
         * not search the layout again.
         */
        class Holder {
            ImageView isnew;
            TextView title;
            TextView work_msg_time;
            TextView user_time, reply_text_num, all_sure, sure_receive;
            LinearLayout reply_layout;
            RelativeLayout reply_state_layout;
            View reply_image;
            ProgressBar progress;
            ImageView all_sure_image, iv_reply_tag;
            View line;
            View sure_all_line;
        }
    }

    /**
     * Handles the local "Ding_Updata_tag" broadcast the same way as the delete event: it reloads
     * unless a confirm has just set isSureTag, which it then clears.
     */
    public class DingUpdateBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isSureTag) {
                allData.clear();
                hasNext = true;
                //刷新
                list_view.onRefreshStart();
                list_view.onRefresh();
            } else {
                isSureTag = false;
            }
        }
    }

    public class ReplyTagBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the id; rows pick it up when they are next drawn, because no redraw is
            // requested here.
            service_ding_id = intent.getStringExtra("service_ding_id");
        }
    }
}
