/*
 * Draws a pill-shaped badge around a short text and turns touches on it into a drag gesture.
 * setMessage sets the text and asks for a new measure, onMeasure sizes the badge from the text
 * paint, and onDraw paints it. With a listener set, onTouchEvent reports the start of a drag, each
 * move as an offset from the down point, and the end with the target from setTargetAndType.
 * Without one, touches go to the normal view handling.
 */
package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The red badge with an unread count. It may be dragged away to clear the count: the click
 * listener is told when the drag starts, how far it moved, and when it ends, with the
 * conversation the badge belongs to.
 */
public class RoundNumber extends View {

    public interface ClickListener {
        /**
         * Called once when the touch goes down, with this badge.
         */
        void onDown(RoundNumber view);

        /**
         * Offsets in screen pixels from where the touch went down, so they stay correct even if
         * the badge itself moves.
         */
        void onMove(float offx, float offy);

        /**
         * Called on lift and on cancel alike, so a gesture cut off by the system also ends here.
         */
        void onUp(String targetId, int type);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, so measuring and drawing can use it directly; empty means nothing is drawn.
     */
    private String message = "";
    private String targetId;
    private int type;
    private ClickListener clickListener;
    /**
     * Raw screen coordinates of the down event; moves are measured against them.
     */
    private float downX;
    private float downY;

    public RoundNumber(Context context) {
        this(context, null);
    }

    public RoundNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#F43530"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 11 sp, so the text grows with the user's font-size setting.
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
        requestLayout();
        invalidate();
    }

    public String getMessage() {
        return message;
    }

    /** The conversation whose unread count the badge shows. */
    public void setTargetAndType(String targetId, int type) {
        this.targetId = targetId;
        this.type = type;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 1.7 times the text size, and the width is at least that much. A text size
        // of 33 px gives a height of 56, and a text 40 px wide gives a width of max(56, 40 + 28) =
        // 68.
        int size = (int) (textPaint.getTextSize() * 1.7f);
        int width = Math.max(size, (int) textPaint.measureText(message) + size / 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(message)) return;
        // A corner radius of half the height makes the ends fully round, so a badge as wide as it
        // is high is a circle.
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, circlePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline down by half of ascent plus descent, so the glyphs are centred
        // vertically instead of sitting on the middle line.
        canvas.drawText(message, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Stops a scrolling parent from taking over the gesture during the drag; it is
                // released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                clickListener.onDown(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                clickListener.onMove(event.getRawX() - downX, event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                clickListener.onUp(targetId, type);
                return true;
            default:
                // Every other action is consumed too, so the whole gesture stays with this view.
                return true;
        }
    }
}
