/*
 * Fills a list of one conversation type out of the client's full session list. The UriFragment
 * base hands the screen's Uri to initFragment, which picks the type and loads. refresh keeps only
 * the sessions of that type, sorts them, and tells the optional behavior listener. Taps on the
 * content area go to that listener, or open the chat when no listener is set.
 */
package com.zalmevel.teams.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.ConversationListAdapter;
import com.zalmevel.teams.imkit.listener.SubConversationBehaviorListener;
import com.zalmevel.teams.imkit.widget.ListStatusView;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The conversations gathered in one folder of the conversation list: customer consultations
 * ("type=custom_consult" in the screen's Uri) or the chats of other teams ("type=other_team").
 */
public class SubConversationListFragment extends UriFragment implements BaseQuickAdapter.OnItemChildClickListener {

    private final List<ConversationItem> items = new ArrayList<>();
    private ConversationListAdapter adapter;
    private ListStatusView emptyView;
    private SubConversationBehaviorListener listener;
    /**
     * Any Uri other than one with type=other_team keeps this default, including a null Uri or a
     * missing type.
     */
    private ConversationType type = ConversationType.CUSTOMER;

    public void setFragmentListener(SubConversationBehaviorListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.et_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new ConversationListAdapter(items);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(emptyView = new ListStatusView(view.getContext()));
        // The host's onViewCreated hook runs after the adapter and the empty view are set up.
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onViewCreated();
        }
    }

    @Override
    protected void initFragment(Uri uri) {
        if (uri != null && "other_team".equals(uri.getQueryParameter("type"))) {
            type = ConversationType.OTHER_TEAM;
        }
        // refresh uses emptyView, so it depends on onViewCreated having already run.
        refresh();
    }

    /**
     * Loads the conversations of this folder again.
     */
    public void refresh() {
        // The loading text is shown again on each reload, not only the first.
        emptyView.showLoadingText();
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getConversationList(new ResultCallback<List<ConversationItem>>() {
            @Override
            public void onSuccess(List<ConversationItem> result) {
                items.clear();
                for (ConversationItem item : result) {
                    // Sessions without a chat target are dropped, along with those of any other
                    // type.
                    if (item.chatTarget != null && item.chatTarget.getConversationType() == type) {
                        items.add(item);
                    }
                }
                Collections.sort(items);
                emptyView.showNoDataText();
                // Only the adapter is redrawn; this list keeps no unread total.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onRefresh();
                }
            }

            @Override
            public void onError(ErrorMsg error) {
                // On failure the old items stay in place and the host's onRefresh is not called.
                emptyView.showNoDataText();
            }
        }));
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on a row's content area are handled; other child views are ignored.
        if (view.getId() != R.id.et_content_layout) {
            return;
        }
        // The listener receives the raw adapter and position and decides what to open itself.
        if (listener != null) {
            listener.onSubConversationItemClick(adapter, view, position);
        } else {
            TalriLia.startConversation(mContext, items.get(position).chatTarget);
        }
    }
}
