/*
 * Renders a voice message as a row showing its duration and a red unread dot, and plays it on tap.
 * newView stores a ViewHolder as the row's tag, and both bindView and onItemClick reach the views
 * through it. Playback goes through the shared AudioPlayManager. A tap on the message whose URI is
 * already playing stops it. Otherwise playback starts, and a received message not yet listened to
 * is marked listened, reported to RongIMClient, and has its dot hidden at once.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.AudioPlayManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.VoiceMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import weaver.fw.com.util.LanguageUtil;

/**
 * Shows a voice message: its length and, on a received one not listened to yet, a red dot. A tap
 * plays it (or stops it when it is playing) and marks a received one listened.
 */
@ProviderTag(messageContent = VoiceMessage.class)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {
    /**
     * Holds the application context rather than the one passed in, so the provider does not keep
     * an activity alive.
     */
    private final Context context;

    /** The views of one row; the row's tag. */
    public static class ViewHolder {
        public TextView duration;
        public View unread;
    }

    public VoiceMessageItemProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 10 dp in pixels, reused as the padding, the dot's diameter and its left margin; for
        // example, density 3.0 gives 30 px.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        ViewHolder holder = new ViewHolder();
        holder.duration = new TextView(context);
        holder.duration.setTextColor(Color.BLACK);
        row.addView(holder.duration);
        holder.unread = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#F43530"));
        holder.unread.setBackground(dot);
        int size = padding;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = padding;
        row.addView(holder.unread, params);
        // bindView and onItemClick cast this tag back instead of walking the child views.
        row.setTag(holder);
        return row;
    }

    @Override
    public View bindView(View v, int position, VoiceMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The duration is followed by a double-quote mark, so a duration of 5 shows as 5".
        holder.duration.setText(content.getDuration() + "\"");
        // The dot shows only for received messages that have a status not marked listened; sent
        // messages and a null status hide it.
        boolean unheard = message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && message.getReceivedStatus() != null && !message.getReceivedStatus().isListened();
        holder.unread.setVisibility(unheard ? View.VISIBLE : View.GONE);
        return v;
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return new SpannableString(LanguageUtil.getText(RongContext.getInstance(), "rc_message_content_voice"));
    }

    @Override
    public Spannable getReplayContent(VoiceMessage data) {
        return getContentSummary(data);
    }

    @Override
    public Spannable getOfflineContentSummary(String... s) {
        // The offline strings are ignored; the summary does not read its argument, so null is
        // passed.
        return getContentSummary(null);
    }

    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        // With no URI there is nothing to play.
        if (content.getUri() == null) {
            return;
        }
        AudioPlayManager player = AudioPlayManager.getInstance();
        // A tap on the message that is playing stops it instead of restarting it.
        if (content.getUri().equals(player.getPlayingUri())) {
            player.stopPlay();
            return;
        }
        player.startPlay(context, content.getUri());
        // Only the first play of a received message enters this block; once it is marked listened,
        // later taps skip it.
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.getReceivedStatus().isListened()) {
            message.getReceivedStatus().setListened();
            // Passes the updated status to RongIMClient with the message's id, direction and
            // target id.
            RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), message.getMessageDirection(), message.getTargetId());
            // Hides the dot right away instead of waiting for a rebind; the instanceof check keeps
            // a view without a holder from failing the cast.
            Object tag = view.getTag();
            if (tag instanceof ViewHolder) {
                ((ViewHolder) tag).unread.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, VoiceMessage content, UIMessage message) {
    }
}
