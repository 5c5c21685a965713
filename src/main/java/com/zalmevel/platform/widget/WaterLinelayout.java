package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

/**
 * A LinearLayout that draws the server's watermark over its children (or under them, see
 * isWaterOnTop) when it is enabled for the screen.
 */
public class WaterLinelayout extends LinearLayout {

    private Watermark watermark;
    private boolean enable;
    private boolean waterOnTop = true;
    private final Paint paint;

    public WaterLinelayout(Context context) {
        this(context, null);
    }

    public WaterLinelayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterLinelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = WaterUtil.createPaint(context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /** Whether the watermark is drawn over the children (true) or under them. */
    public void isWaterOnTop(boolean waterOnTop) {
        this.waterOnTop = waterOnTop;
        invalidate();
    }

    /** Sets the watermark and whether this screen shows it. */
    public void setWarterMart(Watermark watermark, boolean enable) {
        this.watermark = watermark;
        this.enable = enable;
        invalidate();
    }

    /** The text drawn now; "" when no watermark shows. */
    public String getWaterText() {
        return enable ? WaterUtil.getWaterText(watermark) : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!waterOnTop) {
            WaterUtil.drawWater(canvas, getWidth(), getHeight(), getWaterText(), paint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (waterOnTop) {
            WaterUtil.drawWater(canvas, getWidth(), getHeight(), getWaterText(), paint);
        }
    }
}
