/*
 * Each page is fetched by getMessageListByNum with the id it starts after, taken from pageStarts.
 * A page that reports more messages adds the start of the next older page, so page n is reachable
 * only once page n - 1 has been loaded. The loading flag lets one fetch run at a time, and
 * targetPage and targetMsgId from the Uri steer only the first display. Every successful load
 * replaces items wholesale and redraws the adapter. The context menu works on the same items, and
 * forwarding depends on a registered ForwardChatTargetProvider.
 */
package com.zalmevel.teams.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.teams.common.SystemUtils;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.imlib.module.MessageAction;
import com.zalmevel.teams.domain.MsgObject;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.MessageListAdapter;
import com.zalmevel.teams.imkit.listener.ChatHistoryBehaviorListener;
import com.zalmevel.teams.imkit.listener.IChatHistoryFragmentHost;
import com.zalmevel.teams.imkit.provider.ForwardChatTargetProvider;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imkit.widget.ListStatusView;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.PageResultCallback;
import com.zalmevel.teams.imlib.callback.SendMessageCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The message history of one chat (the screen's Uri names it like the conversation's), a page of
 * pageSize messages at a time, newest page first; the buttons below flip to older and newer
 * pages, and the host is told "page of pages known" on every flip. "page" and "msg_id" in the Uri
 * open the page that holds that message. The bubbles' menu copies and forwards messages.
 */
public class ChatHistoryFragment extends UriFragment implements MessageListAdapter.MessageAdapterListener {

    /**
     * Bundle key of the page size given to getInstance.
     */
    private static final String ARG_PAGE_SIZE = "page_size";

    /**
     * Only the messages of the page on screen; each successful load replaces them.
     */
    private final List<MessageListAdapter.MessageListItem> items = new ArrayList<>();
    /** The id each loaded page starts after ("" for the newest page); pageStarts.get(i) is page i + 1. */
    private final List<String> pageStarts = new ArrayList<>();
    private MessageListAdapter adapter;
    private RecyclerView recyclerView;
    private ListStatusView emptyView;
    private View btnPrev;
    private View btnNext;
    private ChatTarget chatTarget;
    private ForwardChatTargetProvider chatTargetProvider;
    private ChatHistoryBehaviorListener behaviorListener;
    private IChatHistoryFragmentHost host;
    private int pageSize = 25;
    /**
     * Zero until the first page arrives, which keeps the newer-page button off.
     */
    private int currentPage;
    private boolean hasMore;
    private boolean loading;
    /**
     * Page to walk to on the first load; set to 0 once a page is shown so later flips stop at the
     * page asked for.
     */
    private int targetPage = 1;
    /**
     * Message to scroll to after the first display; used once.
     */
    private String targetMsgId;

