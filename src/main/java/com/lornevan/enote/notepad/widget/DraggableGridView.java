/*
 * Reorders page thumbnails by dragging. A caller arms a drag with sendMsgDelayed; if the finger
 * stays down for the delay, the handler starts the drag by hiding the cell and floating a snapshot
 * of it in a window. Each move places that image under the finger and, through the adapter, swaps
 * the dragged page with the cell below it. Lifting the finger removes the image and hands the
 * final position to the adapter, while cancelDrag ends the drag without telling the adapter.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.ui.adapter.BrowserGridAdapter;

/**
 * Grid of page thumbnails that supports drag to reorder: a long press held for a moment starts
 * the drag, a translucent copy of the cell follows the finger, and the cells make room where it
 * passes.
 */
public class DraggableGridView extends GridView {
    /**
     * Message id of a pending drag start; its arg1 carries the cell position.
     */
    private static final int DRAG_MODE_MSG = 10002;
    /** Milliseconds between sendMsgDelayed and the start of a drag. */
    private static final int DRAG_MODE_DELAY = 500;

    private BrowserController browserController;
    private boolean isDragMode;
    /**
     * Set once a move has swapped pages during the current drag, and readable after the drop.
     */
    private boolean isDataChanged;
    private int dragPosition = INVALID_POSITION;
    private int downX;
    private int downY;
    /**
     * The finger's offset inside the dragged cell, so the grab point stays under the finger.
     */
    private int dragPointX;
    private int dragPointY;
    /**
     * Difference between screen and view coordinates at touch down, used to place the floating
     * window in screen coordinates.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private ImageView dragImageView;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == DRAG_MODE_MSG) {
                startDrag(message.arg1);
            }
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrowserController(BrowserController browserController) {
        this.browserController = browserController;
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    /** Starts dragging the cell at that position unless the finger leaves first. */
    public void sendMsgDelayed(int position) {
        handler.removeMessages(DRAG_MODE_MSG);
        // A drag needs the controller's consent, a real cell and at least two pages, since a
        // single page has nothing to swap with.
        if (browserController.isStartDragEnable() && position != INVALID_POSITION && getAdapter().getCount() >= 2) {
            handler.sendMessageDelayed(handler.obtainMessage(DRAG_MODE_MSG, position, 0), DRAG_MODE_DELAY);
        }
    }

    public void cancelDrag() {
        isDataChanged = false;
        isDragMode = false;
        stopDrag();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Raw minus local coordinates gives the grid's screen origin; e.g. raw 180 with
                // local 130 gives 50.
                dragOffsetX = (int) event.getRawX() - x;
                dragOffsetY = (int) event.getRawY() - y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragMode) {
                    onDrag(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the pending message here means that a press released before the delay
                // never starts a drag.
                handler.removeMessages(DRAG_MODE_MSG);
                if (isDragMode) {
                    onDrop();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startDrag(int position) {
        // Positions are adapter indexes but children are only the visible cells, hence the
        // subtraction; a cell scrolled out of view gives null and no drag.
        View itemView = getChildAt(position - getFirstVisiblePosition());
        if (itemView == null) {
            return;
        }
        browserController.exitSelectMode(false);
        browserController.enterDragMode();
        isDragMode = true;
        isDataChanged = false;
        dragPosition = position;
        dragPointX = downX - itemView.getLeft();
        dragPointY = downY - itemView.getTop();
        itemView.setDrawingCacheEnabled(true);
        // The cached image is copied before the cache is disabled, because disabling it releases
        // the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);
        // The cell is hidden so that only the floating copy shows the page being carried.
        itemView.setVisibility(View.INVISIBLE);
        // Removes any floating image left over from an earlier drag before the new one is added.
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Places the copy exactly over the cell; e.g. finger at 130, cell left at 100 and origin
        // at 50 give dragPointX 30 and window x 150.
        windowParams.x = downX - dragPointX + dragOffsetX;
        windowParams.y = downY - dragPointY + dragOffsetY;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so moves keep reaching this grid rather than the floating window.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.alpha = 0.8f;
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.argb(100, 153, 153, 153));
        imageView.setImageBitmap(bitmap);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    private void onDrag(int x, int y) {
        if (dragImageView != null) {
            windowParams.x = x - dragPointX + dragOffsetX;
            windowParams.y = y - dragPointY + dragOffsetY;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        int newPosition = pointToPosition(x, y);
        // Each time the finger enters another cell the two pages swap and dragPosition follows, so
        // a long drag becomes a chain of swaps.
        if (newPosition != INVALID_POSITION && newPosition != dragPosition) {
            ((BrowserGridAdapter) getAdapter()).exchangePages(dragPosition, newPosition);
            dragPosition = newPosition;
            isDataChanged = true;
        }
    }

    private void onDrop() {
        stopDrag();
        isDragMode = false;
        BrowserGridAdapter adapter = (BrowserGridAdapter) getAdapter();
        if (isDataChanged) {
            // The adapter learns of a new order only when at least one swap happened.
            adapter.draggedChangeData(dragPosition);
        }
        adapter.showDropItem(true);
        adapter.notifyDataSetChanged();
        browserController.setSelectedPosition(dragPosition);
    }

    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }
}
