/*
 * launch packs the path and the media type into the intent and starts this screen for a result.
 * onCreate builds the whole layout in code: a black FrameLayout holds either a VideoView that
 * starts at once or an ImageView decoded from the file, with the two buttons overlaid at the
 * bottom. The result carries no data, so the caller has to keep the path it passed.
 */
package com.zalmevel.teams.imkit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a picture or video just taken; "确定" accepts it (RESULT_OK), "重拍" returns to the camera.
 */
public class QuickPreviewActivity extends AppCompatActivity {
    public static final String EXTRA_PATH = "EXTRA_PATH";
    public static final String EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE";

    /**
     * requestCode comes back in the caller's onActivityResult with RESULT_OK or RESULT_CANCELED.
     */
    public static void launch(Activity activity, String path, int mediaType, int requestCode) {
        Intent intent = new Intent(activity, QuickPreviewActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_MEDIA_TYPE, mediaType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A missing type falls back to TYPE_NONE, which takes the picture branch.
        int mediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, CameraActivity.TYPE_NONE);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        if (mediaType == CameraActivity.TYPE_VIDEO) {
            VideoView video = new VideoView(this);
            // The extra holds a plain file path; the file scheme turns it into a Uri the VideoView
            // accepts.
            video.setVideoURI(Uri.parse("file://" + path));
            root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            video.start();
        } else {
            ImageView image = new ImageView(this);
            // decodeFile yields null for an unreadable file, leaving the view blank.
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        LinearLayout buttons = new LinearLayout(this);
        Button retake = new Button(this);
        retake.setText("重拍");
        retake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back key also ends with RESULT_CANCELED, the activity default.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        buttons.addView(retake);
        buttons.addView(confirm);
        // Added last so the buttons are drawn over the media.
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }
}
