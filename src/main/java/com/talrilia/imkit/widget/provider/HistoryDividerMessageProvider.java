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

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.HistoryDividerMessage;

import weaver.fw.com.util.LanguageUtil;

/**
 * Shows the line that parts the earlier messages from the new ones.
 */
@ProviderTag(messageContent = HistoryDividerMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class HistoryDividerMessageProvider extends IContainerItemProvider.MessageProvider<HistoryDividerMessage> {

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
    public View bindView(View v, int position, HistoryDividerMessage content, UIMessage message) {
        LinearLayout row = (LinearLayout) v;
        ((TextView) row.getChildAt(0)).setText(getContentSummary(content));
        return v;
    }

    @Override
    public Spannable getContentSummary(HistoryDividerMessage data) {
        if (data == null) {
            return new SpannableString("");
        }
        String summary = data.getContent();
        return new SpannableString(summary == null ? "" : summary);
    }

    @Override
    public Spannable getReplayContent(HistoryDividerMessage data) {
        return getContentSummary(data);
    }

    /** The summary of a message of this type that came while offline: its text (s[0]). */
    @Override
    public Spannable getOfflineContentSummary(String... s) {
        return new SpannableString(s != null && s.length > 0 && s[0] != null ? s[0] : "");
    }

    @Override
    public void onItemClick(View view, int position, HistoryDividerMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, HistoryDividerMessage content, UIMessage message) {
    }
}
