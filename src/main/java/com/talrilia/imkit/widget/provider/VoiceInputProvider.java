package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.InputView;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The voice side of the input bar (the kit's secondary input provider). It holds the longest
 * recording the voice pager allows, in seconds; while it is the bar, a tap on it brings the text
 * input back, whose voice pager records.
 */
public class VoiceInputProvider extends InputProvider.MainInputProvider {
    /** Thrown when the recorder can't be started or stopped. */
    public static class VoiceException extends RuntimeException {
        public VoiceException(Throwable cause) {
            super(cause);
        }
    }

    private int mMaxVoiceDuration = 60;

    public VoiceInputProvider(RongContext context) {
        super(context);
    }

    public void setMaxVoiceDuration(int duration) {
        mMaxVoiceDuration = duration;
    }

    public int getMaxVoiceDuration() {
        return mMaxVoiceDuration;
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.voice_input_icon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final InputView inputView) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(LanguageUtil.getText(inflater.getContext(), "rc_audio_input"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputView.mMainProvider == VoiceInputProvider.this && inputView.mSlaveProvider != null) {
                    inputView.setInputProvider(inputView.mSlaveProvider, VoiceInputProvider.this);
                }
            }
        });
        return view;
    }
}
