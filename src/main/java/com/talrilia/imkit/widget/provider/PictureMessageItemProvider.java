/*
 * Base provider for message rows that show a picture above a line of text. newView builds a
 * vertical LinearLayout with an AsyncImageView as child 0 and a TextView as child 1. bindView
 * depends on that order: it fills the picture through the subclass's setPicture and the text
 * through getContentSummary. The reply content is the same summary, while offline summaries use
 * the first string passed in.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.AsyncImageView;

import io.rong.imlib.model.MessageContent;

/**
 * Shows a message as a picture with its summary under it; the subclass puts the picture in.
 */
public abstract class PictureMessageItemProvider<K extends MessageContent> extends IContainerItemProvider.MessageProvider<K> {

    /** Puts the picture of content into image. */
    protected abstract void setPicture(AsyncImageView image, K content);

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        AsyncImageView image = new AsyncImageView(context);
        // Converts 120 dp to pixels. For example, density 2.0 gives a square image of 240 px a
        // side, and the int cast truncates any fraction toward zero.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        row.addView(text);
        return row;
    }

    @Override
    public View bindView(View v, int position, K content, UIMessage message) {
        LinearLayout row = (LinearLayout) v;
        // The child indexes must match the order newView added the views; a row built any other
        // way would fail these casts.
        setPicture((AsyncImageView) row.getChildAt(0), content);
        ((TextView) row.getChildAt(1)).setText(getContentSummary(content));
        return v;
    }

    @Override
    public Spannable getReplayContent(K data) {
        // Reply content is the same text as the row's caption.
        return getContentSummary(data);
    }

    /** The summary of a message of this type that came while offline: its text (s[0]). */
    @Override
    public Spannable getOfflineContentSummary(String... s) {
        // A null array, an empty array and a null first element each give an empty summary.
        return new SpannableString(s != null && s.length > 0 && s[0] != null ? s[0] : "");
    }

    @Override
    public void onItemClick(View view, int position, K content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, K content, UIMessage message) {
    }
}
