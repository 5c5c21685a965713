/*
 * A screen that is only a black, tap-to-close ImageView; Glide loads the GifEmojiMessage's content
 * as a GIF into it, fitted to the screen.
 */
package com.talrilia.imkit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.talrilia.message.GifEmojiMessage;

/**
 * Shows an animated emoji ("message", its address as the content) large; a tap closes it.
 */
public class EmojiImageShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        GifEmojiMessage message = getIntent().getParcelableExtra("message");
        // Without a message, or with empty content, nothing is loaded and the screen stays black
        // until tapped.
        if (message != null && !TextUtils.isEmpty(message.getContent())) {
            // Glide.with(this) ties the load to this activity, so it stops when the activity is
            // destroyed.
            Glide.with(this).asGif().load(message.getContent()).into(image);
        }
    }
}
