/*
 * Builds a black frame in code holding a centred VideoView and a hidden error text, picks the
 * source with source(), and starts playback with a media controller. The error text is shown when
 * there is no source or when the player reports an error. onDestroy stops playback.
 */
package com.talrilia.imkit.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import weaver.fw.com.util.LanguageUtil;

/**
 * Plays the video of a message: the downloaded file ("video_path") when it is on the device,
 * else its address ("url"); "video_name" is the page's title. A video that cannot be played
 * says so.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    private VideoView videoView;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("video_name");
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(this);
        errorView.setTextColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(LanguageUtil.getText(this, "video_play_failed"));
        errorView.setVisibility(TextView.GONE);
        root.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // The source is null when the file is absent and there is no "url", and then the
        // controller and player are never set up.
        Uri source = source();
        if (source == null) {
            errorView.setVisibility(TextView.VISIBLE);
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                errorView.setVisibility(TextView.VISIBLE);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the error text is the only notice.
                return true;
            }
        });
        videoView.setVideoURI(source);
        videoView.start();
    }

    private Uri source() {
        String path = getIntent().getStringExtra("video_path");
        // A path that is given but no longer exists on the device falls through to the address, so
        // a deleted download still plays from the network.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return Uri.fromFile(new File(path));
        }
        String url = getIntent().getStringExtra("url");
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the player when the page goes; the null check covers a page
        // destroyed before onCreate set the view.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
