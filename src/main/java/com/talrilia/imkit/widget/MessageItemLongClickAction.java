package com.talrilia.imkit.widget;

import android.content.Context;
import android.view.View;

import com.talrilia.imkit.model.UIMessage;

import weaver.fw.com.util.LanguageUtil;

/**
 * One entry of the menu a long press on a message opens: its title (a text key of the program),
 * its picture, the messages it applies to (the filter), its place in the menu (priority, higher
 * first) and what it does. Entries the server sends carry the media id of their picture.
 */
public class MessageItemLongClickAction {

    public interface MessageItemLongClickListener {
        boolean onMessageItemLongClick(Context context, View view, UIMessage message);
    }

    public interface Filter {
        boolean filter(UIMessage message);
    }

    public final MessageItemLongClickListener listener;
    public final int priority;
    private final String title;
    private final int iconResId;
    private final String iconMediaId;
    private final Filter filter;

    private MessageItemLongClickAction(Builder builder) {
        listener = builder.listener;
        priority = builder.priority;
        title = builder.title;
        iconResId = builder.iconResId;
        iconMediaId = builder.iconMediaId;
        filter = builder.filter;
    }

    /** The title in the program's language (the title is a key of its texts). */
    public String getTitle(Context context) {
        return LanguageUtil.getText(context, title);
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconMediaId() {
        return iconMediaId;
    }

    /** Whether the entry applies to message (always, without a filter). */
    public boolean filter(UIMessage message) {
        return filter == null || filter.filter(message);
    }

    public static class Builder {
        private MessageItemLongClickListener listener;
        private int priority;
        private String title;
        private int iconResId;
        private String iconMediaId;
        private Filter filter;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder iconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder iconMediaId(String iconMediaId) {
            this.iconMediaId = iconMediaId;
            return this;
        }

        public Builder actionListener(MessageItemLongClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder showFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public MessageItemLongClickAction build() {
            return new MessageItemLongClickAction(this);
        }
    }
}
