package com.talrilia.imkit.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.model.Message;

/**
 * The quoted message of a reply: the messages being replied to, by their message id, and the
 * colours of a quote, which must stay readable on the colour of the bubble it is drawn in.
 */
public class ReplyMessageUtil {
    /** The messages quoted by replies, by the quoted message's id. */
    public static final Map<String, Message> replyMessageCache = new ConcurrentHashMap<>();

    private static final String SEND_BUBBLE = "#A1D3FF";
    private static final String RECEIVE_BUBBLE = "#FFFFFF";

    /** Keeps message as the one quoted by replies to messageId. */
    public static void putReplyMessageToCacheAndData(String messageId, Message message) {
        if (!TextUtils.isEmpty(messageId) && message != null) {
            replyMessageCache.put(messageId, message);
        }
    }

    /** Whether a bubble of this colour ("#rrggbb"; else the direction's own) is dark. */
    static boolean isDark(Message.MessageDirection direction, String bubbleColor) {
        int color;
        try {
            color = Color.parseColor(bubbleColor != null && bubbleColor.startsWith("#") ? bubbleColor
                    : (direction == Message.MessageDirection.SEND ? SEND_BUBBLE : RECEIVE_BUBBLE));
        } catch (IllegalArgumentException e) {
            color = Color.parseColor(direction == Message.MessageDirection.SEND ? SEND_BUBBLE : RECEIVE_BUBBLE);
        }
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 140;
    }

    public static void setReplyTextViewColor(Message.MessageDirection direction, String bubbleColor, TextView name, TextView content) {
        boolean dark = isDark(direction, bubbleColor);
        if (name != null) name.setTextColor(dark ? Color.parseColor("#E6FFFFFF") : Color.parseColor("#FF666666"));
        if (content != null) content.setTextColor(dark ? Color.parseColor("#B3FFFFFF") : Color.parseColor("#FF999999"));
    }

    public static void setReplyTextViewColor(Message.MessageDirection direction, String bubbleColor, TextView title) {
        setReplyTextViewColor(direction, bubbleColor, title, null);
    }

    /** As setReplyTextViewColor, with the links of the quote in a colour readable on the bubble. */
    public static void setReplyTextViewColorAndLinkColor(Message.MessageDirection direction, String bubbleColor, TextView name, TextView content) {
        setReplyTextViewColor(direction, bubbleColor, name, content);
        if (content != null) {
            content.setLinkTextColor(isDark(direction, bubbleColor) ? Color.WHITE : Color.parseColor("#FF4997D9"));
        }
    }
}
