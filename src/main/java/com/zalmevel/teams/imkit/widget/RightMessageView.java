package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.zalmevel.teams.imkit.R;

/**
 * The message bubble of own messages (sent by the login user), on the right with the avatar at the end.
 */
public class RightMessageView extends AbstractMessageView {

    public RightMessageView(Context context) {
        this(context, null);
    }

    public RightMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Own messages are drawn in the chat bubble colour of the theme.
        tvLayout.getBackground().mutate().setColorFilter(chatBubbleColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.et_message_view_right;
    }
}
