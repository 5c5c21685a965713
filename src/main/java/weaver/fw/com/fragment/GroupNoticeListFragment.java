/*
 * Shows a paged list of group join invitations, either those received or those sent, chosen by the
 * position argument passed to newInstance. onCreateView builds the list once and starts loadData.
 * loadData asks XmppClient for the page in pageNumber, parses the JSON reply into InviterBean
 * items and, on the UI thread, replaces or extends allData before notifying the adapter. The list
 * view's load-more callback reaches loadMore for the next page, and
 * resetLoadingViewAndRefreshDatas starts over from page one. isLoading, pageNumber and allData are
 * the state these paths share, and allData is also the adapter's backing list. GroupNoticeAdapter
 * renders each invitation and sends accept or reject choices back through XmppClient.
 */
package weaver.fw.com.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;
import com.zalmevel.platform.adapter.SwipeBaseAdapter;
import com.zalmevel.platform.bean.GroupNoticeItem;
import com.zalmevel.platform.bean.InviterBean;
import com.zalmevel.platform.fragment.BaseFragment;
import com.zalmevel.platform.widget.PullRefreshAndBottomLoadListView;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.iq.GetAllGroupNoticesIQ;
import com.zalmevel.teams.common.GsonUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.RongDateUtils;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Acts as its own load-more listener, so the list view calls loadMore when the user reaches the
 * bottom, and as its own load-more exception listener.
 */
public class GroupNoticeListFragment extends BaseFragment implements PullRefreshAndBottomLoadListView.OnLoadMoreListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {

    /**
     * Set in onCreateView, so any method that touches it, such as resetLoadingViewAndRefreshDatas,
     * must run after the view has been created.
     */
    private PullRefreshAndBottomLoadListView list_view;
    private GroupNoticeAdapter adapter;

    /**
     * Returns null until onCreateView has run, because the adapter is created there.
     */
    public GroupNoticeAdapter getAdapter() {
        return adapter;
    }

    //true 还有下一页
    private boolean hasNext = true;
    /**
     * Guards loadData against overlapping requests; every exit of a request path that reaches the
     * UI clears it again.
     */
    private boolean isLoading;//正在加载
    private RelativeLayout rl_no_data;

    /**
     * Bundle key under which newInstance stores the list selector and onCreate and the reset
     * method read it back.
     */
    private static String V_POSITION = "v_position";
    /**
     * The role sent to the server is chosen by zero versus non-zero, but the adapter picks its
     * inviter-side layout only when this equals 1, so any other non-zero value fetches sent
     * invitations with received-style rows.
     */
    private int position;//0 getReceive，其他 getInviter

