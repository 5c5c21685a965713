/*
 * Keeps one list that the adapter shows and that every path rewrites: full loads through refresh,
 * and edits from the swipe menu and the unread badge. Refresh is triggered when the view is built,
 * by each session event from the client listener, and by pull-down. Loads are ignored until
 * BaseFragment's mViewCreated flag is set. Every change ends in notifyDataSetChanged, which
 * redraws the rows and reports the unread total only when it differs from the last one reported.
 * The message listener is registered in onViewCreated and removed in onDestroyView.
 */
package com.zalmevel.teams.imkit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.ConversationListAdapter;
import com.zalmevel.teams.imkit.listener.ConversationListBehaviorListener;
import com.zalmevel.teams.imkit.listener.OnUnreadBubbleDragListener;
import com.zalmevel.teams.imkit.listener.OnUnreadSumChangeListener;
import com.zalmevel.teams.imkit.widget.ListStatusView;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.OnMessageReceivedListener;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The conversation list of the logged-in team: the sessions of TalriLiaClient, top and unread ones
 * first, loaded again when a message arrives, a session changes or (when enabled) the list is
 * pulled down. A tap opens the conversation; the row's swipe menu tops or removes it, marks it
 * read or unread or quiet; dragging off its unread badge marks it read. The unread total (of the
 * sessions that are not on do-not-disturb) goes to the OnUnreadSumChangeListener after every load.
 */
