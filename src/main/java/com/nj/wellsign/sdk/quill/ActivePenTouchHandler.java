/*
 * Pen-mode handler that consumes no touch events itself, because onTouch returns false for every
 * event. drawContent draws the bitmap through drawTransformed with the eight stored gesture
 * coordinates when a pointer is tracked, and unscaled otherwise.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 主动笔模式处理类
 */
public class ActivePenTouchHandler extends AbstractPenHandler {

    protected ActivePenTouchHandler(HandWriterView view) {
        super(view);
        Log.e("TouchHandlerActivePen","TouchHandlerActivePen");
    }

    private float x1, y1, x2, y2, x3, y3, x4, y4;
    private int pointerId = -1;
    
    @Override
    protected void drawContent(Canvas canvas, Bitmap bitmap) {
        // -1 means no tracked pointer, and the bitmap is then drawn unscaled at the origin.
        if(pointerId!=-1)	
        drawTransformed(canvas, bitmap, x1, x2, x3, x4, y1, y2, y3, y4);
        else
            canvas.drawBitmap(bitmap, 0, 0, null);
    }
    
    @Override
    protected void prepare() {
    }
    
    @Override
    protected void reset()
    {
    	super.reset();
    	// Clearing pointerId after super.reset() makes the next drawContent draw the bitmap
    	// untransformed.
    	pointerId = -1;
    }//end reset()
    
	@Override
	protected boolean onTouch(MotionEvent event) {
		return false;
	}

}
