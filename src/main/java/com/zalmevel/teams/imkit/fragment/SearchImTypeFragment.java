/*
 * Shows paged search results for one session type, taking the type code and keyword from the
 * fragment's URI query parameters. The first page is requested from onViewCreated, and later pages
 * come through onLoadMore until a reply signals the end; a no-more-data footer is then added. The
 * request callbacks, onLoadMore and the search box share the paging state in pageNum, loading and
 * hasGetLastPage. A new query resets that state and bumps searchGeneration, so replies still in
 * flight are ignored. Row taps go to the host's SearchImBehavior or, without one, open a
 * conversation or chat-history screen through TalriLia.
 */
package com.zalmevel.teams.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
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
import com.zalmevel.teams.domain.SearchSessionGroup;
import com.zalmevel.teams.domain.UISearchSessionItem;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.SearchImTypeAdapter;
import com.zalmevel.teams.imkit.listener.LoadMoreListener;
import com.zalmevel.teams.imkit.listener.SearchImBehavior;
import com.zalmevel.teams.imkit.widget.ListStatusView;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.List;

public class SearchImTypeFragment extends UriFragment implements BaseQuickAdapter.OnItemChildClickListener,
        LoadMoreListener {
    public static final String EXTRA_NEED_SEARCH_BOX = "EXTRA_NEED_SEARCH_BOX";
    private boolean needSearchBox = true;

    private SearchImBehavior mSearchImBehavior;
    private String mKeyword;
    private int type;
    private List<UISearchSessionItem> itemList = new ArrayList<>();
    private SearchImTypeAdapter mAdapter = new SearchImTypeAdapter(itemList);

    /**
     * Next page to request; starts at 1 and a new query resets it to 1.
     */
    private int pageNum = 1;
    /**
     * True while a request of the current generation is outstanding; blocks further searchSession
     * calls so a page is not fetched twice.
     */
    private boolean loading;
    /**
     * Set when a reply is empty or none of its groups reports hasMore; onLoadMore then stops
     * asking.
     */
    private boolean hasGetLastPage;
    /**
     * Advanced on each submitted query; responses from an earlier query are ignored.
     */
    private int searchGeneration;
    /**
     * Adapter empty view: loading text while a request runs, no-data text after a reply or an
     * error.
     */
    private ListStatusView emptyView;
    /**
     * Created once and attached only while the last page has been reached.
     */
    private ListStatusView footerView;

    public static SearchImTypeFragment newInstance(boolean needSearchBox) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_NEED_SEARCH_BOX, needSearchBox);
        SearchImTypeFragment fragment = new SearchImTypeFragment();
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
        setHasOptionsMenu(needSearchBox);

        RecyclerView messageList = view.findViewById(R.id.et_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(mContext));
        messageList.setAdapter(mAdapter);
        // Hands the adapter this fragment, which implements LoadMoreListener.
        mAdapter.setListener(this);
        mAdapter.setOnItemChildClickListener(this);
        emptyView = new ListStatusView(view.getContext());
        mAdapter.setEmptyView(emptyView);
        footerView = new ListStatusView(view.getContext());
        footerView.showNoMoreDataText();
        // First fetch, using whatever type and keyword initFragment stored; with no keyword,
        // nothing is requested.
        searchSession();
    }

    @Override
    protected void initFragment(Uri arguments) {
        if (arguments != null) {
            // The type code arrives as text and is parsed to an int; an absent keyword parameter
            // leaves mKeyword null.
            type = Integer.valueOf(arguments.getQueryParameter("type"));
            mKeyword = arguments.getQueryParameter("keyword");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        if (needSearchBox) {
            inflater.inflate(R.menu.et_menu_kit_search, menu);
            MenuItem searchItem = menu.findItem(R.id.et_menu_search);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            // Prefills the box with the keyword from the URI without submitting it.
            if (!TextUtils.isEmpty(mKeyword)) {
                searchView.setQuery(mKeyword, false);
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mKeyword = query;
                    mAdapter.setKeyword(mKeyword);
                    // a new keyword starts again from the first page
                    pageNum = 1;
                    hasGetLastPage = false;
                    // Bumping the generation and clearing loading together let the new request
                    // start even while an older one is outstanding. The older reply then fails the
                    // generation check and cannot touch the new state.
                    searchGeneration++;
                    loading = false;
                    itemList.clear();
                    mAdapter.notifyDataSetChanged();
                    searchSession();
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            // The box is opened for typing only when no keyword came in.
            if (TextUtils.isEmpty(mKeyword)) {
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setFocusable(true);
                        searchView.setIconified(false);
                    }
                });
            }

        }
    }

    public String getKeyword() {
        return mKeyword;
    }

    /**
     * 搜索获取数据
     */
    private void searchSession() {
        // Returns at once if a request is already running or the keyword is null or empty, so
        // overlapping load-more calls collapse into one.
        if (loading || TextUtils.isEmpty(mKeyword)) {
            return;
        }
        loading = true;
        // Captured so the reply can tell whether a newer query has started since.
        final int generation = searchGeneration;
        emptyView.showLoadingText();
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().searchSession(type, mKeyword, 10, pageNum, new ResultCallback<List<SearchSessionGroup>>() {
            @Override
            public void onSuccess(List<SearchSessionGroup> groupList) {
                if (generation != searchGeneration) {
                    return;
                }
                // The page counter advances even when the reply is empty.
                ++pageNum;
                loading = false;
                emptyView.showNoDataText();
                // An empty list marks the end; otherwise the end is reached only when no group
                // reports hasMore. Example: page 1 returns two groups with hasMore false and true,
                // so hasGetLastPage stays false and the footer is removed. A later empty page sets
                // it true and adds the footer.
                if (groupList.isEmpty()) {
                    hasGetLastPage = true;
                } else {
                    boolean hasMore = false;
                    for (SearchSessionGroup group : groupList) {
                        itemList.addAll(group.itemList);
                        if (hasMore || group.hasMore) {
                            hasMore = true;
                        }
                    }
                    hasGetLastPage = !hasMore;
                    mAdapter.notifyDataSetChanged();
                }
                // The footer follows hasGetLastPage on every reply, including empty ones.
                if (hasGetLastPage) {
                    mAdapter.setFooterView(footerView);
                } else {
                    mAdapter.removeFooterView(footerView);
                }
            }

            @Override
            public void onError(ErrorMsg msg) {
                // Stale errors are dropped too, so they cannot clear the loading flag of a newer
                // request.
                if (generation != searchGeneration) {
                    return;
                }
                loading = false;
                emptyView.showNoDataText();
                // An error with a non-empty message is shown. pageNum is unchanged, so the next
                // load-more asks for the same page again.
                if (!TextUtils.isEmpty(msg.getErrorMsg())) {
                    showMessage(msg.getErrorMsg());
                }
            }
        }));
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Rows are UISearchSessionItem values; a null item is ignored.
        UISearchSessionItem item = (UISearchSessionItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The tapped child view decides the action. The image reaches only a host behavior, while
        // the content area goes to the behavior or, without one, to default navigation.
        if (view.getId() == R.id.et_image) {
            if (mSearchImBehavior != null) {
                mSearchImBehavior.onAvatarClick(item);
            }
        } else if (view.getId() == R.id.et_content_layout) {
            if (mSearchImBehavior != null) {
                mSearchImBehavior.onResultItemClick(item);
            } else {
                // Types 8 and 9 open the chat-history search for the target, types 5 and 6 the
                // conversation; any other type does nothing.
                if (item.type == 8 || item.type == 9) {
                    TalriLia.startSearchChatHistory(mContext, item.chatTarget, mKeyword);
                } else if (item.type == 5 || item.type == 6) {
                    TalriLia.startConversation(mContext, item.chatTarget);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Once the last page is known, load-more calls are ignored until a new query clears the
        // flag.
        if (!hasGetLastPage) {
            searchSession();
        }
    }
}
