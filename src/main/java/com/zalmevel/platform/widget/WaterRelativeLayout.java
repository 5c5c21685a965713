package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalmevel.platform.bean.Watermark;

/**
 * A RelativeLayout that draws the server's watermark over its children (or under them, see
 * isWaterOnTop) when it is enabled for the screen.
 */
public class WaterRelativeLayout extends RelativeLayout {

    private final WaterMarkDrawer water;

    public WaterRelativeLayout(Context context) {
        this(context, null);
    }

    public WaterRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        water = new WaterMarkDrawer(this);
    }

    /** Whether the watermark is drawn over the children (true) or under them. */
    public void isWaterOnTop(boolean waterOnTop) {
        water.setWaterOnTop(waterOnTop);
    }

    /** Sets the watermark and whether this screen shows it. */
    public void setWarterMart(Watermark watermark, boolean enable) {
        water.setWatermark(watermark, enable);
    }

    /** The text drawn now; "" when no watermark shows. */
    public String getWaterText() {
        return water.getWaterText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        water.drawUnder(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        water.drawOver(canvas);
    }
}
