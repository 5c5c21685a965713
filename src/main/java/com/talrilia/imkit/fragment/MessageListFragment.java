package com.talrilia.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;

import weaver.fw.com.librarydemo.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The messages of one conversation, oldest at the top, from the address
 * "rong://PACKAGE/conversation/TYPE?targetId=ID". New messages of the conversation (sent or
 * received) join the list as the kit's event bus reports them; deleted ones leave it; withdrawn
 * ones show the withdrawal notice. While messages are being picked the rows show check boxes;
 * resetMoreActionState ends the picking.
 */
public class MessageListFragment extends UriFragment {
    /** The number of latest messages the list opens with. */
    private static final int LOAD_COUNT = 30;

    /** Whether the user may send to this conversation. */
    public boolean canSend = true;

    private ListView mList;
    private MessageListAdapter mAdapter;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mAdapter == null) {
            mAdapter = new MessageListAdapter(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(inflater.getContext());
        mList.setDivider(null);
        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mList.setAdapter(mAdapter);
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().setMessageListAdapter(mAdapter);
            RongContext.getInstance().getEventBus().register(this);
        }
        return mList;
    }

    @Override
    protected void initFragment(Uri uri) {
        mConversationType = conversationTypeOf(uri);
        mTargetId = uri.getQueryParameter("targetId");
        if (mConversationType == null || mTargetId == null) {
            return;
        }
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().setCurrentTargetId(mTargetId);
        }
        List<Message> messages = new ArrayList<>(RongIMClient.getInstance().getLatestMessages(mConversationType, mTargetId, LOAD_COUNT));
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return Long.compare(a.getSentTime(), b.getSentTime());
            }
        });
        mAdapter.clear();
        for (Message message : messages) {
            mAdapter.add(UIMessage.obtain(message));
        }
        mAdapter.notifyDataSetChanged();
        if (mList != null && mAdapter.getCount() > 0) {
            mList.setSelection(mAdapter.getCount() - 1);
        }
    }

    /** The conversation type the address names by its last path segment ("private", "discussion", ...). */
    static Conversation.ConversationType conversationTypeOf(Uri uri) {
        String name = uri == null ? null : uri.getLastPathSegment();
        if (name == null) return null;
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equalsIgnoreCase(name)) return type;
        }
        return null;
    }

    public MessageListAdapter getAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mList;
    }

    /** Ends the picking of messages: no check boxes, nothing picked. */
    public void resetMoreActionState() {
        if (mAdapter == null) return;
        mAdapter.setShowCheckbox(false);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mAdapter.getItem(i).setChecked(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean isOfThisConversation(Message message) {
        return message != null && mTargetId != null && mTargetId.equals(message.getTargetId())
                && message.getConversationType() == mConversationType;
    }

    /** A message sent to or received in this conversation joins the list, or updates its row (same id and direction). */
    public void onEventMainThread(Message message) {
        if (!isOfThisConversation(message)) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            UIMessage item = mAdapter.getItem(i);
            if (item.getMessageId() == message.getMessageId() && item.getMessageDirection() == message.getMessageDirection()) {
                item.setSentStatus(message.getSentStatus());
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
        mAdapter.add(UIMessage.obtain(message));
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        if (event.getMessage() != null) {
            onEventMainThread(event.getMessage());
        }
    }

    public void onEventMainThread(Event.MessageSentStatusEvent event) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            UIMessage item = mAdapter.getItem(i);
            if (item.getMessageId() == event.getMessageId()) {
                item.setSentStatus(event.getSentStatus());
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        if (event.getMessageIds() == null) return;
        for (int id : event.getMessageIds()) {
            for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
                if (mAdapter.getItem(i).getMessageId() == id) {
                    mAdapter.remove(i);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Messages deleted by their ids (the message's uuid, or the id the server gave it) leave the list. */
    public void onEventMainThread(Event.MessageDeleteEvent2 event) {
        if (event.getMessageUids() == null || mTargetId == null || !mTargetId.equals(event.getTargetId())) return;
        for (String uid : event.getMessageUids()) {
            for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
                UIMessage item = mAdapter.getItem(i);
                if (uid != null && (uid.equals(item.getUId()) || uid.equals(MessageUtils.getMessageUdid(item.getContent())))) {
                    mAdapter.remove(i);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A withdrawn message: its row shows the withdrawal notice in its place, and the kit's store
     * keeps the notice instead of the message (as the program's own table RCT_MESSAGE does), so
     * that the chat opened again shows it too.
     */
    public void onEventMainThread(Event.OnRefreshMessageListEvent event) {
        UIMessage withdrawn = event.getUiMessage();
        if (withdrawn == null || event.getNotificationMessage() == null || !isOfThisConversation(withdrawn.getMessage())) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            UIMessage item = mAdapter.getItem(i);
            if (item == withdrawn || item.getMessageId() == withdrawn.getMessageId()) {
                item.setContent(event.getNotificationMessage());
                item.setObjectName("RC:InfoNtf");
                RongIMClient.getInstance().setMessageContent(item.getMessageId(), event.getNotificationMessage(), "RC:InfoNtf");
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().unregister(this);
            if (RongContext.getInstance().getMessageListAdapter() == mAdapter) {
                RongContext.getInstance().setMessageListAdapter(null);
            }
        }
        super.onDestroyView();
    }
}
