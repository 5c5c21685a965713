package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.util.LanguageUtil;

/**
 * Records a video for the conversation with the phone's camera: the result is RESULT_OK with
 * the video's address as data, or RESULT_CANCELED when nothing was recorded. Without a camera
 * the screen says so and closes.
 */
public class VideoRecordActivity extends BaseActivity {
    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            DisplayToast(LanguageUtil.getText(this, "no_camera"));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, new Intent().setData(data.getData()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
