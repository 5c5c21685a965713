/*
 * Touch events build Paths in strokes, and each finger lift schedules finishCharacter 800 ms
 * later. A new touch inside that time cancels it, so several strokes make up one character.
 * addCharacter fits the union bounds of all strokes into an 80-pixel-high bitmap, appends it to
 * dataBitmaps, clears the board and asks showView to redraw. The handler runs on the main looper,
 * so the list is changed on the thread that draws it.
 */
package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The writing board of the handwriting screen: the user writes one character at a time with the
 * finger; a moment after the finger lifts, the strokes become a small picture (80 pixels high)
 * that is added to the written text (the list shared with showView), and the board clears.
 */
public class FingerView extends View {

    private static final int CHARACTER_HEIGHT = 80;
    private static final long CHARACTER_DELAY = 800;

    /** The written text the characters go to. */
    public FingerShowView showView;

    private final List<Path> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Until setDataBitmaps passes the list that showView displays, characters go to this private
     * list.
     */
    private List<Bitmap> dataBitmaps = new ArrayList<>();
    private Path current;
    private final Runnable finishCharacter = new Runnable() {
        @Override
        public void run() {
            addCharacter();
        }
    };

    public FingerView(Context context) {
        this(context, null);
    }

    public FingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(12);
        // Default pen: opaque red, 12 pixels wide.
        paint.setColor(0xFFFF0000);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Pen size, 1 (thin) upwards. */
    public void setSize(int size) {
        // Size 1 gives 3 pixels and 4 gives 12; zero or negative sizes count as 1.
        paint.setStrokeWidth(Math.max(1, size) * 3);
        invalidate();
    }

    /** The list the written characters are added to. */
    public void setDataBitmaps(List<Bitmap> dataBitmaps) {
        // A null argument keeps the current list.
        if (dataBitmaps != null) {
            this.dataBitmaps = dataBitmaps;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke inside the delay cancels the pending finish, so it joins the same
                // character.
                handler.removeCallbacks(finishCharacter);
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a preceding down (current is null) is ignored.
                if (current != null) {
                    current.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                // Each lift restarts the 800 ms wait.
                handler.postDelayed(finishCharacter, CHARACTER_DELAY);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Turns the strokes on the board into one character of the text. */
    void addCharacter() {
        // With no strokes on the board there is no character to make.
        if (strokes.isEmpty()) {
            return;
        }
        RectF bounds = new RectF();
        RectF all = null;
        for (Path stroke : strokes) {
            stroke.computeBounds(bounds, true);
            if (all == null) {
                all = new RectF(bounds);
            } else {
                all.union(bounds);
            }
        }
        // computeBounds covers only the path geometry, so padding by the stroke width keeps the
        // stroke edges from being clipped.
        float pad = paint.getStrokeWidth();
        all.inset(-pad, -pad);
        float side = Math.max(all.width(), all.height());
        // Fits the longer side to 80 pixels: padded bounds of 200x100 give scale 0.4, a bitmap 80
        // wide, and strokes 40 high. The max with 1 keeps the scale finite.
        float scale = CHARACTER_HEIGHT / Math.max(side, 1f);
        int width = Math.max(1, (int) (all.width() * scale));
        Bitmap character = Bitmap.createBitmap(width, CHARACTER_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(character);
        // The transforms apply to points in reverse order: each point is moved so the bounds'
        // top-left is the origin, scaled, then shifted down to centre vertically ((80 - 40) / 2 =
        // 20 in the example).
        canvas.translate(0, (CHARACTER_HEIGHT - all.height() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.translate(-all.left, -all.top);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
        dataBitmaps.add(character);
        // Cleared only after drawing the character, so the board is empty for the next one.
        strokes.clear();
        invalidate();
        if (showView != null) {
            showView.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }
}
