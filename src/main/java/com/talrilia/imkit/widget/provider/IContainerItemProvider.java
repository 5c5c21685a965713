package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.talrilia.imkit.model.UIMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * A provider makes and fills the views of one kind of item (a message row, a conversation row).
 */
public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    /**
     * Shows one message type: its row, its summary in the conversation list and in a reply, and
     * the answers to clicks on it. Providers that can be quoted in a reply override the reply
     * view methods; the others show nothing there.
     */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<MessageProvider> {

        public abstract View newView(Context context, ViewGroup group);

        public abstract View bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K data);

        public abstract Spannable getReplayContent(K data);

        public abstract Spannable getOfflineContentSummary(String... s);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, K content, UIMessage message);

        public View replyView(Context context, ViewGroup group) {
            return new View(context);
        }

        public void bindReplyView(View v, K content, Message message, String titleTextColor,
                                  Message.MessageDirection messageDirection, UIMessage uiMessage) {
        }

        public void onReplyContentClick(View v, K content, Message message) {
        }
    }

    /**
     * Shows one conversation type in the conversation list.
     */
    interface ConversationProvider<T> extends IContainerItemProvider<T> {

        void bindView(View view, int position, T data);

        Spannable getSummary(T data);

        String getTitle(String id);

        Uri getPortraitUri(String id);
    }
}
