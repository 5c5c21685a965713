/*
 * Adds press-and-drag reordering of pages to an expandable list of groups and children. A touch
 * down records the row under the finger, and sendMsgDelayed, called from outside, posts a message
 * that after 500 ms turns on drag mode and snapshots that row into a floating overlay window. Move
 * events then slide the overlay, scroll near the screen edges and place a separate split line view
 * above the row being hovered. Release or a hover event drops the item, maps flat rows to group
 * and child positions, and asks the BrowserListAdapter to exchange pages. The touch handler, the
 * message handler and the drop code share the position and offset fields recorded at touch down.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.logic.model.browser.DragMode;
import com.lornevan.enote.notepad.ui.adapter.BrowserListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DragableExpandListView extends ExpandableListView {

    /**
     * Raw y thresholds that trigger auto scrolling while dragging
     **/
    private static final int UP_SCROLL_BOUNCE = 180;
    private static final int DOWN_SCROLL_BOUNCE = 910;
    /**
     * Any pending copy of this message is removed on hover, release, cancel and each new request,
     * so only the latest press can start a drag.
     */
    private static final int DRAG_MODE_MSG = 10001;
    /**
     * Milliseconds a press must last before drag mode begins.
     */
    private static final int DRAG_MODE_DELAY = 500;

    /**
     * Drag status property {@link #isDragMode}
     **/
    public boolean isDragMode;
    /**
     * Starts the drag from the row and y captured by the most recent ACTION_DOWN.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == DRAG_MODE_MSG) {
                isDragMode = true;
                startDrag(itemView, downY);
            }
        }
    };

    /**
     * Group and child positions of the dragged item and the drop target
     **/
    private int dragFromGroupPosition;
    private int dragToGroupPosition;

    private int dragFromChildPosition;
    private int dragToChildPosition;

    private BrowserController browserController;
    private BrowserListAdapter browserListAdapter;
    /**
     * Kept because ExpandableListView.getAdapter() returns a flattened wrapper;
     * processingGroupedData casts this original to BrowserListAdapter.
     */
    private ExpandableListAdapter mListAdapter;

    private WindowManager.LayoutParams windowParams;

    /**
     * Row view under the last ACTION_DOWN, or null when the press missed every row.
     */
    private View itemView;
    /**
     * Its layout params must be RelativeLayout.LayoutParams, and it must be set before any drag,
     * since stopDrag touches it.
     */
    private View spliteLineView;
    private ImageView dragImageView;
    private WindowManager windowManager;

    /**
     * Touch offset from the top of the clicked item
     **/
    private int dragPoint;
    /**
     * offset between the list's y and the screen's raw y
     **/
    private int dragOffset;
    /***
     * Record current clicked item position
     **/
    private int dragPosition;
    /**
     * Flat position from the last ACTION_DOWN; -1, the value of INVALID_POSITION, blocks
     * sendMsgDelayed.
     */
    private int startPosition;
    /**
     * List-relative y of the last ACTION_DOWN, reused as the start y when the delayed message
     * starts a drag.
     */
    private int downY;
    private int downX;

    /**
     * Last move y, so that a hover event can drop at the point the finger last reached.
     */
    private int moveY;
    /**
     * True once a drop has been processed; while it is false, ACTION_UP makes the pressed row
     * visible again.
     */
    private boolean isDataChanged;
    /**
     * Set by every ACTION_UP; the page exchange in processingGroupedData runs only while it is
     * true, and it is cleared there.
     */
    private boolean isMoved;
    private final ExpandableListView.OnGroupCollapseListener collapseListener =
            new OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int position) {
                    // Removes by value, not by index, because remove(int) would drop the entry at
                    // that index.
                    expandPosition.remove(Integer.valueOf(position));
                }
            };
    private final ExpandableListView.OnGroupExpandListener expandListener =
            new OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int position) {
                    expandPosition.add(Integer.valueOf(position));
                }
            };
    /**
     * Flat position under ACTION_DOWN, used as the drag source in processingGroupedData.
     */
    private int mStartPosition;
    /**
     * Positions of the currently expanded groups
     **/
    private final List<Integer> expandPosition = new ArrayList<Integer>();

    public DragableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpliteLineView(View spliteLineiew) {
        spliteLineView = spliteLineiew;
    }

    /**
     * Must be called before expandPosition can follow groups being expanded and collapsed.
     */
    public void setOnCollapseAndExpandListener() {
        setOnGroupCollapseListener(collapseListener);
        setOnGroupExpandListener(expandListener);
    }

    public void setBrowserController(BrowserController browserController) {
        this.browserController = browserController;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        mListAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void clearExpandPosition() {
        expandPosition.clear();
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        handler.removeMessages(DRAG_MODE_MSG);
        if (isDragMode) {
            isDragMode = false;
            onDrop(moveY);
        }
        return super.onHoverEvent(event);
    }

    /**
     * Drag is armed only when BrowserController allows it, the last press hit a row, and the flat
     * list holds at least two rows (groups plus expanded children); onDrop also reads the second
     * visible row.
     */
    public void sendMsgDelayed() {
        handler.removeMessages(DRAG_MODE_MSG);
        Log.d("DragList", "sendMsgDelayed: List startPosition = " + startPosition + " isStartDragEnable " + !browserController.isStartDragEnable() + " getAdapter().getCount() = " + getAdapter().getCount());
        if (browserController.isStartDragEnable() && startPosition != -1 && getAdapter().getCount() >= 2) {
            handler.sendEmptyMessageDelayed(DRAG_MODE_MSG, DRAG_MODE_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        int rawY = (int) event.getRawY();
        // Drag events return true so the list neither scrolls nor clicks while an item is dragged;
        // all other cases fall back to the default handling.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartPosition = pointToPosition(x, y);
                init(event);
                if (itemView == null) {
                    return super.onTouchEvent(event);
                }
                // Drag mode is normally off on a fresh press and the delayed message turns it on
                // later; only if it is already on does this press start the overlay at once.
                if (!isDragMode) {
                    return super.onTouchEvent(event);
                }
                startDrag(itemView, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Recorded before the drag check, so a hover drop has a y even when the drag began
                // after this move.
                moveY = y;
                if (!isDragMode) {
                    return super.onTouchEvent(event);
                }
                onDrag((int) event.getX(), (int) event.getY(), (int) event.getRawY());
                onMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handler.removeMessages(DRAG_MODE_MSG);
                isMoved = true;
                // Restores the pressed row when no drop has been processed since the last
                // startDrag.
                if (!isDataChanged) {
                    if (itemView != null) {
                        itemView.setVisibility(View.VISIBLE);
                    }
                }
                if (!isDragMode) {
                    return super.onTouchEvent(event);
                }
                onDrop(y);
                isDragMode = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(DRAG_MODE_MSG);
                // Cancel removes the overlay without a drop, so no pages are exchanged.
                if (isDragMode) {
                    isDragMode = false;
                    stopDrag();
                }
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Example: a row top of 200, touch y 230 and raw y 330 give dragPoint 30 and dragOffset 100.
     * startDrag then places the overlay at 230 - 30 + 100 = 300, the row's top in screen
     * coordinates.
     */
    private void init(MotionEvent event) {
        downX = (int) event.getX();
        downY = (int) event.getY();
        dragPosition = startPosition = pointToPosition(downX, downY);
        if (dragPosition == INVALID_POSITION) {
            itemView = null;
            return;
        }
        // getChildAt takes an index among the attached views, hence the first visible position is
        // subtracted.
        itemView = getChildAt(dragPosition - getFirstVisiblePosition());
        dragPoint = downY - itemView.getTop();
        dragOffset = (int) (event.getRawY() - downY);
    }

    /**
     * Reacts only when the finger crosses into a different row. The split line goes to that row's
     * top, lifted 2 px for every row except the first visible one.
     */
    private void onMove(int x, int y) {
        int newPosition = pointToPosition(x, y);
        if (newPosition != INVALID_POSITION && dragPosition != newPosition) {
            enterDragMode();
            dragPosition = newPosition;
            int visibleIndex = getVisibleItemIndex(newPosition);
            View v = getDragItemView(newPosition);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) spliteLineView.getLayoutParams();
            int topMargin = v.getTop();
            if (visibleIndex != 0)
                topMargin -= 2;
            lp.topMargin = topMargin;
            spliteLineView.setLayoutParams(lp);
            spliteLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves selection mode before entering drag mode in BrowserController; this runs on every row
     * change.
     */
    private void enterDragMode() {
        browserController.exitSelectMode(false);
        browserController.enterDragMode();
    }

    /**
     * Index of the given position among the visible items, clamped to the visible range
     *
     * @param dragPosition position
     * @return visible index
     */
    private int getVisibleItemIndex(int dragPosition) {
        int firstPosition = getFirstVisiblePosition();
        // Example: with first visible 5 and last visible 12, position 9 gives 4, and position 20
        // gives 15, which is beyond 7, so 6 is returned.
        int offset = Math.abs(dragPosition - firstPosition);
        int visibleCount = getLastVisiblePosition() - firstPosition;
        if (offset > visibleCount) {
            return (visibleCount - 1);
        }
        return offset;
    }

    /**
     * Hides the row's page select indicator, which must exist as group_page_select or
     * child_page_select, before the snapshot is taken, so it is not in the bitmap.
     */
    private void startDrag(View itemView, int y) {
        if (itemView == null) {
            return;
        }
        isDragMode = true;
        isDataChanged = false;
        setDragFromPosition(itemView);
        View dragPage = itemView.findViewById(R.id.group_page_select);
        if (dragPage == null) {
            dragPage = itemView.findViewById(R.id.child_page_select);
        }
        dragPage.setVisibility(View.GONE);
        itemView.setDrawingCacheEnabled(true);
        // createBitmap copies the cache, so the copy survives disabling the cache on the next
        // line.
        Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);
        // Removes any overlay left from an earlier drag before a new one is added.
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = y - dragPoint + dragOffset;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay neither takes focus nor receives touches, so move and up events keep
        // arriving at this list.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        ImageView dragImageView = new ImageView(getContext());
        dragImageView.setBackgroundColor(Color.argb(100, 153, 153, 153));
        dragImageView.setImageBitmap(bitmap);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(dragImageView, windowParams);
        this.dragImageView = dragImageView;
    }

    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        spliteLineView.setVisibility(View.INVISIBLE);
    }

    /**
     * A raw y under 180 or over 910 scrolls by 8 px per move event in opposite directions. For
     * example, with the row top at 100 near the top edge, setSelectionFromTop puts it at 108,
     * revealing earlier rows.
     */
    private void onDrag(int x, int y, int rawY) {
        if (dragImageView != null) {
            windowParams.alpha = 0.8f;
            windowParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        int tmpScrollSpeed = 0;
        if (rawY < UP_SCROLL_BOUNCE) {
            tmpScrollSpeed = 8;
        } else if (rawY > DOWN_SCROLL_BOUNCE) {
            tmpScrollSpeed = -8;
        }
        if (tmpScrollSpeed != 0) {
            View currentItem = getChildAt(dragPosition - getFirstVisiblePosition());
            if (currentItem != null) {
                setSelectionFromTop(dragPosition, currentItem.getTop() + tmpScrollSpeed);
            } else {
                setSelectionFromTop(dragPosition, tmpScrollSpeed);
            }
        }
    }

    private void onDrop(int y) {
        stopDrag();
        // Only the row matters, so x is 0. If the drop point misses every row, the last hovered
        // row is kept. Drops above the second child or below the last child snap to the first
        // visible or the last item.
        int newPosition = pointToPosition(0, y);
        if (newPosition != INVALID_POSITION) {
            dragPosition = newPosition;
        }
        if (y < getChildAt(1).getTop()) {
            dragPosition = getFirstVisiblePosition();
        } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
            dragPosition = getAdapter().getCount() - 1;
        }
        // Reads the target group and child tags from the row now at dragPosition before the data
        // is processed.
        setDragToPosition();
        processingGroupedData();
    }

    /**
     * The page exchange runs only while isMoved is true and both flat rows are valid. Selection is
     * updated and isDataChanged is set whenever an adapter exists.
     */
    private void processingGroupedData() {
        if (mListAdapter == null) {
            return;
        }
        browserListAdapter = (BrowserListAdapter) mListAdapter;
        if (isMoved) {
            if (mStartPosition != INVALID_POSITION && dragPosition != INVALID_POSITION) {
                // Packed positions tell whether each flat row is a group header or a child.
                boolean fromGroup = ExpandableListView.getPackedPositionType(getExpandableListPosition(mStartPosition)) == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
                boolean toGroup = ExpandableListView.getPackedPositionType(getExpandableListPosition(dragPosition)) == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
                long pos = getExpandableListPosition(dragPosition);
                long startPos = getExpandableListPosition(mStartPosition);
                int toPage = ExpandableListView.getPackedPositionGroup(pos);
                int fromPage = ExpandableListView.getPackedPositionGroup(startPos);
                // A child dropped on a group is moved using the flat target, both group indexes
                // and the child's item id. A group dropped on a group swaps the group indexes read
                // from the row tags, and drops onto a child exchange nothing here.
                if (!fromGroup) {
                    if (toGroup) {
                        long fromId = getItemIdAtPosition(mStartPosition);
                        getItemIdAtPosition(dragPosition);
                        browserListAdapter.exchangePages(dragPosition, toPage, fromPage, fromId);
                    }
                } else {
                    if (toGroup) {
                        browserListAdapter.exchangePages(dragFromGroupPosition, dragToGroupPosition);
                    }
                }
                // Runs after any exchange, with the flat drop row.
                DragMode.getInstance().draggedChangeListData(getContext(), dragPosition);
            }
            browserListAdapter.showDropItem(true);
            isMoved = false;
        }
        browserController.setSelectedPosition(dragPosition);
        isDataChanged = true;
    }

    /**
     * Clears both flags, so the next ACTION_UP restores the pressed row and is not treated as a
     * drop.
     */
    public void cancelDrag() {
        isDataChanged = false;
        isDragMode = false;
    }

    private View getDragItemView(int currentPosition) {
        return getChildAt(currentPosition - getFirstVisiblePosition());
    }

    /**
     * Both tags must hold Integer values; a missing tag would fail the unboxing.
     */
    private void setDragFromPosition(View view) {
        if (view != null) {
            dragFromGroupPosition = (Integer) view.getTag(R.id.list_group_key);
            dragFromChildPosition = (Integer) view.getTag(R.id.list_child_key);
        }
    }

    /**
     * Returns without change when the target row is not attached, which keeps the previous target
     * positions.
     */
    private void setDragToPosition() {
        View view = getDragItemView(dragPosition);
        if (view == null) {
            return;
        }
        dragToGroupPosition = (Integer) view.getTag(R.id.list_group_key);
        dragToChildPosition = (Integer) view.getTag(R.id.list_child_key);
    }
}
