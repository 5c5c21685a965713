package com.nj.wellsign.young.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base of the touch handlers of a HandWriterView: one handler at a time gets the view's touch
 * events, according to the tool in use.
 */
public abstract class TouchHandlerABC {
    protected final HandWriterView handWriterView;

    protected TouchHandlerABC(HandWriterView view) {
        handWriterView = view;
    }

    protected Page getPage() {
        return handWriterView.getPage();
    }

    protected Context getContext() {
        return handWriterView.getContext();
    }

    /** Whether the page is shown larger than its initial size. */
    protected boolean isZoom() {
        Page page = getPage();
        return page != null && page.getTransform().scale > page.getInitScale();
    }

    /** Stops the gesture under way (the tool changed). */
    protected void interrupt() {
    }

    protected abstract boolean onTouchEvent(MotionEvent event);

    protected abstract void draw(Canvas canvas, Bitmap drawing);

    protected abstract void destroy();
}
