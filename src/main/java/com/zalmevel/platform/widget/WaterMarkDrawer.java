package com.zalmevel.platform.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

/**
 * The server's watermark of one view: drawn over its children (or under them, see setWaterOnTop)
 * when it is enabled for the screen.
 */
public final class WaterMarkDrawer {

    private final View view;
    private Watermark watermark;
    private boolean enable;
    private boolean waterOnTop = true;
    private final Paint paint;

    public WaterMarkDrawer(View view) {
        this.view = view;
        paint = WaterUtil.createPaint(view.getContext().getResources().getDisplayMetrics().density);
        view.setWillNotDraw(false);
    }

    public void setWaterOnTop(boolean waterOnTop) {
        this.waterOnTop = waterOnTop;
        view.invalidate();
    }

    public void setWatermark(Watermark watermark, boolean enable) {
        this.watermark = watermark;
        this.enable = enable;
        view.invalidate();
    }

    public String getWaterText() {
        return enable ? WaterUtil.getWaterText(watermark) : "";
    }

    /** Draws the watermark in onDraw, under the children, when it is not on top. */
    public void drawUnder(Canvas canvas) {
        if (!waterOnTop) {
            draw(canvas);
        }
    }

    /** Draws the watermark in dispatchDraw, over the children, when it is on top. */
    public void drawOver(Canvas canvas) {
        if (waterOnTop) {
            draw(canvas);
        }
    }

    private void draw(Canvas canvas) {
        WaterUtil.drawWater(canvas, view.getWidth(), view.getHeight(), getWaterText(), paint);
    }
}
