/*
 * Shows one system-message group as a list that grows page by page. The base class calls
 * initFragment once the views exist. It reads the group id and title from the screen's Uri and
 * calls reload, which empties the list and asks the client for the first page. Each later page is
 * asked for by load when the adapter reports onUpFetch, keyed by the id of the last message held.
 * The filter methods store time bounds and a type, then reload. A generation counter ties every
 * reply to the reload that asked for it, and replies from an earlier reload are dropped.
 */
package com.zalmevel.teams.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.UISysMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.adapter.SysMsgListAdapter;
import com.zalmevel.teams.imkit.listener.IFragmentHost;
import com.zalmevel.teams.imkit.widget.ListStatusView;
import com.zalmevel.teams.imkit.widget.SysMsgView;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.PageResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one system message group (the "group" parameter of the screen's Uri), newest
 * first, paged as the list is scrolled, optionally filtered by time and type.
 */
public class SystemMsgFragment extends UriFragment implements SysMsgListAdapter.SysMsgListAdapterListener {

    /**
     * 系统消息点击的监听
     */
    public interface SystemMsgListener extends SysMsgView.SysMsgViewListener {
    }

    /**
     * Handed to the adapter in onViewCreated and never replaced (final), so every change is made
     * in place and followed by a notify call.
     */
    private final List<UISysMessage> messages = new ArrayList<>();
    private SysMsgListAdapter adapter;
    private ListStatusView emptyView;
    private SystemMsgListener systemMsgListener;
    private long groupId;
    /**
     * Passed as is to getSysMessageList. It stays 0 until filterSysMsgByType sets it, and
     * filterSysMsg always sets it back to 0.
     */
    private int type;
    /**
     * Like endTime, it is 0 until a filter method sets it.
     */
    private long startTime;
    private long endTime;
    /**
     * True while a page request is outstanding; load returns early meanwhile, so fast scrolling
     * cannot ask for the same page twice.
     */
    private boolean loading;
    /**
     * Holds the "more" flag of the last answer and is set false by an error. After that, onUpFetch
     * asks for nothing until a reload sets it true again.
     */
    private boolean hasMore = true;
    /**
     * Bumped by every reload; a callback only acts if this still equals the value it captured when
     * its request was sent.
     */
    private int generation;

    public void registerSystemMsgListener(SystemMsgListener listener) {
        this.systemMsgListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.et_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new SysMsgListAdapter(messages, this);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(emptyView = new ListStatusView(view.getContext()));
        // Called last because the base class calls initFragment from here, and reload then uses
        // the adapter and emptyView created above.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initFragment(Uri uri) {
        String group = uri == null ? null : uri.getQueryParameter("group");
        // A missing or empty "group" parameter, or a null Uri, gives group id 0.
        groupId = TextUtils.isEmpty(group) ? 0 : Long.parseLong(group);
        if (getActivity() instanceof IFragmentHost && uri != null && uri.getQueryParameter("title") != null) {
            ((IFragmentHost) getActivity()).setTitle(uri.getQueryParameter("title"));
        }
        reload();
    }

    private void reload() {
        generation++;
        // Cleared so the first load of the new generation isn't blocked by a request from the old
        // one that is still pending; that request's reply is then ignored by the generation check.
        loading = false;
        messages.clear();
        hasMore = true;
        adapter.notifyDataSetChanged();
        load();
    }

    private void load() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        final int requestGeneration = generation;
        emptyView.showLoadingText();
        // An empty id asks for the first page; otherwise the last message held marks where the
        // next page starts.
        String lastMsgId = messages.isEmpty() ? "" : messages.get(messages.size() - 1).id;
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getSysMessageList(groupId, type, startTime, endTime,
                lastMsgId, new PageResultCallback<UISysMessage>() {
                    @Override
                    public void onSuccess(List<UISysMessage> results, boolean more) {
                        // A reply to a request made before the latest reload or filter: it must
                        // not append to the new list or touch its flags.
                        if (requestGeneration != generation) {
                            return;
                        }
                        loading = false;
                        hasMore = more;
                        // Pages are appended. With 20 messages held and a page of 20 more, the
                        // list holds 40, and the next request uses the 40th message's id.
                        messages.addAll(results);
                        emptyView.showNoDataText();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        if (requestGeneration != generation) {
                            return;
                        }
                        loading = false;
                        // An error stops paging for this generation; only a reload or filter tries
                        // again.
                        hasMore = false;
                        emptyView.showNoDataText();
                        // mViewCreated guards showMessage, so no message is shown when it is
                        // false.
                        if (errorMsg != null && mViewCreated) {
                            showMessage(errorMsg.getErrorMsg());
                        }
                    }
                }));
    }

    /**
     * Marks the whole group read.
     */
    public void markRead() {
        // The read flags below are set at once, without waiting for any result of this call; only
        // messages already loaded are changed.
        TalriLiaClient.getInstance().setConversationReadStatus(ChatTarget.getSystemTarget(groupId), true);
        for (UISysMessage message : messages) {
            message.read = true;
        }
        adapter.notifyDataSetChanged();
    }

    public void filterSysMsg(long startTime, long endTime) {
        filterSysMsgByType(startTime, endTime, 0);
    }

    public void filterSysMsgByType(long startTime, long endTime, int type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        // Filtering discards the loaded pages and starts again from the first page with the new
        // bounds.
        reload();
    }

    @Override
    public void onUpFetch() {
        // load ignores the call while a request is pending or after the last page.
        load();
    }

    @Override
    public void onSysMsgClick(View view, UISysMessage sysMessage) {
        // Without a registered listener, item clicks do nothing; the other three handlers below
        // follow the same rule.
        if (systemMsgListener != null) {
            systemMsgListener.onSysMsgClick(view, sysMessage);
        }
    }

    @Override
    public void onAgreeClick(View view, UISysMessage sysMessage) {
        if (systemMsgListener != null) {
            systemMsgListener.onAgreeClick(view, sysMessage);
        }
    }

    @Override
    public void onRefuseClick(View view, UISysMessage sysMessage) {
        if (systemMsgListener != null) {
            systemMsgListener.onRefuseClick(view, sysMessage);
        }
    }

    @Override
    public void onAvatarClick(View view, UISysMessage sysMessage) {
        if (systemMsgListener != null) {
            systemMsgListener.onAvatarClick(view, sysMessage);
        }
    }
}
