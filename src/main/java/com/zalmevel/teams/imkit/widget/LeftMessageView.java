package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalmevel.teams.imkit.R;

/**
 * The message bubble of other people's messages, on the left with the avatar at the start.
 */
public class LeftMessageView extends AbstractMessageView {

    public LeftMessageView(Context context) {
        this(context, null);
    }

    public LeftMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.et_message_view_left;
    }
}
