package com.talrilia.imkit.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.talrilia.message.ImageMessage;

import io.rong.imlib.model.Message;

/**
 * Shows the picture of an image message ("message") on its own: the full picture when it is on
 * the device or at its address, else its thumbnail. A tap closes it.
 */
public class PicturePagerActivity extends AppCompatActivity {
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        Message message = getIntent().getParcelableExtra("message");
        Uri picture = message != null && message.getContent() instanceof ImageMessage ? pictureOf((ImageMessage) message.getContent()) : null;
        if (picture != null) {
            Glide.with(this).load(picture).into(image);
        }
    }

    static Uri pictureOf(ImageMessage content) {
        if (content.getLocalUri() != null) return content.getLocalUri();
        if (content.getRemoteUri() != null) return content.getRemoteUri();
        return content.getThumUri();
    }

    ImageView getImageView() {
        return image;
    }
}
