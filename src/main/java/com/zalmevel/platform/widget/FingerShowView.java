package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The written text of the handwriting screen: the written characters (pictures, bitmaps) laid
 * out left to right in lines across the view, with a cursor after the last. pageDatas keeps the
 * characters of each page (manyCurIndex is the page shown). When the lines no longer fit the
 * view, cannotDraw is set.
 */
public class FingerShowView extends View {

    /** Whether the cursor is drawn (not while the pages are saved as a picture). */
    public static boolean isDrawCursor = true;

    public List<Bitmap> bitmaps = new ArrayList<>();
    public Map<Integer, List<Bitmap>> pageDatas = new HashMap<>();
    public int manyCurIndex;
    /** Set while bitmaps is being changed: drawing waits. */
    public boolean stopDraw;
    public boolean isClickToBack;
    public boolean cannotDraw;

    private final Paint cursorPaint = new Paint();
    private Bitmap bitmap;
    private int xLocation;
    private int yLocation;
    private int lines;
    private int lineHeight;

    public FingerShowView(Context context) {
        this(context, null);
    }

    public FingerShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cursorPaint.setColor(Color.parseColor("#497EFF"));
        cursorPaint.setStrokeWidth(3);
    }

    /** Replaces the characters of the page shown. */
    public void setBitmaps(List<Bitmap> newBitmaps) {
        bitmaps.clear();
        if (newBitmaps != null) {
            bitmaps.addAll(newBitmaps);
        }
        invalidate();
    }

    /** Shows (and lays out) the list of characters that the writing board adds to. */
    public void setDataBitmaps(List<Bitmap> dataBitmaps) {
        if (dataBitmaps != null) {
            bitmaps = dataBitmaps;
        }
        invalidate();
    }

    /** Width of a line. */
    public int getbitmapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    /** Where the next character goes on the last line. */
    public int getxLocation() {
        return xLocation;
    }

    /** Bottom of the last line. */
    public int getyLocation() {
        return yLocation;
    }

    public int getLines() {
        return lines;
    }

    /** The page as last laid out by loop. */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            loop();
        }
        return bitmap;
    }

    /** Lays out the characters and draws them into the page picture. */
    public void loop() {
        int width = getbitmapWidth();
        int height = Math.max(getHeight(), 1);
        lineHeight = 0;
        for (Bitmap character : bitmaps) {
            lineHeight = Math.max(lineHeight, character.getHeight());
        }
        if (lineHeight == 0) {
            lineHeight = 80;
        }
        int needed = height;
        int x = 0;
        int line = bitmaps.isEmpty() ? 0 : 1;
        for (Bitmap character : bitmaps) {
            if (x > 0 && x + character.getWidth() > width) {
                x = 0;
                line++;
            }
            x += Math.min(character.getWidth(), width);
        }
        needed = Math.max(needed, Math.max(line, 1) * lineHeight);
        bitmap = Bitmap.createBitmap(width, needed, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        x = 0;
        int y = 0;
        lines = bitmaps.isEmpty() ? 0 : 1;
        for (Bitmap character : bitmaps) {
            if (x > 0 && x + character.getWidth() > width) {
                x = 0;
                y += lineHeight;
                lines++;
            }
            canvas.drawBitmap(character, x, y, null);
            x += Math.min(character.getWidth(), width);
        }
        xLocation = x;
        yLocation = bitmaps.isEmpty() ? 0 : y + lineHeight;
        cannotDraw = yLocation > height && getHeight() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopDraw) {
            return;
        }
        loop();
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (isDrawCursor) {
            int top = Math.max(0, yLocation - lineHeight);
            canvas.drawLine(xLocation + 2, top + 4, xLocation + 2, top + lineHeight - 4, cursorPaint);
        }
    }
}
