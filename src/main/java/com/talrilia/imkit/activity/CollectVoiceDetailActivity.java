/*
 * Shows the details screen for a saved voice message: a bubble whose width follows the message
 * duration, a source label, and tap-to-play that toggles playback. Playback runs through an
 * IVoiceHandler.VoiceHandler, and its PlayListener callbacks drive the speaker animation and audio
 * focus. The current animationDrawable is shared state: each play tap replaces it, and the
 * listener and onDestroy start or stop whichever one is current. onCreate must read the intent
 * extras before calling initView, because initView reads voiceMessage.
 */
package com.talrilia.imkit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.utils.IVoiceHandler;
import com.talrilia.message.VoiceMessage;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class CollectVoiceDetailActivity extends BaseActivity {
    /**
     * Read from the "voice" extra. Its duration sizes the bubble, and its uri is both what gets
     * played and what is compared with the handler's current uri.
     */
    private VoiceMessage voiceMessage;
    private ImageView iv_voice;
    /**
     * Null until the first tap. After that, a new instance is created on every play.
     */
    AnimationDrawable animationDrawable;
    IVoiceHandler mVoiceHandler;
    private String show_source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_voice_layout);
        Intent intent = getIntent();
        mVoiceHandler = new IVoiceHandler.VoiceHandler(this);
        // The listener is registered before any play call, so the play and finish callbacks reach
        // this activity.
        mVoiceHandler.setPlayListener(new PlayListener());
        voiceMessage = (VoiceMessage) intent.getParcelableExtra("voice");
        show_source = intent.getStringExtra("show_source");
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(this, "details"));
        TextView tv_show = (TextView) findViewById(R.id.tv_show);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        TextView tv_duration = (TextView) findViewById(R.id.tv_duration);
        LinearLayout ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // bubble width grows with the voice duration
        float scale = dm.density;
        // The width is (duration + 100) dp converted to pixels. For example, duration 10 at
        // density 2.0 gives (10 + 100) * 2 = 220 px.
        int width = (int) ((voiceMessage.getDuration() + 100) * scale);
        ll_voice.getLayoutParams().width = width;
        tv_show.setText(show_source);
        // The duration is shown with a trailing double-quote mark.
        tv_duration.setText(voiceMessage.getDuration() + "\"");
        ll_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A tap while this same uri is playing stops it. Otherwise any other playing
                    // uri is stopped first, then a fresh receive animation is set and playback
                    // starts.
                    if (mVoiceHandler.getCurrentPlayUri() != null && mVoiceHandler.getCurrentPlayUri().equals(voiceMessage.getUri())) {
                        mVoiceHandler.stop();
                    } else {
                        if (mVoiceHandler.getCurrentPlayUri() != null)
                            mVoiceHandler.stop();
                        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rc_an_voice_receive);
                        iv_voice.setImageDrawable(animationDrawable);
                        // Mode 0 is used for a user tap. onCover replays with mode 2.
                        mVoiceHandler.play(CollectVoiceDetailActivity.this, voiceMessage.getUri(), 0);
                        animationDrawable.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    class PlayListener implements IVoiceHandler.OnPlayListener {

        @Override
        public void onPlay(Context context, boolean playFromSpeaker, int mSate) {

            muteAudioFocus(context, true);
            if (animationDrawable != null) {
                animationDrawable.start();
            }


        }

        @Override
        public void onCover(boolean cover) {
            if (cover) {
                mVoiceHandler.play(CollectVoiceDetailActivity.this, voiceMessage.getUri(), 2);
            }
        }

        @Override
        public void onStop() {

            // Gives up audio focus, makes sure the handler is stopped and freezes the animation.
            muteAudioFocus(CollectVoiceDetailActivity.this, false);
            mVoiceHandler.stop();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }

        }

        @Override
        public void onFinish() {

            // Does the same as onStop, and also swaps the animation back to the static receive
            // icon.
            mVoiceHandler.stop();
            muteAudioFocus(CollectVoiceDetailActivity.this, false);
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            iv_voice.setImageResource(R.drawable.rc_ic_voice_receive);


        }
    }

    /**
     * Returns true only when the focus request or abandon is granted. A null context or an API
     * level below 8 returns false without touching AudioManager. A null listener is passed, so
     * focus changes are not reported back.
     */
    private boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null)
            return false;

        // audio focus needs API level 8
        if (Build.VERSION.SDK_INT < 8)
            return false;

        boolean bool = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute)
            bool = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT));
        else
            bool = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == am.abandonAudioFocus(null));

        return bool;
    }

    @Override
    protected void onDestroy() {
        // Tears down like onFinish. Any exception is printed instead of propagated.
        super.onDestroy();
        try {
            mVoiceHandler.stop();
            muteAudioFocus(CollectVoiceDetailActivity.this, false);
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            iv_voice.setImageResource(R.drawable.rc_ic_voice_receive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
