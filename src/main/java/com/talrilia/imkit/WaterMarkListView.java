package com.talrilia.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

/**
 * A list that draws the server's watermark over its rows when the watermark is on for it.
 */
public class WaterMarkListView extends ListView {
    private final Paint paint;
    private Watermark watermark;
    private boolean enable;

    public WaterMarkListView(Context context) {
        this(context, null);
    }

    public WaterMarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
