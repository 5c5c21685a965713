package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A row of text with a thin line along its bottom, as in the list of common phrases. */
public class BottomTextView extends AppCompatTextView {
    private final Paint linePaint = new Paint();

    public BottomTextView(Context context) {
        this(context, null);
    }

    public BottomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - 1;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }
}
