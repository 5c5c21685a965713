package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * An image view that loads its picture (a portrait, a thumbnail) from an address in the
 * background, showing a default picture until then; drawn as a circle or with round corners
 * when asked.
 */
public class AsyncImageView extends AppCompatImageView {
    private boolean isCircle;
    private int cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCircle(boolean circle) {
        isCircle = circle;
        invalidate();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    /** Loads url; until it comes (or when there is none) shows defaultResId. */
    public void setAvatar(String url, int defaultResId) {
        if (TextUtils.isEmpty(url)) {
            try {
                Glide.with(getContext()).clear(this);
            } catch (IllegalArgumentException ignored) {
            }
            if (defaultResId != 0) setImageResource(defaultResId);
            return;
        }
        try {
            if (defaultResId != 0) {
                Glide.with(getContext()).load(url).placeholder(defaultResId).error(defaultResId).into(this);
            } else {
                Glide.with(getContext()).load(url).into(this);
            }
        } catch (IllegalArgumentException e) {
            if (defaultResId != 0) setImageResource(defaultResId);
        }
    }

    public void setAvatar(Uri uri) {
        setAvatar(uri == null ? null : uri.toString(), 0);
    }

    public void setResource(Uri uri) {
        setAvatar(uri);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if ((!isCircle && cornerRadius <= 0) || !(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        rect.set(0, 0, getWidth(), getHeight());
        if (isCircle) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }
}