public class ConversationListFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener,
        OnRefreshListener, OnUnreadBubbleDragListener {

    /**
     * Argument key written by newInstance and read in onViewCreated; if the arguments are missing,
     * pull-down stays off.
     */
    private static final String ARG_ENABLE_REFRESH = "enable_refresh";

    /**
     * The pull-to-refresh layout around the list; its header is set by the host in onViewCreated.
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * The list the adapter was built on. It is cleared and refilled in place rather than replaced,
     * so the adapter keeps seeing the same list object.
     */
    private final List<ConversationItem> items = new ArrayList<>();
    private ConversationListAdapter adapter;
    private RecyclerView recyclerView;
    private ListStatusView emptyView;
    private ConversationListBehaviorListener listener;
    private OnUnreadSumChangeListener unreadSumChangeListener;
    /**
     * The last total that was reported. It starts at -1, which no sum can equal, so the first
     * notifyDataSetChanged always reports, even a total of 0.
     */
    private int unreadSum = -1;

    /**
     * Every event reloads the whole list from the client instead of patching one item.
     */
    private final OnMessageReceivedListener messageListener = new OnMessageReceivedListener() {
        @Override
        public void onMessageReceived(UIMessage message, ChatTarget target) {
            refresh();
        }

        @Override
        public void onSessionUnreadCountChange(int type, int newUnreadCount, int oldUnreadCount) {
            refresh();
        }

        @Override
        public void onSessionTopStatusChanged(ChatTarget target, boolean isTop) {
            refresh();
        }

        @Override
        public void onDisturbConfigChanged(ChatTarget target, boolean isNotDisturb) {
            refresh();
        }
    };

    /**
     * @param enableRefresh whether the list can be pulled down to load it again
     */
    public static ConversationListFragment newInstance(boolean enableRefresh) {
        ConversationListFragment fragment = new ConversationListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLE_REFRESH, enableRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFragmentListener(ConversationListBehaviorListener listener) {
        this.listener = listener;
    }

    public void setOnUnreadSumChangeListener(OnUnreadSumChangeListener listener) {
        this.unreadSumChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_fragment_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.et_refresh_layout);
        refreshLayout.setEnableRefresh(getArguments() != null && getArguments().getBoolean(ARG_ENABLE_REFRESH, false));
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.et_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new ConversationListAdapter(items);
        adapter.setOnItemChildClickListener(this);
        adapter.setDragListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(emptyView = new ListStatusView(view.getContext()));
        // The base class runs only after the adapter and the empty view exist, because the refresh
        // below needs both.
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events only reach a fragment that
        // has a view.
        TalriLiaClient.registerOnReceiveMessageListener(messageListener);
        if (listener != null) {
            listener.onViewCreated();
        }
        // Stays until a load ends and replaces it with the no-data text, which the adapter shows
        // only when the list is empty.
        emptyView.showLoadingText();
        refresh();
    }

    @Override
    public void onDestroyView() {
        TalriLiaClient.unregisterOnReceiveMessageListener(messageListener);
        super.onDestroyView();
    }

    /**
     * Loads the conversations again.
     */
    public void refresh() {
        // Events or host calls that come before the view exists are dropped; onViewCreated loads
        // the list anyway.
        if (!mViewCreated) {
            return;
        }
        // The request's handle is kept in compositeCallbackWrapper, held by the base class.
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getConversationList(new ResultCallback<List<ConversationItem>>() {
            @Override
            public void onSuccess(List<ConversationItem> result) {
                items.clear();
                items.addAll(result);
                // Ordered by ConversationItem's own comparison, so the adapter's positions follow
                // the sorted order.
                Collections.sort(items);
                emptyView.showNoDataText();
                notifyDataSetChanged();
                loadFinished();
            }

            @Override
            public void onError(ErrorMsg error) {
                // On failure the previously loaded items stay as they were.
                emptyView.showNoDataText();
                loadFinished();
            }
        }));
    }

    private void loadFinished() {
        // The refreshing state ends only if a pull-down is running, and only then is the host
        // told. Loads triggered by message events alone do not call listener.onRefresh.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Shows the list's items again (after one changed) and reports the unread total.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Only non-muted sessions with unread messages count. For example, counts 3 (not muted), 2
        // (muted) and 0 give a sum of 3.
        int sum = 0;
        for (ConversationItem item : items) {
            if (!item.disturb && item.unreadCount > 0) {
                sum += item.unreadCount;
            }
        }
        // Reports only when the total changes, so repeated loads with the same counts stay silent.
        if (sum != unreadSum) {
            unreadSum = sum;
            if (unreadSumChangeListener != null) {
                unreadSumChangeListener.onUnreadSumChange(sum);
            }
        }
    }

    /**
     * Scrolls to the next conversation below the first shown one that has unread messages,
     * starting again from the top after the last.
     */
    public void scrollToNextUnreadItem() {
        if (recyclerView == null || items.isEmpty()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // If no row is visible, the layout manager's -1 is clamped to 0. With 5 items and the
        // first visible at 3, the loop checks 4, 0, 1, 2 and finally 3, wrapping with the modulo.
        int first = Math.max(0, layoutManager.findFirstVisibleItemPosition());
        for (int i = 1; i <= items.size(); i++) {
            int position = (first + i) % items.size();
            if (items.get(position).unreadCount > 0) {
                // Turns the list index into an adapter position by skipping the adapter's header
                // rows.
                layoutManager.scrollToPositionWithOffset(position + adapter.getHeaderLayoutCount(), 0);
                return;
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Ignores positions outside the list, such as a click that arrives after the list has
        // shrunk.
        if (position < 0 || position >= items.size()) {
            return;
        }
        ConversationItem item = items.get(position);
        int id = view.getId();
        // A row's own extra click listener comes before opening the chat.
        if (id == R.id.et_content_layout) {
            if (item.extraItemInfo != null && item.extraItemInfo.clickListener != null) {
                item.extraItemInfo.clickListener.onClick(view);
            } else if (item.chatTarget != null) {
                TalriLia.startConversation(mContext, item.chatTarget);
            }
        } else if (id == R.id.et_menu_unread && item.chatTarget != null) {
            // Toggles the read state. With 4 unread the session is marked read and its count
            // becomes 0; with 0 unread it is marked unread and its count becomes 1.
            boolean read = item.unreadCount > 0;
            // The result of this call is not awaited; the local count changes right away.
            TalriLiaClient.getInstance().setConversationReadStatus(item.chatTarget, read);
            item.unreadCount = read ? 0 : 1;
            notifyDataSetChanged();
        } else if (id == R.id.et_menu_top && item.chatTarget != null) {
            final ConversationItem topped = item;
            // Asks for the opposite of the current top state. The item changes only when the
            // request succeeds.
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().setConversationTop(item.chatTarget, !item.top, new Callback() {
                @Override
                public void onSuccess() {
                    // Flips the captured item, not the one at the position, because the list may
                    // have been reloaded and re-sorted meanwhile. The list is then sorted again so
                    // the item moves to its new place.
                    topped.top = !topped.top;
                    Collections.sort(items);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(ErrorMsg error) {
                    showMessage(error == null ? "error" : error.getErrorMsg());
                }
            }));
        } else if (id == R.id.et_menu_delete && item.chatTarget != null) {
            // The item is removed by reference because its index can shift while the request is
            // pending.
            final ConversationItem removed = item;
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().removeConversation(item.chatTarget, new Callback() {
                @Override
                public void onSuccess() {
                    items.remove(removed);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(ErrorMsg error) {
                    showMessage(error == null ? "error" : error.getErrorMsg());
                }
            }));
        } else if (id == R.id.et_menu_disturb && item.chatTarget != null) {
            // The requested state is fixed before the call, so the callback sets exactly what was
            // sent, even if a reload has changed the item since.
            final boolean disturb = !item.disturb;
            final ConversationItem quieted = item;
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().setConversationDisturbCfg(item.chatTarget, disturb, new Callback() {
                @Override
                public void onSuccess() {
                    quieted.disturb = disturb;
                    notifyDataSetChanged();
                }

                @Override
                public void onError(ErrorMsg error) {
                    showMessage(error == null ? "error" : error.getErrorMsg());
                }
            }));
        }
    }

    /**
     * Starting or cancelling a badge drag changes nothing; only a completed drag marks the session
     * read.
     */
    @Override
    public void onStartDrag(ConversationItem item, int position) {
    }

    @Override
    public void onCancelDrag(ConversationItem item, int position) {
    }

    @Override
    public void onComplete(View v, ConversationItem item, int position) {
        // The unread badge was dragged off: the conversation is read.
        if (item.chatTarget != null) {
            TalriLiaClient.getInstance().setConversationReadStatus(item.chatTarget, true);
        }
        // The count is cleared even when the item has no chat target and nothing is sent to the
        // client.
        item.unreadCount = 0;
        notifyDataSetChanged();
    }
}
