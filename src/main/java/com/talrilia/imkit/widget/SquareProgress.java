package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress of a file's upload or download over its icon: a dark veil that shrinks from the
 * top as the progress (0 to 100) grows, with the percentage in the middle.
 */
public class SquareProgress extends View {
    private final Paint veil = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public SquareProgress(Context context) {
        this(context, null);
    }

    public SquareProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        veil.setColor(Color.argb(120, 0, 0, 0));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float covered = getHeight() * (100 - progress) / 100f;
        canvas.drawRect(0, 0, getWidth(), covered, veil);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, text);
    }
}
