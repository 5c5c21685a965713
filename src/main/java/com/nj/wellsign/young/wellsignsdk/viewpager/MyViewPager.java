/*
 * ViewPager that can be locked and can be driven by vertical swipes. While locked it consumes
 * touches without moving and never intercepts them from children. In vertical mode each event is
 * copied, its coordinates swapped in proportion to the view's width and height, handed to the
 * normal horizontal logic and then recycled. An IllegalArgumentException from that logic is caught
 * and the event is reported as not handled.
 */
package com.nj.wellsign.young.wellsignsdk.viewpager;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    private boolean scrollble = true;
    private boolean scrollVertical;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 手势拦截
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Returning true marks the event as handled, so the touch is used up while the pages
            // stay put.
            if (scrollble == false) return true;

            if (scrollVertical) {
                // A copy is swapped so the original event keeps its coordinates for the rest of
                // dispatch; finally recycles it even if the parent throws.
                MotionEvent copy = MotionEvent.obtain(ev);
                try {
                    return super.onTouchEvent(swapTouchEvent(copy));
                } finally {
                    copy.recycle();
                }
            } else {
                return super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /*交换点的X、Y*/

    /**
     * 根据宽高交换点的坐标
     *
     */
    private MotionEvent swapTouchEvent(MotionEvent event) {
        final float width = getWidth();
        final float height = getHeight();
        // Example with width 1000 and height 2000, touch at (100, 500): swappedX = 500 / 2000 ×
        // 1000 = 250 and swappedY = 100 / 1000 × 2000 = 200, then scaled to 60, so motion along Y
        // becomes motion along X.
        final float swappedX = (event.getY() / height) * width;
        final float swappedY = (event.getX() / width) * height;
        event.setLocation(swappedX, (float) (swappedY * 0.3));
        return event;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        try {
            // A locked pager never intercepts, so every touch still reaches the child views.
            if (scrollble == false) return false;

            if (scrollVertical) {
                MotionEvent copy = MotionEvent.obtain(ev);
                try {
                    boolean intercept = super.onInterceptTouchEvent(swapTouchEvent(copy));
                    return intercept;
                } finally {
                    copy.recycle();
                }
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isScrollble() {
        return scrollble;
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    /**
     * 是否竖向滑动
     */
    public boolean isScrollVertical() {
        return scrollVertical;
    }

    /**
     * 设置是否竖向滑动
     */
    public void setScrollVertical(boolean scrollVertical) {
        this.scrollVertical = scrollVertical;
    }
}
