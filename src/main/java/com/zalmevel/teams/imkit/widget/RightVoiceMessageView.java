package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.zalmevel.teams.imkit.R;

/**
 * The voice message bubble of own messages (sent by the login user), on the right with the avatar at the end.
 */
public class RightVoiceMessageView extends AbstractVoiceMessageView {

    public RightVoiceMessageView(Context context) {
        this(context, null);
    }

    public RightVoiceMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightVoiceMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Own voice messages are drawn in the chat bubble colour of the theme.
        contentLayout.getBackground().mutate().setColorFilter(chatBubbleColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.et_voice_message_right;
    }
}