    /**
     * Stores the position in the fragment arguments rather than in a field, so it survives the
     * fragment being recreated by the system.
     */
    public static GroupNoticeListFragment newInstance(int position) {
        GroupNoticeListFragment fragment = new GroupNoticeListFragment();
        Bundle args = new Bundle();
        args.putInt(V_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the position stays at its default 0, which selects the received list.
        if (getArguments() != null) {
            position = getArguments().getInt(V_POSITION);
        }
    }

    /**
     * One-based page index sent to the server; it advances only after a non-empty page arrives, so
     * a failed or empty request asks for the same page again next time.
     */
    private int pageNumber = 1;

    /**
     * The same list instance is handed to the adapter, so clearing or filling it here changes what
     * the adapter shows after notifyDataSetChanged.
     */
    private List<InviterBean> allData = new ArrayList<>();

    /**
     * Clears the loading flag first, because loadData returns at once while it is set and the
     * refresh would otherwise be dropped if a request were still in flight.
     */
    public void resetLoadingViewAndRefreshDatas() {
        isLoading = false;
        hasNext = true;
        // Position is read again from the arguments, so a refresh keeps asking for the list that
        // newInstance selected.
        if (getArguments() != null) {
            position = getArguments().getInt(V_POSITION);
        }
        // Paging restarts at one and the old rows are cleared and redrawn empty before the first
        // page comes back.
        pageNumber = 1;
        allData.clear();
        adapter.notifyDataSetChanged();
        // A top refresh makes the success handler replace the list contents instead of appending.
        loadData(true);
        list_view.onRefreshStart();
        list_view.onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, wired and loaded only once; later calls return the cached view, so
        // the rows already loaded stay and no second request starts.
        if (view == null) {
            view = inflater.inflate(R.layout.group_notice_list_layout, container, false);
            view.setBackgroundColor(getResources().getColor(R.color.grey8));
            list_view = view.findViewById(R.id.list_view);
            rl_no_data = view.findViewById(R.id.rl_no_data);
            // Load-more stays off until the first reply shows a full page.
            list_view.setHasNext(false);
            list_view.setonRefreshListener(null);//不需要下拉刷新
            list_view.setOnLoadMoreListener(this);
            list_view.setLoadMoreDataListenerException(this);
            // Backed by allData, so the fragment's loads feed the adapter directly.
            adapter = new GroupNoticeAdapter(allData);
            list_view.setAdapter(adapter);
            // Starts page one and shows the list's refreshing state until onRefreshComplete is
            // called from a callback.
            loadData(true);
            list_view.onRefreshStart();
            list_view.onRefresh();
        }
        return view;
    }

    @Override
    public void loadMore() {
        // Appends the next page; if a request is already running, the call is ignored by the
        // isLoading check.
        loadData(false);
    }

    /**
     * Sends one page request and handles both outcomes on the UI thread; isTopRefresh decides
     * between replacing and appending rows.
     */
    private void loadData(final boolean isTopRefresh) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String role = "";
        // Position 0 asks for received invitations, and any other value asks for the ones this
        // user sent.
        if (position == 0) {
            role = "getReceive";//收到的提醒
        } else {
            role = "getInviter";
        }
        // pageNumber is read when the request is made, and it is incremented only in the success
        // handler.
        XmppClient.getInstance().getGroupNoticeDatas(role, pageNumber, 0, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String tag, Object result) {
                // Only a JSONObject reply is handled; its text is mapped onto GroupNoticeItem,
                // whose inviterData holds the rows of this page.
                if (result != null && result instanceof JSONObject) {
                    GroupNoticeItem bean = GsonUtil.getObject(result.toString(), GroupNoticeItem.class);
                    final List<InviterBean> inviterData = bean.inviterData;
                    // If the fragment is no longer attached there is no activity to post to, so
                    // only the loading flag is cleared and the page is dropped.
                    if (getActivity() == null) {
                        isLoading = false;
                        return;
                    }
                    // List and view changes are posted to the main thread, because the callback
                    // thread is not known here.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty page ends paging and, when nothing was loaded
                            // before, swaps the list for the no-data view; pageNumber is not
                            // advanced.
                            if (inviterData == null || (inviterData != null && inviterData.isEmpty())) {
                                list_view.setHasNext(false);
                                isLoading = false;
                                list_view.onRefreshComplete();
                                if (allData.isEmpty()) {
                                    list_view.setVisibility(View.GONE);
                                    rl_no_data.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                            // A short page means there is no more data. For example, with a page
                            // size of 20, a reply of 20 rows turns load-more on and a reply of 12
                            // turns it off.
                            if (inviterData.size() < GetAllGroupNoticesIQ.pageSize) {
                                list_view.setHasNext(false);
                            } else {
                                list_view.setHasNext(true);
                            }
                            if (!allData.contains(inviterData)) {
                                // A top refresh replaces whatever rows exist with this page, and a
                                // load-more appends it after the rows already shown.
                                if (isTopRefresh) {
                                    allData.clear();
                                    allData.addAll(inviterData);
                                } else {
                                    allData.addAll(inviterData);
                                }
                            }
                            // A non-empty page always brings the list back in case the no-data
                            // view was showing.
                            list_view.setVisibility(View.VISIBLE);
                            rl_no_data.setVisibility(View.GONE);
                            list_view.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                            isLoading = false;
                            // Advancing here, after the rows are added, makes the next loadMore
                            // ask for the page after this one.
                            pageNumber++;
                        }
                    });
                }
            }

