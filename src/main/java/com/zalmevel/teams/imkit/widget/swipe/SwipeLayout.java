/*
 * Lets a row slide its top child, the surface, to the left to uncover a menu view pinned at the
 * right edge underneath. A ViewDragHelper drives the drag: DragCallback captures only the surface
 * while a menu is set, clamps its left between minus the menu width and zero, and on release
 * settles it fully open or closed. computeScroll keeps that settle animation running. Each
 * position change moves the menu through placeMenu and updates the open flag, which decides when
 * onOpen and onClose reach the SwipeListeners. close and open move the surface by code, and the
 * OnLayout listeners are told after each layout.
 */
package com.zalmevel.teams.imkit.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose top view (the last child, the surface) can be dragged aside to show a menu view
 * under it (set with {@link #setDrag}). Only dragging from the right edge (the surface moves left)
 * is used by the kit.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    public enum ShowMode {
        /** The menu stays in place and the surface slides off it. */
        LayDown,
        /** The menu slides in together with the surface. */
        PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        /**
         * Reported on every move with the surface's new left and top, e.g. -80 while a 160 px menu
         * is half shown.
         */
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        /**
         * Reported when the finger lifts, before the surface settles, with the release velocity in
         * pixels per second.
         */
        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface OnLayout {
        void onLayout(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<OnLayout> layoutListeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private View menuView;
    /**
     * True from the moment the surface reaches the fully open position (left equal to -menuWidth)
     * until it returns to 0 or close runs; it gates onStartOpen, onOpen, onStartClose and onClose.
     */
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * The menu shown when the surface is dragged away from this edge.
     */
    public void setDrag(DragEdge edge, View menu) {
        this.menuView = menu;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeAllSwipeListener() {
        swipeListeners.clear();
    }

    public void addOnLayoutListener(OnLayout listener) {
        layoutListeners.add(listener);
    }

    private View surface() {
        // The last child is the one FrameLayout draws on top, which is why it is taken as the
        // surface.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int menuWidth() {
        // Uses the laid-out width, so before the first layout this is 0: open() then slides
        // nowhere and the drag range is 0.
        return menuView == null ? 0 : menuView.getWidth();
    }

    /**
     * Puts the surface back over the menu.
     *
     * @param smooth slide back instead of jumping
     * @param notify tell the swipe listeners
     */
    public void close(boolean smooth, boolean notify) {
        View surface = surface();
        if (surface == null) {
            return;
        }
        // onStartClose and onClose go out only when notify is set and the row was open. Both are
        // sent right away, even for a smooth close, before the slide ends.
        if (notify && open) {
            // Listeners are iterated over a copy so a callback can add or remove listeners without
            // a ConcurrentModificationException.
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                l.onStartClose(this);
            }
        }
        if (smooth) {
            // The slide only advances through computeScroll, which the invalidation brings about.
            dragHelper.smoothSlideViewTo(surface, 0, surface.getTop());
            postInvalidateOnAnimation();
        } else {
            // Offsetting by minus the current left puts left at 0; the menu is then placed
            // directly because no drag callback runs on this path.
            surface.offsetLeftAndRight(-surface.getLeft());
            placeMenu(0);
        }
        if (notify && open) {
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                l.onClose(this);
            }
        }
        // Cleared here as well, so the onClose branch in onViewPositionChanged does not fire a
        // second time when a smooth close reaches 0.
        open = false;
    }

    public void open() {
        View surface = surface();
        if (surface == null) {
            return;
        }
        // No onStartOpen is sent here; onOpen still reaches the listeners through
        // onViewPositionChanged once the slide arrives at -menuWidth.
        dragHelper.smoothSlideViewTo(surface, -menuWidth(), surface.getTop());
        postInvalidateOnAnimation();
    }

    private void placeMenu(int surfaceLeft) {
        if (menuView == null) {
            return;
        }
        // In PullOut the menu's right edge follows the surface. With a 1080 px row, a 240 px menu
        // and the surface at -120, right is 1080 - 120 + 240 = 1200, so half the menu is in view;
        // at -240 it ends at 1080. In LayDown it stays at the row's right edge.
        int right = showMode == ShowMode.PullOut ? getWidth() + surfaceLeft + menuWidth() : getWidth();
        menuView.offsetLeftAndRight(right - menuView.getRight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (menuView != null) {
            int width = menuView.getMeasuredWidth();
            // After FrameLayout's own layout, the menu is pinned to the right edge at its measured
            // width, keeping its top and bottom.
            menuView.layout(getWidth() - width, menuView.getTop(), getWidth(), menuView.getBottom());
        }
        for (OnLayout l : new ArrayList<>(layoutListeners)) {
            l.onLayout(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, touches go to the children and the default handling as usual.
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the helper receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == surface() && menuView != null;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the surface between fully open and closed; e.g. with a 200 px menu a drag to
            // -350 stops at -200 and a drag to +30 stops at 0.
            return Math.max(-menuWidth(), Math.min(0, left));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper take over horizontal drags that start over
            // clickable children.
            return menuWidth();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // Sent on every capture while the row is closed, even when the drag ends without
            // opening.
            if (!open) {
                for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                    l.onStartOpen(SwipeLayout.this);
                }
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            placeMenu(left);
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                l.onUpdate(SwipeLayout.this, left, top);
            }
            // A zero-width menu never counts as open, because left would equal -0 while the row is
            // at rest.
            boolean nowOpen = left == -menuWidth() && menuWidth() > 0;
            if (nowOpen && !open) {
                open = true;
                for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                    l.onOpen(SwipeLayout.this);
                }
            } else if (left == 0 && open) {
                open = false;
                for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                    l.onClose(SwipeLayout.this);
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                l.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            // A leftward fling opens and a rightward one closes; with no velocity the row opens
            // when more than half the menu shows, e.g. left -130 with a 240 px menu, since 130 >
            // 120.
            boolean toOpen = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > menuWidth() / 2);
            // settleCapturedViewAt may only be called from onViewReleased; the invalidation lets
            // computeScroll carry the settle to its end.
            dragHelper.settleCapturedViewAt(toOpen ? -menuWidth() : 0, releasedChild.getTop());
            postInvalidateOnAnimation();
        }
    }
}
