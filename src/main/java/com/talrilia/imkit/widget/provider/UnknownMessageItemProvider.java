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
import io.rong.imlib.model.UnknownMessage;

import weaver.fw.com.util.LanguageUtil;

/**
 * Shows a message of a type this program does not know, as a line saying so.
 */
@ProviderTag(messageContent = UnknownMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class UnknownMessageItemProvider extends IContainerItemProvider.MessageProvider<UnknownMessage> {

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
    public View bindView(View v, int position, UnknownMessage content, UIMessage message) {
        LinearLayout row = (LinearLayout) v;
        ((TextView) row.getChildAt(0)).setText(getContentSummary(content));
        return v;
    }

    @Override
    public Spannable getContentSummary(UnknownMessage data) {
        if (data == null) {
            return new SpannableString("");
        }
        String summary = LanguageUtil.getText(RongContext.getInstance(), "rc_message_unknown");
        return new SpannableString(summary == null ? "" : summary);
    }

    @Override
    public Spannable getReplayContent(UnknownMessage data) {
        return getContentSummary(data);
    }

    /** The summary of a message of this type that came while offline: its text (s[0]). */
    @Override
    public Spannable getOfflineContentSummary(String... s) {
        return new SpannableString(s != null && s.length > 0 && s[0] != null ? s[0] : "");
    }

    @Override
    public void onItemClick(View view, int position, UnknownMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, UnknownMessage content, UIMessage message) {
    }
}
