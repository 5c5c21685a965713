package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalmevel.teams.imkit.R;

/**
 * The voice message bubble of other people's messages, on the left with the avatar at the start.
 */
public class LeftVoiceMessageView extends AbstractVoiceMessageView {

    public LeftVoiceMessageView(Context context) {
        this(context, null);
    }

    public LeftVoiceMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftVoiceMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.et_voice_message_left;
    }
}
