/*
 * Opened through launch with a file path in an Intent extra. It plays that file in a VideoView
 * with a MediaController attached, and without a path it shows an empty player.
 */
package com.zalmevel.teams.im.ettalk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a video file of the phone (chosen in the keyboard's recent pictures), with the system's
 * play controls.
 */
public class VideoPreviewActivity extends BaseActivity {

    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";

    public static void launch(Context context, String filePath) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // launch stores the path under EXTRA_FILE_PATH. If the screen is opened without that extra
        // this is null, and nothing is loaded or started.
        String path = getIntent().getStringExtra(EXTRA_FILE_PATH);
        if (path != null) {
            videoView.setVideoURI(Uri.parse("file://" + path));
            videoView.start();
        }
    }
}
