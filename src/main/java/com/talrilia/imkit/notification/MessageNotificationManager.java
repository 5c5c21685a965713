package com.talrilia.imkit.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Shows a notification for a received message unless its conversation is on screen or its
 * notifications are off. Tapping it opens the program.
 */
public class MessageNotificationManager {
    private static final String CHANNEL_ID = "talrilia_messages";
    private static final MessageNotificationManager sInstance = new MessageNotificationManager();

    public static MessageNotificationManager getInstance() {
        return sInstance;
    }

    public void notifyIfNeed(Context context, Message message, int left) {
        if (message == null || message.getTargetId() == null) {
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
        if (left > 0) {
            return;
        }
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        UserInfo sender = message.getContent() == null ? null : message.getContent().getUserInfo();
        if (sender != null && sender.getName() != null) {
            title = sender.getName();
        }
        CharSequence text = "";
        if (rong != null && message.getContent() != null) {
            IContainerItemProvider.MessageProvider provider = rong.getMessageTemplate(message.getContent().getClass());
            if (provider != null) {
                CharSequence summary = provider.getContentSummary(message.getContent());
                if (summary != null) text = summary;
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setContentTitle(title).setContentText(text).setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(message.getTargetId().hashCode(), builder.build());
    }
}
