package com.talrilia.imkit.notification;

import android.content.Context;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.zalmevel.platform.util.PushManager;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Shows a notification for a received message while the program is in the background, unless its
 * conversation is on screen or its notifications are off. It goes through the program's
 * notifications (PushManager): one message notification, whose tap opens the program.
 */
public class MessageNotificationManager {
    private static final MessageNotificationManager sInstance = new MessageNotificationManager();

    public static MessageNotificationManager getInstance() {
        return sInstance;
    }

    public void notifyIfNeed(Context context, Message message, int left) {
        if (message == null || message.getTargetId() == null || left > 0) {
            return;
        }
        if (PushManager.getInstance().isRunningForground(context)) {
            return;
        }
        RongContext rong = RongContext.getInstance();
        if (rong != null && message.getTargetId().equals(rong.getCurrentTargetId())) {
            return;
        }
        if (rong != null) {
            Conversation.ConversationNotificationStatus status = rong.getConversationNotifyStatusFromCache(
                    ConversationKey.obtain(message.getTargetId(), message.getConversationType()));
            if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                return;
            }
        }
        CharSequence text = "";
        if (rong != null && message.getContent() != null) {
            IContainerItemProvider.MessageProvider provider = rong.getMessageTemplate(message.getContent().getClass());
            if (provider != null) {
                CharSequence summary = provider.getContentSummary(message.getContent());
                if (summary != null) text = summary;
            }
        }
        PushManager.getInstance().pushMessage(context, text.toString(), message);
    }
}
