/*
 * Shows the group list in a RecyclerView and opens a group's conversation when its row is tapped.
 * refreshList fetches the groups through TalriLiaClient and keeps the full result in originList.
 * groupList is the list the adapter displays, and a submitted search rebuilds it with the groups
 * whose names match. Every list change is followed by an adapter refresh posted through mHandler,
 * and the fetch is registered so that it is cancelled when the view is destroyed.
 */
package com.zalmevel.teams.imkit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.ChatGroupAdapter;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Group;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class ChatGroupFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * 打开页面，是否显示搜索框
     */
    public static final String EXTRA_NEED_SEARCH_BOX = "EXTRA_NEED_SEARCH_BOX";

    /**
     * Stays true when the fragment is created without arguments.
     */
    private boolean needSearchBox = true;

    /**
     * Bound to the looper of the thread that constructs the fragment. Adapter refreshes are posted
     * here, so they run on that thread even if a result arrives on another.
     */
    private Handler mHandler = new Handler();

    private List<Group> groupList = new ArrayList<>();

    /**
     * The adapter holds this same list instance, so groupList is only cleared and refilled, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private ChatGroupAdapter mAdapter = new ChatGroupAdapter(groupList);

    /**
     * Storing the flag in the arguments Bundle lets it survive when the framework recreates the
     * fragment.
     */
    public static ChatGroupFragment newInstance(boolean needSearchBox) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_NEED_SEARCH_BOX, needSearchBox);
        ChatGroupFragment fragment = new ChatGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            needSearchBox = bundle.getBoolean(EXTRA_NEED_SEARCH_BOX, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu callback only runs when this is true, and onCreateOptionsMenu checks the flag
        // again before inflating.
        setHasOptionsMenu(needSearchBox);

        RecyclerView recyclerView = view.findViewById(R.id.et_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);

        // First load, with no callback to report the result to.
        refreshList(null);
    }

    /**
     * On success this replaces originList and refills groupList with every group, which drops any
     * active search filter. The callback may be null, and it is told of success only after the
     * refresh has been posted.
     */
    public void refreshList(final Callback callback) {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getGroupList(new ResultCallback<List<Group>>() {
            @Override
            public void onSuccess(List<Group> data) {
                // Keeps the received list itself as the source that searchText filters.
                originList = data;
                groupList.clear();
                groupList.addAll(data);
                notifyDataSetChanged();
                if(callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if(callback != null) {
                    callback.onError(errorMsg);
                }
            }
        }));
    }

    private void notifyDataSetChanged() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes groupList, which is what the adapter shows, so a tap on a filtered
        // row opens the right group.
        Group group = groupList.get(position);
        TalriLia.startConversation(mContext,
                ChatTarget.getGroupMsgTarget(group.getType(), group.getGroup_id()));
    }

    /**
     * Null until the first successful load, and until then searchText does nothing.
     */
    private List<Group> originList;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(needSearchBox) {
            inflater.inflate(R.menu.et_menu_kit_search, menu);
            MenuItem searchItem = menu.findItem(R.id.et_menu_search);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            // Filtering happens only on submit. onQueryTextChange returns false, so typing alone
            // leaves the list unchanged.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchText(query);
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            // Posting defers the focus request until the search view has been attached and laid
            // out.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.requestFocus();
                }
            });
        }
    }

    /**
     * Name matching is case-sensitive and uses a trimmed substring. For example, names "Design"
     * and "Dev Ops" with query " Dev " give "Dev", so only "Dev Ops" stays. A blank query keeps
     * every group that has a non-empty name.
     */
    public void searchText(CharSequence query) {
        // Returning early leaves the shown list exactly as it was.
        if(originList == null || originList.isEmpty() || query == null) {
            return;
        }
        groupList.clear();
        String text = query.toString().trim();
        for(Group group : originList) {
            String groupName = group.getName();
            // Groups with an empty or null name are dropped from every search result, even a blank
            // one.
            if(!TextUtils.isEmpty(groupName) && groupName.contains(text)) {
                groupList.add(group);
            }
        }
        notifyDataSetChanged();
    }
}
