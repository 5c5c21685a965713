/*
 * A ListView that hands the given watermark and its on or off flag to a WaterMarkDrawer made for
 * this view, and in dispatchDraw paints the rows first and the drawer's mark after them.
 */
package com.talrilia.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.widget.WaterMarkDrawer;

/**
 * A list that draws the server's watermark over its rows when the watermark is on for it.
 */
public class WaterMarkListView extends ListView {
    private final WaterMarkDrawer water;

    public WaterMarkListView(Context context) {
        this(context, null);
    }

    public WaterMarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        water = new WaterMarkDrawer(this);
    }

    public void setWarterMart(Watermark watermark, boolean enable) {
        water.setWatermark(watermark, enable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // After super, so the rows cannot cover the mark.
        water.drawOver(canvas);
    }
}
