package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.model.UIMessage;

import io.rong.imlib.model.MessageContent;

/**
 * Shows a notice-like message as a line of grey text in the middle of the list; each subclass says which text.
 */
public abstract class GreyTextMessageProvider<K extends MessageContent> extends IContainerItemProvider.MessageProvider<K> {

    /** The text shown for a message of this type; never called with null. */
    protected abstract String summaryOf(K data);

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setTextSize(12);
        text.setGravity(Gravity.CENTER);
        row.addView(text);
        return row;
    }

    @Override
    public View bindView(View v, int position, K content, UIMessage message) {
        LinearLayout row = (LinearLayout) v;
        ((TextView) row.getChildAt(0)).setText(getContentSummary(content));
        return v;
    }

    @Override
    public Spannable getContentSummary(K data) {
        if (data == null) {
            return new SpannableString("");
        }
        String summary = summaryOf(data);
        return new SpannableString(summary == null ? "" : summary);
    }

    @Override
    public Spannable getReplayContent(K data) {
        return getContentSummary(data);
    }

    /** The summary of a message of this type that came while offline: its text (s[0]). */
    @Override
    public Spannable getOfflineContentSummary(String... s) {
        return new SpannableString(s != null && s.length > 0 && s[0] != null ? s[0] : "");
    }

    @Override
    public void onItemClick(View view, int position, K content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, K content, UIMessage message) {
    }
}
