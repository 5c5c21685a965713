/*
 * On down the view records the raw touch point and its own position. Movement beyond the touch
 * slop switches to dragging, and the button then follows the finger, clamped horizontally to the
 * screen and vertically by clampY. On release after a drag, the base class gets a cancel instead
 * of the up so no click fires, and the button animates to the left or right edge. Without a drag,
 * every event goes to ImageView, which handles the click.
 */
package com.zalmevel.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A floating button that the user can drag; let go, it moves to the nearer side of the screen and
 * stays between the top and bottom margins. A touch that does not move is a click.
 */
public class FloatButton extends ImageView {

    private int screenWidth;
    private int screenHeight;
    private int topMagin;
    private int bottomMagin;
    private int yCorrection;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;
    private final int touchSlop;

    public FloatButton(Context context) {
        this(context, null);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Defaults from the display; the setters override them.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        setClickable(true);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /** Space kept free above the button, in pixels. */
    public void setTopMagin(int topMagin) {
        this.topMagin = topMagin;
    }

    /** Space kept free below the button, in pixels. */
    public void setBottomMagin(int bottomMagin) {
        this.bottomMagin = bottomMagin;
    }

    /** Pixels taken off the vertical position (bars above the content). */
    public void setyCorrection(int yCorrection) {
        this.yCorrection = yCorrection;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view moves under the finger, which would
                // shift view-relative ones.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once past the slop, dragging stays set until the finger lifts.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Keeps the whole button within 0 to screenWidth - width.
                    setX(Math.max(0, Math.min(screenWidth - getWidth(), startX + dx)));
                    setY(clampY(startY + dy));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A copy of the up turned into a cancel ends the base class's pressed state
                    // without performing a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    // Snaps by the button's centre: on a 1080-pixel screen a 120-wide button at x
                    // 400 has centre 460 < 540 and goes to 0; at x 500 (centre 560) it goes to
                    // 960.
                    float targetX = getX() + getWidth() / 2f < screenWidth / 2f ? 0 : screenWidth - getWidth();
                    // Only x is animated; y stays where it was dropped.
                    animate().x(targetX).setDuration(200).start();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private float clampY(float y) {
        float min = topMagin;
        // For example, a screen height of 1920, bottom margin 100, correction 60 and button height
        // 120 give a max of 1640.
        float max = screenHeight - bottomMagin - yCorrection - getHeight();
        // When the margins and the button do not fit on the screen, the top margin wins.
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, y));
    }
}
