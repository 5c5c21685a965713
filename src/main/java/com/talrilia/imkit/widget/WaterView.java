package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

/**
 * A layer that draws the server's watermark over what it holds (the pictures being viewed),
 * when the watermark is on for that place.
 */
public class WaterView extends FrameLayout {
    private final Paint paint;
    private Watermark watermark;
    private boolean enable;

    public WaterView(Context context) {
        this(context, null);
    }

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint = WaterUtil.createPaint(getResources().getDisplayMetrics().density);
    }

    public void setWarterMart(Watermark watermark, boolean enable) {
        this.watermark = watermark;
        this.enable = enable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (enable) {
            WaterUtil.drawWater(canvas, getWidth(), getHeight(), WaterUtil.getWaterText(watermark), paint);
        }
    }
}
