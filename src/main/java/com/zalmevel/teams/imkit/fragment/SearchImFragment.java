/*
 * Runs a keyword search over sessions and shows the results grouped by kind, with at most three
 * entries per group. A submitted query goes through searchText, which clears the list, bumps
 * mSearchSeq and fires two searchSession calls. Each successful reply is grouped, deduplicated,
 * ordered and trimmed, then appended to itemList, the list the adapter renders; replies carrying
 * an older sequence number are dropped. Until results arrive, the adapter's empty view shows a
 * hint and a grid of search types. Taps on types, group links and result rows either go to a
 * host-set SearchImBehavior or open another screen through TalriLia.
 */
package com.zalmevel.teams.imkit.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.constant.SearchSessionGroupEnum;
import com.zalmevel.teams.constant.SearchTypeEnum;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.SearchSessionGroup;
import com.zalmevel.teams.domain.UISearchSessionItem;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.SearchImAdapter;
import com.zalmevel.teams.imkit.adapter.SearchTypeAdapter;
import com.zalmevel.teams.imkit.listener.SearchImBehavior;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.List;

public class SearchImFragment extends BaseFragment implements SearchImAdapter.Listener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Bundle key read in onCreate; with no arguments or no such key, the search box defaults to
     * shown.
     */
    public static final String EXTRA_NEED_SEARCH_BOX = "EXTRA_NEED_SEARCH_BOX";
    private boolean needSearchBox = true;
    private SearchImBehavior mSearchImBehavior;
    /**
     * Starts empty, so a type tapped before any search opens the type screen with an empty
     * keyword.
     */
    private String mKeyword = "";
    /**
     * Bumped by every accepted searchText call; each request captures it, and a success reply
     * whose captured value no longer matches is discarded.
     */
    private int mSearchSeq;
    /**
     * Handed to mAdapter's constructor; this class only clears it and appends to it in place, each
     * time followed by notifyDataSetChanged.
     */
    private List<SearchSessionGroup> itemList = new ArrayList<>();
    private SearchImAdapter mAdapter = new SearchImAdapter(itemList);
    /**
     * Hint inside the empty view, set to loading text on each search and to no-data text when a
     * reply leaves the list empty.
     */
    private TextView tvHint;
    /**
     * Type grid inside the empty view; set INVISIBLE once a search starts, so it keeps its space,
     * and this class never makes it visible again.
     */
    private RecyclerView typeList;

    /**
     * Puts the search-box flag in the fragment arguments, so it is still there when the fragment
     * is re-created.
     */
    public static SearchImFragment newInstance(boolean needSearchBox) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_NEED_SEARCH_BOX, needSearchBox);
        SearchImFragment fragment = new SearchImFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSearchImBehavior(SearchImBehavior behavior) {
        mSearchImBehavior = behavior;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            needSearchBox = bundle.getBoolean(EXTRA_NEED_SEARCH_BOX, true);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_fragment_search_chat_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu, and with it the SearchView, is requested only when the search box is wanted.
        setHasOptionsMenu(needSearchBox);

        RecyclerView messageList = view.findViewById(R.id.et_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(mContext));
        messageList.setAdapter(mAdapter);
        mAdapter.setListener(this);
        // Inflated without a parent and then given to the adapter as the view to show while the
        // list has no items.
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.et_search_im_empty_view, null);
        tvHint = emptyView.findViewById(R.id.et_tv_hint);
        typeList = emptyView.findViewById(R.id.et_type_list);
        typeList.setLayoutManager(new GridLayoutManager(mContext, 4));
        SearchTypeAdapter searchTypeAdapter = new SearchTypeAdapter();
        typeList.setAdapter(searchTypeAdapter);
        // Taps on the type grid arrive in onItemClick below.
        searchTypeAdapter.setOnItemClickListener(this);
        mAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        if (needSearchBox) {
            inflater.inflate(R.menu.et_menu_kit_search, menu);
            MenuItem searchItem = menu.findItem(R.id.et_menu_search);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // searchText ignores blank input and leaves mKeyword unchanged, so the adapter
                    // is then given the previous keyword again.
                    searchText(query);
                    mAdapter.setKeyword(mKeyword);
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            // Posted so the box is expanded and focused after the menu has been built and the view
            // attached.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.setFocusable(true);
                    searchView.setIconified(false);
                }
            });

        }
    }

    /**
     * Public so a host can drive the search without the menu box. Null, empty or whitespace-only
     * text is ignored. Otherwise old results are cleared at once, and two requests with type codes
     * 0 and 32 are sent; each appends to the list when it replies.
     */
    public void searchText(String text) {
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        mKeyword = text;
        // Incremented before the requests are sent, so replies to any earlier keyword fail the
        // check in onSuccess.
        mSearchSeq++;
        itemList.clear();
        mAdapter.notifyDataSetChanged();
        searchSession(0);
        searchSession(32);
        tvHint.setText(R.string.et_loading_data);
        typeList.setVisibility(View.INVISIBLE);
    }

    public String getKeyword() {
        return mKeyword;
    }

    /**
     * 搜索获取数据
     */
    private void searchSession(final int type) {
        // Captured per request and compared with mSearchSeq when the reply arrives.
        final int seq = mSearchSeq;
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().searchSession(type, mKeyword, 3, 1, new ResultCallback<List<SearchSessionGroup>>() {
            @Override
            public void onSuccess(List<SearchSessionGroup> groupList) {
                if (seq != mSearchSeq) {
                    return;
                }
                // Merges the groups of one reply by kind. Two groups of the same kind become one,
                // with hasMore true if either had it, and their items are deduplicated by
                // mergeResultItemList. The map is rebuilt for each reply, so items from the two
                // parallel requests are never merged with each other.
                ArrayMap<SearchSessionGroupEnum, SearchSessionGroup> sessionGroupMap = new ArrayMap<>();
                for (SearchSessionGroup group : groupList) {
                    SearchSessionGroupEnum searchSessionGroupEnum = SearchSessionGroupEnum.getSearchSessionGroupEnum(group.type);
                    SearchSessionGroup temp = sessionGroupMap.get(searchSessionGroupEnum);
                    if (temp == null) {
                        temp = new SearchSessionGroup();
                        temp.name = mContext.getString(searchSessionGroupEnum.name);
                        temp.type = searchSessionGroupEnum.type;
                        temp.hasMore = group.hasMore;
                        sessionGroupMap.put(searchSessionGroupEnum, temp);
                    } else {
                        temp.hasMore = group.hasMore || temp.hasMore;
                    }
                    mergeResultItemList(temp.itemList, group);
                }
                List<SearchSessionGroup> defList = new ArrayList<>();
                // Fixed display order; a kind not in this array is dropped from the results even
                // if the reply contained it.
                SearchSessionGroupEnum[] groups = new SearchSessionGroupEnum[]{
                        SearchSessionGroupEnum.contact, SearchSessionGroupEnum.group, SearchSessionGroupEnum.system,
                        SearchSessionGroupEnum.single_chat, SearchSessionGroupEnum.group_chat
                };
                for (SearchSessionGroupEnum enums : groups) {
                    SearchSessionGroup temp = sessionGroupMap.get(enums);
                    if (temp != null) {
                        defList.add(temp);
                    }
                }
                // Caps each group at three items and then forces hasMore. Example: a merged group
                // of five items keeps the first three and gets hasMore true. A group of exactly
                // three keeps the hasMore it already had.
                for (SearchSessionGroup group : defList) {
                    if (group.itemList.size() > 3) {
                        group.itemList = group.itemList.subList(0, 3);
                        group.hasMore = true;
                    }
                }
                // Appended rather than replaced, because both requests of one search add their own
                // groups.
                itemList.addAll(defList);
                mAdapter.notifyDataSetChanged();
                // The no-data hint is set only when the combined list is still empty after this
                // reply.
                if (itemList.isEmpty()) {
                    tvHint.setText(R.string.et_no_data);
                }
            }

            @Override
            public void onError(ErrorMsg msg) {
                // An error leaves itemList and the hint untouched; only its message is shown.
                showMessage(msg.getErrorMsg());
            }
        }));
    }

    /**
     * Appends each item of newGroup whose chatTarget matched nothing in sourceList before the
     * call. A matched earlier item is kept, and it takes the new item's ext only if its own ext is
     * null or empty. Example: source [A with empty ext] and new [A with ext x, B] give [A with ext
     * x, B].
     */
    private void mergeResultItemList(List<UISearchSessionItem> sourceList, SearchSessionGroup newGroup) {
        ArrayMap<ChatTarget, UISearchSessionItem> sessionMap = new ArrayMap<>();
        for (UISearchSessionItem item : sourceList) {
            sessionMap.put(item.chatTarget, item);
        }
        for (UISearchSessionItem item : newGroup.itemList) {
            UISearchSessionItem temp = sessionMap.get(item.chatTarget);
            if (temp == null) {
                sourceList.add(item);
            } else {
                if (TextUtils.isEmpty(temp.ext)) {
                    temp.ext = item.ext;
                }
            }
        }
    }

    @Override
    public void onReadMore(SearchSessionGroup sessionGroup) {
        // Opens the per-type search screen for this group's type with the current keyword.
        TalriLia.startSearchImType(mContext, mKeyword, sessionGroup.type);
    }

    @Override
    public void onResultItemClick(UISearchSessionItem item) {
        // A host-supplied behavior takes over every result click; otherwise the item's type code
        // picks the screen.
        if (mSearchImBehavior != null) {
            mSearchImBehavior.onResultItemClick(item);
        } else {
            // Types 1, 2, 7, 5 and 6 open the conversation, types 8 and 9 open the chat-history
            // search for that target, and other types do nothing. The two ifs are separate, but no
            // type matches both.
            if (item.type == 1 || item.type == 2 || item.type == 7) {
                TalriLia.startConversation(mContext, item.chatTarget);
            }
            if (item.type == 8 || item.type == 9) {
                TalriLia.startSearchChatHistory(mContext, item.chatTarget, mKeyword);
            } else if (item.type == 5 || item.type == 6) {
                TalriLia.startConversation(mContext, item.chatTarget);
            }
        }
    }

    @Override
    public void onAvatarClick(UISearchSessionItem item) {
        // Without a host behavior, avatar taps do nothing.
        if (mSearchImBehavior != null) {
            mSearchImBehavior.onAvatarClick(item);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Items of the type grid are SearchTypeEnum values; their type code is passed on with the
        // current keyword, which may still be empty.
        SearchTypeEnum typeEnum = (SearchTypeEnum) adapter.getItem(position);
        if (typeEnum != null) {
            TalriLia.startSearchImType(mContext, mKeyword, typeEnum.type);
        }
    }
}