            @Override
            public void onFailed(String tag, Object result) {
                // As in the success path, a detached fragment only resets the loading flag.
                if (getActivity() == null) {
                    isLoading = false;
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, rows that were already loaded stay visible, and the no-data
                        // view appears only when nothing has been loaded.
                        if (allData.isEmpty()) {
                            list_view.setVisibility(View.GONE);
                            rl_no_data.setVisibility(View.VISIBLE);
                        }
                        list_view.onRefreshComplete();
                        isLoading = false;
                    }
                });
            }
        });
    }

    @Override
    public void moreDataException(Exception exception) {

    }


    /**
     * Renders each InviterBean as a title, a formatted time and an operation area, and wires
     * accept and reject buttons to status updates.
     */
    public class GroupNoticeAdapter extends SwipeBaseAdapter {

        /**
         * Assigns the superclass's datas field, so the adapter reads the fragment's allData list
         * directly.
         */
        public GroupNoticeAdapter(List<InviterBean> datas) {
            this.datas = datas;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated and its child views are cached in a Holder stored as the view
            // tag; recycled rows get their Holder back from the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.group_notice_item, null);
                holder.tv_true = convertView.findViewById(R.id.tv_true);
                holder.tv_no = convertView.findViewById(R.id.tv_no);
                holder.tv_op_tip = convertView.findViewById(R.id.tv_op_tip);
                holder.notice_title = convertView.findViewById(R.id.notice_title);
                holder.notice_time = convertView.findViewById(R.id.notice_time);
                holder.ll_operation = convertView.findViewById(R.id.ll_operation);
                holder.line1 = convertView.findViewById(R.id.line1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Rows are read by index from the shared list, so the list must not change between
            // notifyDataSetChanged and drawing.
            final InviterBean inviterBean = (InviterBean) datas.get(position);
            //时间
            String s = RongDateUtils.getConversationFormatDate(new Date(inviterBean.createDate));
            // new Date treats createDate as milliseconds since the epoch before it is formatted
            // for display.
            holder.notice_time.setText(s);
            //处理内容
            SharedPreferences currentPreferences = RongContext.getInstance().sharedPreferences;
            // Both preference values fall back to an empty string when they are missing.
            String ryudid = currentPreferences
                    .getString("ryudid", "");
            String current_msg_userId = RongContext.getInstance().sharedPreferences
                    .getString("current_msg_userId", "");
            // Every lower-case occurrence of ryudid in the inviter id is replaced with ryudid as
            // stored before the user-info lookup; for example, with ryudid "AbC", the inviter
            // "u1@abc" is looked up as "u1@AbC".
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(inviterBean.inviter.replace(ryudid.toLowerCase(), ryudid));
            // The invitee's info is looked up only when the bean has a userId; otherwise it stays
            // null.
            UserInfo userInfo2 = null;
            if (!TextUtils.isEmpty(inviterBean.userId)) {
                userInfo2 = RongUserInfoManager.getInstance().getUserInfo(inviterBean.userId.replace(ryudid.toLowerCase(), ryudid));
            }
            String title = "";
            String status = inviterBean.status;
            // The title joins the inviter name, the invite word, the invitee name, the join word
            // and the group name; for example, inviter A, invitee B and group G give "A邀请B加入G".
            if (!TextUtils.isEmpty(inviterBean.userId)) {
                // The user id is compared without regard to case, so the row counts as the current
                // user's own invitation whatever case either id uses.
                if (inviterBean.userId.equalsIgnoreCase(current_msg_userId)) {//与我有关
                    // When the invitation concerns the current user, names that are not in the
                    // cache are left out of the text.
                    if (userInfo != null && userInfo2 != null) {
                        title = userInfo.getName() + "邀请" + userInfo2.getName() + "加入" + inviterBean.groupName;
                    } else if (userInfo != null) {
                        title = userInfo.getName() + "邀请加入" + inviterBean.groupName;
                    } else if (userInfo == null) {
                        title = "邀请加入" + inviterBean.groupName;
                    } else if (userInfo2 != null) {
                        title = "邀请" + userInfo2.getName() + "加入" + inviterBean.groupName;
                    } else {
                        title = "邀请加入" + inviterBean.groupName;
                    }
                } else {
                    // For anyone else's invitation, a name that is not in the cache becomes an
                    // empty string and the rest of the title is kept.
                    title = ((userInfo != null ? userInfo.getName() : "") + "邀请" + (userInfo2 != null ? userInfo2.getName() : "") + "加入" + inviterBean.groupName);
                }
            } else {
                title = ((userInfo != null ? userInfo.getName() : "") + "邀请" + (userInfo2 != null ? userInfo2.getName() : "") + "加入" + inviterBean.groupName);
            }
            //若已过期， 则需要添加删除线
            if ("-1".equals(status)) {
                SpannableString spannableString = new SpannableString(title);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                spannableString.setSpan(strikethroughSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.notice_title.setText(spannableString);
            } else {
                holder.notice_title.setText(title);
            }

            // In the inviter-side layout the operation area starts hidden, and the accept and
            // reject buttons appear only when the current user is the one named in needProcess.
            if (GroupNoticeListFragment.this.position == 1) {//getInviter，待处理时还需判断 needProcess

                holder.ll_operation.setVisibility(View.GONE);
                holder.line1.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(status)) {
                    // Statuses "0", "4" and "5" are pending: they show the buttons if this user
                    // must act, and otherwise nothing.
                    if ("0".equals(status) || "4".equals(status) || "5".equals(status)) {
                        // needProcess is compared with the current user id without regard to case.
                        if (current_msg_userId.equalsIgnoreCase(inviterBean.needProcess)) {
                            holder.ll_operation.setVisibility(View.VISIBLE);
                            holder.tv_op_tip.setVisibility(View.GONE);
                            holder.tv_no.setVisibility(View.VISIBLE);
                            holder.tv_true.setVisibility(View.VISIBLE);
                            holder.line1.setVisibility(View.VISIBLE);
                        } else {
                            holder.ll_operation.setVisibility(View.GONE);
                            holder.line1.setVisibility(View.GONE);
                            holder.tv_op_tip.setVisibility(View.GONE);
                            holder.tv_no.setVisibility(View.GONE);
                            holder.tv_true.setVisibility(View.GONE);
                        }
                    } else if ("1".equals(status) || "6".equals(status)) {
                        holder.ll_operation.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setVisibility(View.VISIBLE);
                        holder.tv_no.setVisibility(View.GONE);
                        holder.tv_true.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.VISIBLE);
                        if ("1".equals(status)) {
                            holder.tv_op_tip.setText(getString(R.string.has_agree));
                        } else {
                            holder.tv_op_tip.setText(getString(R.string.other_admin_has_agree));
                        }
                    } else if ("2".equals(status) || "7".equals(status)) {
                        holder.ll_operation.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setVisibility(View.VISIBLE);
                        holder.tv_no.setVisibility(View.GONE);
                        holder.tv_true.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.VISIBLE);
                        if ("2".equals(status)) {
                            holder.tv_op_tip.setText(LanguageUtil.getText(getActivity(), "has_reject"));
                        } else {
                            holder.tv_op_tip.setText(LanguageUtil.getText(getActivity(), "other_admin_has_reject"));
                        }
                    } else if ("-1".equals(status)) {
                        holder.ll_operation.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setVisibility(View.VISIBLE);
                        holder.tv_no.setVisibility(View.GONE);
                        holder.tv_true.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setText(getString(R.string.has_expired));
                    } else {
                        holder.ll_operation.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.GONE);
                        holder.tv_op_tip.setVisibility(View.GONE);
                        holder.tv_no.setVisibility(View.GONE);
                        holder.tv_true.setVisibility(View.GONE);
                    }
                } else {
                    holder.ll_operation.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.GONE);
                    holder.tv_op_tip.setVisibility(View.GONE);
                    holder.tv_no.setVisibility(View.GONE);
                    holder.tv_true.setVisibility(View.GONE);
                }

            } else {//getReceive
                // In the received layout, pending statuses always show both buttons, with no
                // needProcess check; the other statuses are handled as in the inviter layout.
                holder.ll_operation.setVisibility(View.VISIBLE);
                holder.line1.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(status)) {
                    if ("0".equals(status) || "4".equals(status) || "5".equals(status)) {
                        holder.ll_operation.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setVisibility(View.GONE);
                        holder.tv_no.setVisibility(View.VISIBLE);
                        holder.tv_true.setVisibility(View.VISIBLE);
                        holder.line1.setVisibility(View.VISIBLE);
                    } else if ("1".equals(status) || "6".equals(status)) {
                        holder.ll_operation.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setVisibility(View.VISIBLE);
                        holder.tv_no.setVisibility(View.GONE);
                        holder.tv_true.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.VISIBLE);
                        if ("1".equals(status)) {
                            holder.tv_op_tip.setText(getString(R.string.has_agree));
                        } else {
                            holder.tv_op_tip.setText(getString(R.string.other_admin_has_agree));
                        }
                    } else if ("2".equals(status) || "7".equals(status)) {
                        holder.ll_operation.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setVisibility(View.VISIBLE);
                        holder.tv_no.setVisibility(View.GONE);
                        holder.tv_true.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.VISIBLE);
                        if ("2".equals(status)) {
                            holder.tv_op_tip.setText(LanguageUtil.getText(getActivity(), "has_reject"));
                        } else {
                            holder.tv_op_tip.setText(LanguageUtil.getText(getActivity(), "other_admin_has_reject"));
                        }
                    } else if ("-1".equals(status)) {
                        holder.ll_operation.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setVisibility(View.VISIBLE);
                        holder.tv_no.setVisibility(View.GONE);
                        holder.tv_true.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.VISIBLE);
                        holder.tv_op_tip.setText(getString(R.string.has_expired));
                    } else {
                        holder.ll_operation.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.GONE);
                        holder.tv_op_tip.setVisibility(View.GONE);
                        holder.tv_no.setVisibility(View.GONE);
                        holder.tv_true.setVisibility(View.GONE);
                    }
                } else {
                    holder.ll_operation.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.GONE);
                    holder.tv_op_tip.setVisibility(View.GONE);
                    holder.tv_no.setVisibility(View.GONE);
                    holder.tv_true.setVisibility(View.GONE);
                }

            }

            // The holder and bean are captured as finals so the callbacks update the row they were
            // created for; the listeners are set again on every bind.
            final Holder finalHolder = holder;
            // Reject sends status "2" with the group id, inviter and invitee of this bean.
            holder.tv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拒绝
                    XmppClient.getInstance().setGroupNoticeStatus("2", inviterBean.groupId, inviterBean.inviter, inviterBean.userId, new OnMessageSendStatueCallBack() {
                        @Override
                        public void onScuccess(String tag, Object result) {
                            if (result != null && result instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) result;
                                int code = jsonObject.optInt("code");
                                // Code 200 switches the row to the rejected tip and writes status
                                // "2" into the bean, so a later rebind shows the same state.
                                if (code == 200) {
                                    finalHolder.ll_operation.setVisibility(View.VISIBLE);
                                    finalHolder.tv_op_tip.setVisibility(View.VISIBLE);
                                    finalHolder.tv_no.setVisibility(View.GONE);
                                    finalHolder.tv_true.setVisibility(View.GONE);
                                    finalHolder.line1.setVisibility(View.VISIBLE);
                                    finalHolder.tv_op_tip.setText(LanguageUtil.getText(getActivity(), "has_reject"));
                                    inviterBean.status = "2";
                                } else if (code == 500) {
                                    //服务器异常
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), "服务端异常");
                                        }
                                    });
                                } else if (code == 403) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), "参数确认");
                                        }
                                    });
                                } else if (code == 404) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), "邀请已失效");
                                        }
                                    });
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), "操作失败");
                                        }
                                    });
                                }
                            }
                        }

                        // A failed request shows a generic failure toast and leaves the row as it
                        // was.
                        @Override
                        public void onFailed(String tag, Object result) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getActivity(), "操作失败");
                                }
                            });
                        }
                    });
                }
            });

            // Accept sends status "1" with the same three ids as reject.
            holder.tv_true.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //同意
                    XmppClient.getInstance().setGroupNoticeStatus("1", inviterBean.groupId, inviterBean.inviter, inviterBean.userId, new OnMessageSendStatueCallBack() {
                        @Override
                        public void onScuccess(String tag, Object result) {
                            if (result != null && result instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) result;
                                int code = jsonObject.optInt("code");
                                // Code 200 switches the row to the agreed tip and writes status
                                // "1" into the bean, so it stays agreed after scrolling.
                                if (code == 200) {
                                    finalHolder.ll_operation.setVisibility(View.VISIBLE);
                                    finalHolder.tv_op_tip.setVisibility(View.VISIBLE);
                                    finalHolder.tv_no.setVisibility(View.GONE);
                                    finalHolder.tv_true.setVisibility(View.GONE);
                                    finalHolder.line1.setVisibility(View.VISIBLE);
                                    finalHolder.tv_op_tip.setText(getString(R.string.has_agree));
                                    inviterBean.status = "1";
                                } else if (code == 500) {
                                    //服务器异常
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), "服务端异常");
                                        }
                                    });
                                } else if (code == 403) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), "参数确认");
                                        }
                                    });
                                } else if (code == 404) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), "邀请已失效");
                                        }
                                    });
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), "操作失败");
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailed(String tag, Object result) {
                            // A failed accept request also shows a toast and keeps the buttons
                            // visible.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getActivity(), "操作失败");
                                }
                            });
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Caches the child views of one row so a recycled row can be rebound without looking them
         * up again.
         */
        class Holder {
            TextView notice_title;
            TextView notice_time;
            TextView tv_op_tip;
            TextView tv_no;
            TextView tv_true;
            LinearLayout ll_operation;

            View line1;
        }
    }
}
