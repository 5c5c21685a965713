/*
 * Searches a conversation's messages by keyword and shows the results page by page, loading more
 * as the list reaches its end. initFragment builds the chat target and an optional starting
 * keyword from the Uri; onViewCreated sets up the list, empty view and footer, then runs that
 * keyword. searchText resets paging and calls searchMessage, which requests 25 results per page
 * and drops any reply that belongs to an older keyword or page. Tapping a result goes to a
 * registered listener if there is one; otherwise it looks up the message's page in the history and
 * opens the chat history there.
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
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.SearchChatHistoryAdapter;
import com.zalmevel.teams.imkit.listener.LoadMoreListener;
import com.zalmevel.teams.imkit.widget.ListStatusView;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.PageResultCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetPageIndexResult;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.List;

public class SearchChatHistoryFragment extends UriFragment implements LoadMoreListener, BaseQuickAdapter.OnItemClickListener {
    public static final String EXTRA_NEED_SEARCH_BOX = "EXTRA_NEED_SEARCH_BOX";

    public static SearchChatHistoryFragment newInstance(boolean needSearchBox) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_NEED_SEARCH_BOX, needSearchBox);
        SearchChatHistoryFragment fragment = new SearchChatHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean needSearchBox = true;

    private ChatTarget chatTarget;
    private List<UIMessage> messageList = new ArrayList<>();
    private SearchChatHistoryAdapter mAdapter = new SearchChatHistoryAdapter(messageList);
    private ListStatusView footerView;
    private ListStatusView emptyView;
    /**
     * When set, replaces the default open-history behavior for taps.
     */
    private OnSearchResultItemClickListener mListener;

    /**
     * True while a searchMessage request is in flight; blocks overlapping page requests from
     * load-more.
     */
    private boolean loading;
    /**
     * Set from the last accepted reply; once true, onLoadMore stops asking and the footer shows
     * that no more data exists.
     */
    private boolean hasGetLastPage;
    /**
     * The next page to request; it starts at 1 for each new search and rises by one after each
     * accepted reply.
     */
    private int pageNum;

    private String mKeyword = "";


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
        return inflater.inflate(R.layout.et_fragment_search_chat_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(needSearchBox);
        RecyclerView recyclerView = view.findViewById(R.id.et_message_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);
        mAdapter.setOnItemClickListener(this);
        // emptyView is created here, so searchText must not be called before this method has run.
        mAdapter.setEmptyView(emptyView = new ListStatusView(view.getContext()));

        footerView = new ListStatusView(view.getContext());
        // Built once and reused; it is attached only when the last page has been reached.
        footerView.showNoMoreDataText();

        // Runs a keyword supplied through the Uri as soon as the list exists.
        if (!TextUtils.isEmpty(mKeyword)) {
            searchText(mKeyword);
        }
    }

    @Override
    protected void initFragment(Uri uri) {
        if (uri != null) {
            // The last path segment is the conversation type number. PRIVATE and HELPER use the
            // "cid" and "uid" parameters, GROUP uses "type" and "group", and any other type
            // throws.
            ConversationType type = ConversationType.fromValue(Integer.parseInt(uri.getLastPathSegment()));
            if (type == ConversationType.PRIVATE || type == ConversationType.HELPER) {
                chatTarget = ChatTarget.getSingleMsgTarget(uri.getQueryParameter("cid"), uri.getQueryParameter("uid"));
            } else if (type == ConversationType.GROUP) {
                chatTarget = ChatTarget.getGroupMsgTarget(Integer.parseInt(uri.getQueryParameter("type")), uri.getQueryParameter("group"));
            } else {
                throw new IllegalArgumentException("不识别的 uri");
            }

            // May be null when the Uri has no keyword; the TextUtils.isEmpty checks treat that
            // like an empty keyword.
            mKeyword = uri.getQueryParameter("keyword");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (needSearchBox) {
            inflater.inflate(R.menu.et_menu_kit_search, menu);
            MenuItem item = menu.findItem(R.id.et_menu_search);
            final SearchView searchView = (SearchView) item.getActionView();
            // Pre-fills the box with the Uri keyword without submitting it again.
            if (!TextUtils.isEmpty(mKeyword)) {
                searchView.setQuery(mKeyword, false);
            }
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

            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.requestFocus();
                }
            });
        }
    }

    /**
     * Null text is ignored. Clearing the list, resetting pageNum to 1 and setting loading to false
     * lets a new search start even while an older request is pending; the checks in searchMessage
     * then drop that older reply.
     */
    public void searchText(CharSequence text) {
        if (text == null) {
            return;
        }

        mKeyword = text.toString();

        messageList.clear();
        pageNum = 1;
        loading = false;
        searchMessage();

        // Set after the request starts; a reply replaces it with the no-data text, which the
        // adapter shows only while the list stays empty.
        emptyView.showLoadingText();
    }

    private void searchLocalMessage() {
        String lastMessageId;
        // The paging cursor: with no results yet, it starts from the client's highest message id;
        // otherwise it starts from the nextId of the last shown result.
        if (messageList.isEmpty()) {
            lastMessageId = TalriLiaClient.getInstance().getMaxMsgId();
        } else {
            lastMessageId = messageList.get(messageList.size() - 1).nextId;
        }
        // Unlike searchMessage, this sends the keyword trimmed.
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().searchLocalMessage(chatTarget, lastMessageId, mKeyword.trim(), new PageResultCallback<UIMessage>() {
            @Override
            public void onSuccess(List<UIMessage> result, boolean hasGetLastPage) {
                emptyView.showNoDataText();
                SearchChatHistoryFragment.this.hasGetLastPage = hasGetLastPage;
                mAdapter.addData(result);
            }

            @Override
            public void onError(ErrorMsg error) {
                showMessage(error.getErrorMsg());
            }
        }));
    }

    private void searchMessage() {
        // Ignored while a request is pending, so repeated load-more calls during a fetch produce
        // one request.
        if (loading) {
            return;
        }
        loading = true;
        // Captured so the reply can be matched against the keyword and page at the time of the
        // request.
        final String requestKeyword = mKeyword;
        final int requestPage = pageNum;

        compositeCallbackWrapper.add(TalriLiaClient.getInstance().searchMessage(mKeyword, chatTarget, 25, pageNum, new PageResultCallback<UIMessage>() {

            @Override
            public void onSuccess(List<UIMessage> result, boolean hasGetLastPage) {
                // Example: a search for "a" is on page 1 when "b" is submitted. mKeyword becomes
                // "b" and pageNum is reset to 1, so the "a" reply fails the keyword check and is
                // dropped without touching the list or loading.
                if (!TextUtils.equals(requestKeyword, mKeyword) || requestPage != pageNum) {
                    return;
                }
                // The page advances only here, so a failed page is requested again on the next
                // load-more.
                pageNum++;
                loading = false;
                emptyView.showNoDataText();
                SearchChatHistoryFragment.this.hasGetLastPage = hasGetLastPage;
                mAdapter.addData(result);
                // The footer is added on the last page and removed otherwise, so it appears only
                // once nothing more can load.
                if (SearchChatHistoryFragment.this.hasGetLastPage) {
                    mAdapter.setFooterView(footerView);
                } else {
                    mAdapter.removeFooterView(footerView);
                }
            }

            @Override
            public void onError(ErrorMsg error) {
                if (!TextUtils.equals(requestKeyword, mKeyword) || requestPage != pageNum) {
                    return;
                }
                // Clears loading so the same page can be requested again.
                loading = false;
                showMessage(error.getErrorMsg());
            }
        }));
    }


    @Override
    public void onLoadMore() {
        // Stops requesting after the last page; searchMessage also guards against a request that
        // is already running.
        if (!hasGetLastPage) {
            searchMessage();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from messageList, the same list the adapter shows, so the position indexes it
        // directly.
        final UIMessage message = messageList.get(position);
        if (mListener != null) {
            mListener.onItemClick(adapter, view, position, message);
        } else {
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().getHistoryMsgPageIndexByMsgId(chatTarget, message.id, new ResultCallback<GetPageIndexResult>() {
                @Override
                public void onSuccess(GetPageIndexResult result) {
                    // The page index from the client is passed with the message id so the history
                    // opens at the page holding that message.
                    int pageIndex = result.getPageIndex();
                    TalriLia.startChatHistory(mContext, chatTarget, pageIndex, message.id);
                }

                @Override
                public void onError(ErrorMsg error) {
                    showMessage(error.getErrorMsg());
                }
            }));
        }
    }

    public void registerOnSearchResultItemClickListener(OnSearchResultItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Lets a host take over taps on results; it receives the tapped UIMessage along with the
     * adapter, view and position.
     */
    public interface OnSearchResultItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position, UIMessage message);
    }
}
