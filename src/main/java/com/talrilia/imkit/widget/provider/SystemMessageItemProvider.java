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

import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.OfflineMessage;

/**
 * Shows a system message (one kept while the user was offline, "FW:OfflineMsg") as a line of grey
 * text in the middle of the list.
 */
@ProviderTag(messageContent = OfflineMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class SystemMessageItemProvider extends IContainerItemProvider.MessageProvider<OfflineMessage> {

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
    public View bindView(View v, int position, OfflineMessage content, UIMessage message) {
        ((TextView) ((LinearLayout) v).getChildAt(0)).setText(getContentSummary(content));
        return v;
    }

    @Override
    public Spannable getContentSummary(OfflineMessage data) {
        String text = data == null ? null : data.getContent();
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public Spannable getReplayContent(OfflineMessage data) {
        return getContentSummary(data);
    }

    @Override
    public Spannable getOfflineContentSummary(String... s) {
        return new SpannableString(s != null && s.length > 0 && s[0] != null ? s[0] : "");
    }

    @Override
    public void onItemClick(View view, int position, OfflineMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, OfflineMessage content, UIMessage message) {
    }
}
