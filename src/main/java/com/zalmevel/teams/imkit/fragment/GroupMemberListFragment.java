/*
 * Shows a group's members in a list, with an optional search box and removal of a member through a
 * context menu. initFragment parses the group target from the Uri and calls refreshList, which
 * loads members from TalriLiaClient into two lists: originList holds the full loaded result, and
 * memberList is the copy the adapter displays. searchText rebuilds memberList from originList, so
 * a search never loses members. A successful removal updates both lists and broadcasts that the
 * group changed. Item taps are handed to an optional GroupMemberListBehavior.
 */
package com.zalmevel.teams.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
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
import com.zalmevel.teams.domain.GroupMember;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.adapter.GroupMemberListAdapter;
import com.zalmevel.teams.imkit.listener.GroupMemberListBehavior;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GroupMemberOperationResult;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupMemberListFragment extends UriFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Arguments key for whether the search menu is shown; newInstance writes it and onCreate reads
     * it, defaulting to true when it is absent.
     */
    public static final String EXTRA_NEED_SEARCH_BOX = "EXTRA_NEED_SEARCH_BOX";

    public static GroupMemberListFragment newInstance(boolean needSearchBox) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_NEED_SEARCH_BOX, needSearchBox);
        GroupMemberListFragment fragment = new GroupMemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created with the fragment, so its queue belongs to the thread that built the fragment;
     * notifyDataSetChanged posts adapter refreshes through it.
     */
    private Handler mHandler = new Handler();

    private boolean needSearchBox = true;

    private ChatTarget chatTarget;
    private List<GroupMember> memberList = new ArrayList<>();
    /**
     * The adapter holds memberList itself, so every change to that list must be followed by a
     * notify for the rows to match.
     */
    private GroupMemberListAdapter mAdapter = new GroupMemberListAdapter(memberList);
    /**
     * The full, unfiltered member list from the last load, null until the first successful
     * refreshList; searchText filters from it and a successful removal takes the member out of it.
     */
    private List<GroupMember> originList;

    private GroupMemberListBehavior groupMemberListBehavior;

    public void setGroupMemberListBehavior(GroupMemberListBehavior behavior) {
        this.groupMemberListBehavior = behavior;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            needSearchBox = arguments.getBoolean(EXTRA_NEED_SEARCH_BOX, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With false, no options menu is requested and onCreateOptionsMenu is not called, so no
        // search box appears.
        setHasOptionsMenu(needSearchBox);
        RecyclerView recyclerView = view.findViewById(R.id.et_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initFragment(Uri uri) {
        if (uri != null) {
            // The group type comes from the "type" query parameter and the id from "group_id";
            // Integer.parseInt throws if "type" is missing or not a number.
            chatTarget = ChatTarget.getGroupMsgTarget(Integer.parseInt(uri.getQueryParameter("type")), uri.getQueryParameter("group_id"));

            refreshList(null);
        }
    }

    /**
     * Reloads members from the client. A given callback hears success after the refresh has been
     * posted, or hears the error, which this method does not show to the user itself.
     */
    public void refreshList(@Nullable final Callback callback) {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getGroupMemberList(chatTarget.getGroupId(), chatTarget.getGroupType(), new ResultCallback<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> result) {
                // originList and result are the same list, so the in-place sort below also orders
                // originList.
                originList = result;
                memberList.clear();
                if (result != null && !result.isEmpty()) {
                    for (GroupMember groupMember : result) {
                        // Only the first member flagged as the login user sets the adapter's role
                        // type; if none is found, the previous role type stays.
                        if (groupMember.isLoginUser()) {
                            mAdapter.setMyRoleType(groupMember.getRoleType());
                            break;
                        }
                    }

                    // Sorts by GroupMember's own ordering; memberList then gets its own copy of
                    // the references, so later filtering of memberList leaves originList whole.
                    Collections.sort(result);
                    memberList.addAll(result);
                }
                // Runs even for a null or empty result, so the cleared list also clears the
                // screen.
                notifyDataSetChanged();

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ErrorMsg error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any other item id is still reported as handled by the return true below.
        if (item.getItemId() == 1) {
            // The member is read when the menu item is chosen, and onSuccess looks up its current
            // row to remove it.
            final int position = mAdapter.getContextMenuIndex();
            final GroupMember groupMember = mAdapter.getItem(position);
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().kickGroupMember(chatTarget.getGroupId(), Collections.singletonList(groupMember), new ResultCallback<GroupMemberOperationResult>() {

                @Override
                public void onSuccess(GroupMemberOperationResult result) {
                    showMessage(R.string.et_operation_success);
                    if (originList != null) {
                        // Removing from originList keeps the member out of later search results;
                        // memberList is a separate list and is updated next.
                        originList.remove(groupMember);
                    }
                    int index = memberList.indexOf(groupMember);
                    // A negative index means the member is not shown right now, for example
                    // because a search filtered it out, so only originList changes.
                    if (index >= 0) {
                        mAdapter.remove(index);
                    }
                    sendGroupInfoChangedBroadcast();
                }

                @Override
                public void onError(ErrorMsg error) {
                    showMessage(error.getErrorMsg());
                }
            }));
        }
        return true;
    }

    private void sendGroupInfoChangedBroadcast() {
        // The chat target extra lets receivers tell which group changed.
        Intent intent = new Intent("com.zalmevel.teams.ACTION_GROUP_INFO_CHANGED");
        intent.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (needSearchBox) {
            inflater.inflate(R.menu.et_menu_kit_search, menu);
            MenuItem item = menu.findItem(R.id.et_menu_search);
            final SearchView searchView = (SearchView) item.getActionView();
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

            // Posted so focus is requested after the action view is attached, not while the menu
            // is still being built.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.requestFocus();
                }
            });
        }
    }

    public void searchText(CharSequence text) {
        // Does nothing before the first successful load, when there are no members, or for null
        // text. The text is trimmed and matched with case-sensitive contains, so an empty query
        // matches every member with a non-empty name: members "Ann", "" and "Bob" give "Ann" and
        // "Bob".
        if (originList != null && !originList.isEmpty() && text != null) {
            memberList.clear();
            String txt = text.toString().trim();
            for (GroupMember groupMember : originList) {
                if (!TextUtils.isEmpty(groupMember.getName()) && groupMember.getName().contains(txt)) {
                    memberList.add(groupMember);
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Posts the adapter refresh instead of calling it directly, so it runs from the Handler's
     * queue after the current callback returns.
     */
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
        // With no behavior set, taps do nothing.
        if (groupMemberListBehavior != null) {
            groupMemberListBehavior.onItemClick(view, (GroupMember) adapter.getItem(position));
        }
    }
}
