package com.talrilia.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.adapter.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The conversation list, from the address "rong://PACKAGE/conversationlist?private=false&...":
 * each query parameter names a conversation type and whether its conversations are gathered
 * into one row ("true"). Top conversations come first, then the latest. The list is read again
 * when a message is sent or received; hasException tells that the last reading failed.
 */
public class ConversationListFragment extends UriFragment {
    /** Set when the conversations could not be read; setNotifyList reads them again. */
    public boolean hasException;

    private RecyclerView mList;
    private ConversationListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new RecyclerView(inflater.getContext());
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mAdapter = new ConversationListAdapter(requireActivity());
        mAdapter.setOnItemClickLitsener(new RecyclerBaseAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UIConversation item = mAdapter.getItem(position);
                if (item != null) {
                    mAdapter.onConversationClick(getActivity(), view, item, false);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                UIConversation item = mAdapter.getItem(position);
                RongContext context = RongContext.getInstance();
                if (item != null && context.getConversationListBehaviorListener() != null) {
                    context.getConversationListBehaviorListener().onConversationLongClick(getActivity(), view, item);
                }
            }
        });
        mList.setAdapter(mAdapter);
        RongContext.getInstance().getEventBus().register(this);
        return mList;
    }

    @Override
    protected void initFragment(Uri uri) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            String gathered = uri.getQueryParameter(type.getName());
            if (gathered != null) {
                RongContext.getInstance().setConversationGatherState(type.getName(), "true".equals(gathered));
            }
        }
        setNotifyList();
    }

    /** Reads the conversations again and shows them. */
    public void setNotifyList() {
        if (mAdapter == null) return;
        try {
            List<UIConversation> items = new ArrayList<>();
            for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
                UIConversation item = UIConversation.obtain(conversation,
                        RongContext.getInstance().getConversationGatherState(conversation.getConversationType().getName()));
                // a row read again keeps its group's task permission (TaskMessageManager), as the same row would,
                // also one that is still being asked for
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.getItem(i).getConversationTargetId().equals(item.getConversationTargetId())) {
                        item.keepTransferTaskTag(mAdapter.getItem(i));
                    }
                }
                items.add(item);
            }
            Collections.sort(items, new Comparator<UIConversation>() {
                @Override
                public int compare(UIConversation a, UIConversation b) {
                    if (a.isTop() != b.isTop()) return a.isTop() ? -1 : 1;
                    return Long.compare(b.getUIConversationTime(), a.getUIConversationTime());
                }
            });
            mAdapter.clear();
            mAdapter.addCollection(items);
            mAdapter.notifyDataSetChanged();
            hasException = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            hasException = true;
        }
    }

    public ConversationListAdapter getAdapter() {
        return mAdapter;
    }

    public void onEventMainThread(Message message) {
        setNotifyList();
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        setNotifyList();
    }

    public void onEventMainThread(Event.freshConversationEvent event) {
        setNotifyList();
    }

    /**
     * The user's own computer came online ("true") or went ("false"), as the message service hears
     * it; "1" and "0" switch the phone's notifications while it is. The first row shows it anew.
     */
    public void onEventMainThread(Event.OnPCLoginMessageEvent event) {
        if ("true".equals(event.getStatus()) || "false".equals(event.getStatus())) {
            Constants.hasPCLoginStatus = "true".equals(event.getStatus());
        }
        setNotifyList();
    }

    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        setNotifyList();
    }

    public void onEventMainThread(Event.ConversationTopEvent event) {
        setNotifyList();
    }

    /** A chat was read here (RongIM.clearMessagesUnreadStatus): its badge goes. */
    public void onEventMainThread(Event.ConversationUnreadEvent event) {
        setNotifyList();
    }

    /** A row's read state or its person's work status was kept: the row shows it. */
    public void onEventMainThread(Event.refreshConversationUnreadEvent event) {
        setNotifyList();
    }

    /**
     * The user read these chats on another device; the message service marked them read in the
     * program's own tables, and the kit's store follows (which tells the list, as above).
     */
    public void onEventMainThread(Event.ClearSomeConversationUnreadEvent event) {
        for (String targetId : event.getTargetIds()) {
            com.talrilia.imkit.RongIM.getInstance().clearMessagesUnreadStatus(
                    weaver.fw.com.librarydemo.MessageUtils.getConversationTypeById(targetId), targetId);
        }
    }

    /** The user cleared all their mentions on another device. */
    public void onEventMainThread(Event.OnClearAllUnreadMessageEvent event) {
        setNotifyList();
    }

    /** Another device sent the chats' unread counts. */
    public void onEventMainThread(Event.UpdateConversationUnreadCountEvent event) {
        setNotifyList();
    }

    /** A group's details came (its name is the row's title). */
    public void onEventMainThread(io.rong.imlib.model.Discussion discussion) {
        setNotifyList();
    }

    /**
     * A message was withdrawn: the store keeps its notice in its place (as the open chat keeps it,
     * whichever of the two hears the event first), and the row shows the notice.
     */
    public void onEventMainThread(Event.OnRefreshMessageListEvent event) {
        if (event.getUiMessage() != null && event.getNotificationMessage() != null) {
            RongIMClient.getInstance().setMessageContent(event.getUiMessage().getMessageId(), event.getNotificationMessage(), "RC:InfoNtf");
        }
        setNotifyList();
    }

    /** A chat's messages were cleared: its row shows what the store keeps of it. */
    public void onEventMainThread(Event.MessagesClearEvent event) {
        setNotifyList();
    }

    /** Messages were deleted: the rows show the latest message the store keeps. */
    public void onEventMainThread(Event.MessageDeleteEvent event) {
        setNotifyList();
    }

    public void onEventMainThread(Event.MessageDeleteEvent2 event) {
        setNotifyList();
    }

    /** A chat's notifications were switched (the row's mute sign, from the kit's cache). */
    public void onEventMainThread(Event.ConversationNotificationEvent event) {
        setNotifyList();
    }

    /** A group's icon changed. */
    public void onEventMainThread(Event.refreshGroupIconEvent event) {
        setNotifyList();
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroyView();
    }
}
