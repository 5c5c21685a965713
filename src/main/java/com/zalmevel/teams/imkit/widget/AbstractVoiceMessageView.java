/*
 * Base view for a voice message bubble. It inflates a layout supplied by the subclass, sizes the
 * bubble by the message duration, and on click plays the voice file, downloading it first when
 * only a fileId is known. Playback goes through the shared AudioPlayManager, whose listener
 * callbacks start and reset the frame animation on ivAnim. Clicks before any setMessage call are
 * ignored, and detaching the view stops the manager's playback.
 */
package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.audio.AudioPlayManager;
import com.zalmevel.teams.imkit.audio.IAudioPlayListener;
import com.zalmevel.teams.imkit.utils.DensityUtils;
import com.zalmevel.teams.imkit.utils.ThemeUtils;
import com.zalmevel.teams.imlib.callback.DownloadCallback;
import com.zalmevel.teams.net.HttpService;

import java.util.Objects;

public abstract class AbstractVoiceMessageView extends RelativeLayout implements View.OnClickListener {
    protected UIMessage message;
    /**
     * Both colors are read from ThemeUtils once, at construction, so later override changes do not
     * reach an existing view.
     */
    protected int colorPrimary, chatBubbleColor;
    /**
     * This flag blocks further clicks while a download started by this view is in flight, even if
     * the view is rebound to another message meanwhile.
     */
    private boolean isDownloading;

    protected ImageView ivAnim;
    private TextView tvDuration;
    protected View contentLayout;
    private ProgressBar progressBar;
    private Context mContext;

    public AbstractVoiceMessageView(Context context) {
        this(context, null);
    }

    public AbstractVoiceMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractVoiceMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // getInflateLayout is called from here, before subclass field initializers run, so
        // implementations cannot rely on their own instance fields.
        initViews();
    }

    public void setMessage(UIMessage uiMessage) {
        message = uiMessage;
        refreshUI();
    }

    private void initViews() {
        setBackgroundResource(android.R.color.transparent);
        // The layout must provide et_content_layout, et_loading_progress, et_iv_anim and
        // et_tv_duration, and it is attached with this view as its parent.
        inflate(mContext, getInflateLayout(), this);

        colorPrimary = ThemeUtils.getPrimaryColor(getContext());
        chatBubbleColor = ThemeUtils.getChatBubbleColor(getContext());
        contentLayout = findViewById(R.id.et_content_layout);

        progressBar = findViewById(R.id.et_loading_progress);
        ivAnim = findViewById(R.id.et_iv_anim);
        tvDuration = findViewById(R.id.et_tv_duration);

        setOnClickListener(this);
    }

    private void refreshUI() {
        tvDuration.setText(getContext()
                .getString(R.string.et_voice_duration, message.duration));
        // Bubble width grows with the duration, clamped between 60dp and 220dp
        int preferWidth = DensityUtils.dp2px(60f) + (message.duration - 1) * 10;
        int finalWidth = Math.max(
                Math.min(preferWidth, DensityUtils.dp2px((160f + 60f))),
                DensityUtils.dp2px((60f)));
        // The width is changed on LayoutParams that inflation has already given the content
        // layout.
        contentLayout.getLayoutParams().width = finalWidth;
    }

    @Override
    public void onClick(View view) {
        if (message == null || isDownloading)
            return;
        if (message.file != null) {
            playVoice();
        } else if (!TextUtils.isEmpty(message.fileId)) {
            isDownloading = true;
            // The clicked message is captured, so the downloaded file is stored on it even if the
            // view is rebound before the download finishes.
            final UIMessage target = message;
            HttpService.downloadFile(target.fileId, new DownloadCallback() {
                @Override
                public void onSuccess(String fileUri) {
                    isDownloading = false;
                    target.file = Uri.parse("file://" + fileUri);
                    // The voice plays only if this view still shows the same message. Otherwise
                    // the file stays on the message for a later click.
                    if (message == target) {
                        playVoice();
                    }
                }

                @Override
                public void onFailed() {
                    isDownloading = false;
                }
            });
        }
    }

    private void playVoice() {
        final Uri uri = message.file;
        // Clicking the currently playing voice stops it
        if (Objects.equals(AudioPlayManager.getInstance().getPlayingUri(), uri)) {
            AudioPlayManager.getInstance().stopPlay();
            return;
        }
        AudioPlayManager.getInstance().startPlay(mContext.getApplicationContext(),
                uri,
                new IAudioPlayListener() {
                    @Override
                    public void onStart(Uri uri) {
                        if (ivAnim != null && ivAnim.getBackground() instanceof AnimationDrawable) {
                            AnimationDrawable ad = (AnimationDrawable) ivAnim.getBackground();
                            // Looping is forced, so the frames run for the whole playback until
                            // onStop or onComplete.
                            ad.setOneShot(false);
                            ad.start();
                        }
                    }

                    @Override
                    public void onStop(Uri uri) {
                        if (ivAnim != null && ivAnim.getBackground() instanceof AnimationDrawable) {
                            AnimationDrawable ad = (AnimationDrawable) ivAnim.getBackground();
                            ad.stop();
                            // Resetting to the first frame leaves the icon in its idle look.
                            ad.selectDrawable(0);
                        }
                    }

                    @Override
                    public void onComplete(Uri uri) {
                        if (ivAnim != null && ivAnim.getBackground() instanceof AnimationDrawable) {
                            AnimationDrawable ad = (AnimationDrawable) ivAnim.getBackground();
                            ad.stop();
                            ad.selectDrawable(0);
                        }
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This stops whatever the shared manager is playing, not only this view's file.
        AudioPlayManager.getInstance().stopPlay();
    }

    /**
     * Returns the layout resource that is inflated into this view during construction.
     */
    protected abstract int getInflateLayout();
}
