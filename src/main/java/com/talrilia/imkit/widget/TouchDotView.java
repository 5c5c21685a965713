/*
 * A round floating dot: it inflates a layout that holds an icon, draws a filled grey circle behind
 * it, and turns touches into callbacks on one OnTouchDotViewListener. Each event goes first to a
 * GestureDetector, which reports taps, double taps, long presses and scrolls. onTouchEvent then
 * handles down, move and up itself. All positions are the raw screen point minus half the view's
 * size. State shared across one gesture: firstX/firstY are set on down, lastX/lastY on move and
 * up, and shouldTouchDown limits onTouchDown to once per gesture.
 */
package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import weaver.fw.com.weaverlibrary.R;

public class TouchDotView extends LinearLayout {
    private final Context mContext;
    /**
     * Square of the system touch slop, computed once in init.
     */
    private int mTouchSlopSquare;
    public String titleTextColor;
    public String title;
    private Paint paint;
    private boolean bgFlag;
    private ImageView mTopViewIconImg;
    private GestureDetector mGestureDetector;
    public String server;
    public String url;

    private OnTouchDotViewListener mOnTouchDotViewListener;
    private PaintFlagsDrawFilter filter;
    /**
     * Last position reported on move or up, in the same half-size-offset screen coordinates as the
     * listener receives.
     */
    private int lastX;
    private int lastY;
    /**
     * Position recorded at ACTION_DOWN; the move branch measures the 80-pixel threshold from here.
     */
    private int firstX;
    private int firstY;
    /**
     * True from ACTION_DOWN until onTouchDown has fired or the finger lifts.
     */
    private boolean shouldTouchDown = true;

    public TouchDotView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TouchDotView(Context paramContext, AttributeSet attrs) {
        super(paramContext, attrs);
        mContext = paramContext;
        init();
    }

    /**
     * mOnGestureListener is a field initializer, so it is already set when the constructors call
     * this method.
     */
    private void init() {
        int touchSlop = ViewConfiguration.getTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;

        if (paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.grey7));
            paint.setAntiAlias(true);
        }
        // LinearLayout skips onDraw by default; without this call the circle would never be
        // painted.
        this.setWillNotDraw(false);
        mGestureDetector = new GestureDetector(mContext, mOnGestureListener);
        // Adds the floatball layout as children; initView must run after this or findViewById
        // would not find the icon.
        inflate(getContext(), R.layout.floatball, this);
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (filter == null) {
                // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
                filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            canvas.setDrawFilter(filter);
            int width = this.getWidth();
            int height = this.getHeight();
            // The circle is centred, with radius half the width. For a 100x100 view that gives
            // centre (50,50) and radius 50; a view taller than it is wide gets a circle that only
            // fits the width.
            canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Children are drawn afterwards in dispatchDraw, so the circle stays behind the icon.
        super.onDraw(canvas);
    }

    private void initView() {
        mTopViewIconImg = (ImageView) findViewById(R.id.top_view_icon);
    }

    public ImageView getTouchDotImageView() {
        return mTopViewIconImg;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector returns true for ACTION_DOWN and the view keeps
        // receiving the rest of the gesture.
        boolean result = mGestureDetector.onTouchEvent(event);

        Log.e("result", "" + result);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            shouldTouchDown = false;
            if (mOnTouchDotViewListener != null) {
                // Converts the finger point to the view's would-be top-left corner. A raw point
                // (500,800) in a 100x60 view gives (450,770).
                int w = getWidth() / 2;
                int h = getHeight() / 2;
                int lastX = (int) (event.getRawX() - w);
                int lastY = (int) (event.getRawY() - h);
                this.lastX = lastX;
                this.lastY = lastY;
                mOnTouchDotViewListener.onTouchUp(this, lastX, lastY);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int w = getWidth() / 2;
            int h = getHeight() / 2;
            int lastX = (int) (event.getRawX() - w);
            int lastY = (int) (event.getRawY() - h);
            Log.e("3333", Math.abs(lastX - this.lastX) + "," + Math.abs(lastY - this.lastY));
            // move fires only when the point shifted more than 3 pixels on either axis since the
            // previous event; lastX/lastY are updated below either way.
            if ((Math.abs(lastX - this.lastX) > 3 || Math.abs(lastY - this.lastY) > 3) && mOnTouchDotViewListener != null) {
                mOnTouchDotViewListener.move(lastX, lastY);
                // onTouchDown fires once, when the finger is more than 80 pixels from the down
                // point on either axis. Down at (450,770) and now (540,775) gives dx = 90, so it
                // fires. Its boolean result is ignored.
                if (shouldTouchDown && (Math.abs(lastX - this.firstX) > 80 || Math.abs(lastY - this.firstY) > 80)) {
                    mOnTouchDotViewListener.onTouchDown();
                    shouldTouchDown = false;
                }
            }

            this.lastX = lastX;
            this.lastY = lastY;

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            shouldTouchDown = true;
            int w = getWidth() / 2;
            int h = getHeight() / 2;
            int lastX = (int) (event.getRawX() - w);
            int lastY = (int) (event.getRawY() - h);

            this.firstX = lastX;
            this.firstY = lastY;

        }
        return result;
    }


    GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Reports the current point in the same offset coordinates and claims the scroll only
            // when a listener is set.
            if (mOnTouchDotViewListener != null) {
                int w = getWidth() / 2;
                int h = getHeight() / 2;
                int lastX = (int) (e2.getRawX() - w);
                int lastY = (int) (e2.getRawY() - h);
                mOnTouchDotViewListener.onScrollTo(TouchDotView.this, lastX, lastY);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mOnTouchDotViewListener != null) {
                mOnTouchDotViewListener.onLongPress();
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here is what lets the detector go on to recognise scrolls, long
            // presses and taps.
            return true;
        }

        public boolean onDoubleTap(MotionEvent paramMotionEvent) {
            if (mOnTouchDotViewListener != null) {
                return mOnTouchDotViewListener.onDoubleTap();
            }
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent paramMotionEvent) {
            return super.onDoubleTapEvent(paramMotionEvent);
        }

        // The detector calls this only after the double-tap timeout passes without a second tap,
        // so it never overlaps onDoubleTap.
        public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
            bgFlag = !bgFlag;
            if (mOnTouchDotViewListener != null) {
                mOnTouchDotViewListener.onSingleTap(TouchDotView.this);
                return true;
            }
            return false;
        }
    };

    public void setOnTouchDotViewListener(OnTouchDotViewListener mOnTouchDotViewListener) {
        this.mOnTouchDotViewListener = mOnTouchDotViewListener;
    }

    public interface OnTouchViewDoubleClickListener {
        void onDoubleClick();
    }

    public interface OnTouchViewLongPressListener {
        void onLongPress();
    }

    /**
     * A single listener receives every gesture this view reports; x/y values are screen
     * coordinates already offset by half the view's size.
     */
    public interface OnTouchDotViewListener {

        void onScrollTo(View view, int x, int y);

        void onLongPress();

        boolean onDoubleTap();

        void onSingleTap(View view);

        boolean onTouchDown();

        void onTouchUp(View view, int x, int y);

        void move(int x, int y);
    }

}
