package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.widget.WaterMarkDrawer;

/**
 * A layer that draws the server's watermark over what it holds (the pictures being viewed),
 * when the watermark is on for that place.
 */
public class WaterView extends FrameLayout {
    private final WaterMarkDrawer water;

    public WaterView(Context context) {
        this(context, null);
    }

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        water = new WaterMarkDrawer(this);
    }

    public void setWarterMart(Watermark watermark, boolean enable) {
        water.setWatermark(watermark, enable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        water.drawOver(canvas);
    }
}