    /**
     * The page size travels in the arguments, which the platform restores when it re-creates the
     * fragment.
     */
    public static ChatHistoryFragment getInstance(int pageSize) {
        ChatHistoryFragment fragment = new ChatHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_SIZE, pageSize);
        fragment.setArguments(args);
        return fragment;
    }

    public void registerChatTargetProvider(ForwardChatTargetProvider provider) {
        this.chatTargetProvider = provider;
    }

    public void setBehaviorListener(ChatHistoryBehaviorListener listener) {
        this.behaviorListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional; without it, page flips go unreported.
        if (context instanceof IChatHistoryFragmentHost) {
            host = (IChatHistoryFragmentHost) context;
        }
        if (getArguments() != null) {
            // A missing argument keeps the default of 25.
            pageSize = getArguments().getInt(ARG_PAGE_SIZE, pageSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_fragment_chat_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.et_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new MessageListAdapter(items, true);
        adapter.setMessageViewListener(this);
        recyclerView.setAdapter(adapter);
        // The same view shows both the loading text and the no-data text.
        adapter.setEmptyView(emptyView = new ListStatusView(view.getContext()));
        // Long pressing a bubble opens the context menu that onContextItemSelected handles.
        registerForContextMenu(recyclerView);
        btnPrev = view.findViewById(R.id.et_btn_prev_page);
        btnNext = view.findViewById(R.id.et_btn_next_page);
        // Page 1 is the newest: "previous" goes to older messages, the next page number.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMore) {
                    // hasMore guarantees pageStarts already holds the next page's start, so
                    // loadPage accepts it.
                    loadPage(currentPage + 1);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage > 1) {
                    loadPage(currentPage - 1);
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initFragment(Uri uri) {
        // Without a Uri, chatTarget stays null and the screen shows no data.
        if (uri != null) {
            try {
                // The last path segment is the conversation type value that chatPage writes; a
                // non-number or a missing group type throws NumberFormatException and leaves
                // chatTarget null.
                ConversationType type = ConversationType.fromValue(Integer.parseInt(uri.getLastPathSegment()));
                if (type == ConversationType.GROUP) {
                    chatTarget = ChatTarget.getGroupMsgTarget(Integer.parseInt(uri.getQueryParameter("type")), uri.getQueryParameter("group"));
                } else if (type == ConversationType.PRIVATE || type == ConversationType.HELPER) {
                    chatTarget = ChatTarget.getSingleMsgTarget(uri.getQueryParameter("cid"), uri.getQueryParameter("uid"));
                }
                if (uri.getQueryParameter("page") != null) {
                    // Values below 1 are clamped: page=0 opens page 1.
                    targetPage = Math.max(1, Integer.parseInt(uri.getQueryParameter("page")));
                }
            } catch (NumberFormatException e) {
                chatTarget = null;
            }
            // Read even when parsing failed, though it is then never used.
            targetMsgId = uri.getQueryParameter("msg_id");
        }
        // Needs adapter and emptyView from onViewCreated, so this method must run after them.
        adapter.setChatTarget(chatTarget);
        if (chatTarget == null) {
            emptyView.showNoDataText();
            updateButtons();
            return;
        }
        // Seeds the start of page 1 so loadPage(1) passes its bounds check.
        pageStarts.add("");
        loadPage(1);
    }

    /**
     * Shows page (1 is the newest); a page not loaded yet is reached through the pages before it.
     */
    private void loadPage(final int page) {
        // Only one fetch runs at a time, and only pages whose start is known are loaded: with two
        // known starts, loadPage(3) does nothing.
        if (loading || page < 1 || page > pageStarts.size()) {
            return;
        }
        loading = true;
        emptyView.showLoadingText();
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getMessageListByNum(chatTarget, pageStarts.get(page - 1), pageSize,
                new PageResultCallback<UIMessage>() {
                    @Override
                    public void onSuccess(List<UIMessage> results, boolean more) {
                        // Cleared first, because the chained loadPage below would otherwise be
                        // refused.
                        loading = false;
                        currentPage = page;
                        // An empty page ends paging even if the server reports more.
                        hasMore = more && !results.isEmpty();
                        // Only the last known page appends, so going back over earlier pages adds
                        // no duplicates.
                        if (hasMore && pageStarts.size() == page) {
                            // The next older page starts after the oldest message of this one.
                            pageStarts.add(oldestId(results));
                        }
                        // Walking to a target: for targetPage 3, page 1 loads and chains to page
                        // 2, which chains to page 3, and only page 3 is shown; if the history ends
                        // sooner, the oldest page reached is shown.
                        if (page < targetPage && hasMore) {
                            loadPage(page + 1);
                            return;
                        }
                        targetPage = 0;
                        items.clear();
                        items.addAll(MessageListAdapter.MessageListItem.transformUIMessageList(results));
                        emptyView.showNoDataText();
                        adapter.notifyDataSetChanged();
                        scrollToTarget();
                        updateButtons();
                        if (host != null) {
                            // The count is pages known so far, not the total: on page 1 with more,
                            // it is 2.
                            host.onPageFlipped(currentPage, pageStarts.size());
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        // A failed fetch keeps the current page and its items.
                        loading = false;
                        emptyView.showNoDataText();
                        updateButtons();
                    }
                }));
    }

    /**
     * Picks the smallest time instead of relying on list order; ties keep the earlier element.
     * Callers pass a non-empty list, which hasMore ensures.
     */
    private static String oldestId(List<UIMessage> messages) {
        UIMessage oldest = messages.get(0);
        for (UIMessage message : messages) {
            if (message.time < oldest.time) {
                oldest = message;
            }
        }
        return oldest.id;
    }

    private void scrollToTarget() {
        if (targetMsgId == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (targetMsgId.equals(items.get(i).id)) {
                // Adapter positions count the header rows, so their number is added.
                recyclerView.scrollToPosition(i + adapter.getHeaderLayoutCount());
                break;
            }
        }
        // Cleared even when the message isn't on this page, so later flips never jump.
        targetMsgId = null;
    }

    private void updateButtons() {
        btnPrev.setEnabled(hasMore);
        btnNext.setEnabled(currentPage > 1);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu index counts header rows too; subtracting them gives the index in items.
        int position = adapter.getContextMenuIndex() - adapter.getHeaderLayoutCount();
        if (position < 0 || position >= items.size()) {
            return super.onContextItemSelected(item);
        }
        final UIMessage message = items.get(position);
        // Item 1 copies the text; item 2 forwards to the chosen targets.
        if (item.getItemId() == 1) {
            boolean result = SystemUtils.copyToClipboard(getContext(), message.content);
            showMessage(result ? R.string.et_copy_success : R.string.et_copy_failed);
        } else if (item.getItemId() == 2 && chatTargetProvider != null) {
            chatTargetProvider.getForwardChatTarget(chatTarget, new Provider<List<ChatTarget>>() {
                @Override
                public void onReturn(List<ChatTarget> targets) {
                    forwardMessage(message, targets);
                }

                @Override
                public void onCancel() {
                }
            });
        }
        return true;
    }

    private void forwardMessage(UIMessage message, List<ChatTarget> targets) {
        // A null or empty selection sends nothing and fires no listener.
        if (targets == null || targets.isEmpty()) {
            return;
        }
        if (behaviorListener != null) {
            // The listener is told once for the whole forward, before any send starts.
            behaviorListener.onMessageForward(message, targets);
        }
        for (ChatTarget target : targets) {
            // One send per target, each converted afresh from the UI message; each success shows
            // its own toast, so three targets can show three.
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().sendMessage(target, MsgObject.getMsgObjectFromUI(message),
                    new SendMessageCallback() {
                        @Override
                        public void onMessageAction(MessageAction action, UIMessage sent) {
                            if (action.status == MessageAction.MessageStatus.success) {
                                showMessage(R.string.et_forward_success);
                            }
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            showMessage(errorMsg.getErrorMsg());
                        }
                    }));
        }
    }

    // region bubbles

    @Override
    public void onUpFetch() {
        // A history page is complete; older messages come with the page buttons.
    }

    @Override
    public void onAvatarClick(View v, UIMessage message) {
        if (behaviorListener != null) {
            behaviorListener.onAvatarClick(v, message);
        }
    }

    @Override
    public boolean onAvatarLongClick(View v, UIMessage message) {
        // false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onReadStatusClick(View v, UIMessage message) {
        // Read status exists only for group chats; other chats ignore the tap.
        if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
            TalriLia.startGroupMsgReadStatus(mContext, chatTarget.getGroupType(), chatTarget.getGroupId(), message.id);
        }
    }

    @Override
    public void onMessageResend(View v, UIMessage message) {
    }

    @Override
    public void onImageClick(View v, UIMessage message) {
        if (behaviorListener == null) {
            return;
        }
        List<Uri> images = new ArrayList<>();
        int index = 0;
        for (UIMessage item : items) {
            // Only items whose messageType is 2 go into the gallery list.
            if (item.messageType == 2) {
                if (item.id != null && item.id.equals(message.id)) {
                    // This is an index in images, not in items: if the tapped picture is the third
                    // image, it gives 2; if it isn't found, 0.
                    index = images.size();
                }
                // A server fileId gives the large-image url; without one, the local file Uri is
                // used.
                images.add(item.fileId == null || item.fileId.isEmpty() ? item.file
                        : Uri.parse(TalriLiaClient.getFileUrlGenerator().getImageLargeUrl(item.fileId)));
            }
        }
        // The listener gets every picture of the page with the tapped one's position.
        behaviorListener.onImageClick(v, images, index);
    }

    @Override
    public void onVideoClick(View v, UIMessage message) {
        if (behaviorListener != null) {
            behaviorListener.onVideoClick(v, message);
        }
    }

    @Override
    public void onReplyContentClick(View v, UIMessage message) {
    }

    @Override
    public void onMessageMarkRead(UIMessage message) {
    }

    @Override
    public void onMessageClick(View v, UIMessage message) {
        if (behaviorListener != null) {
            behaviorListener.onMessageClick(v, message);
        }
    }

    @Override
    public void onRevokeMsgReEdit(View v, UIMessage message) {
    }

    // endregion
}
