package weaver.fw.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet for handwriting: each touch stroke is kept as ink (a Strokes item with its colour and
 * width) in sheet coordinates and drawn through the view transform (setTransform, for scrolling).
 * With the side key enabled, a stroke made while the stylus button is held erases the ink it
 * touches instead of drawing.
 */
public class InkLayout extends FrameLayout {

    /** One stroke of ink: its points, colour and width. */
    public static class InkItem extends com.elnovex.epen.Strokes {
        public final int color;
        public final float width;

        InkItem(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private final List<InkItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix transform = new Matrix();
    private final Matrix inverse = new Matrix();
    private int strokeColor = 0xff000000;
    private float strokeWidth = 2.3f;
    private boolean sideKeyEnable;
    private boolean penIconShown;
    private float[] current;
    private int currentSize;
    private boolean erasing;

    public InkLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    /** Whether the stylus side button turns the pen into an eraser. */
    public void setSideKeyEnable(boolean enable) {
        this.sideKeyEnable = enable;
    }

    /** Whether the pen-input state is shown while this sheet is in front (kept for the sheet's owner). */
    public void showPenIconOnTaskBar(boolean show) {
        this.penIconShown = show;
    }

    /** The text recognised in the ink: this sheet has no recogniser, so always empty. */
    public String getTextPatterString() {
        return "";
    }

    /** The view transform from sheet to screen coordinates. */
    public void setTransform(Matrix matrix) {
        transform.set(matrix);
        transform.invert(inverse);
        invalidate();
    }

    /** The ink items (com.elnovex.epen.Strokes), in the order they were written. */
    public Object[] getData() {
        return items.toArray();
    }

    /** The bounds of all ink (with its width) on screen, rounded out into rect; (0, 0, 0, 0) with no ink. */
    public Rect computeBounds(Rect rect) {
        rect.setEmpty();
        RectF all = null;
        for (InkItem item : items) {
            RectF bounds = new RectF();
            item.transform(transform).getBounds(bounds);
            bounds.inset(-item.width, -item.width);
            if (all == null) {
                all = bounds;
            } else {
                all.union(bounds);
            }
        }
        if (all != null) {
            all.intersect(0, 0, Math.max(getWidth(), all.right), Math.max(getHeight(), all.bottom));
            all.roundOut(rect);
            if (rect.left < 0) {
                rect.left = 0;
            }
            if (rect.top < 0) {
                rect.top = 0;
            }
        }
        return rect;
    }

    /** The ink inside bounds (screen coordinates) drawn on a transparent bitmap of width x height. */
    public Bitmap exportBitmap(Rect bounds, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (bounds.width() > 0 && bounds.height() > 0) {
            canvas.scale((float) width / bounds.width(), (float) height / bounds.height());
        }
        canvas.translate(-bounds.left, -bounds.top);
        canvas.concat(transform);
        drawInk(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                erasing = sideKeyEnable && (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
                current = new float[64];
                currentSize = 0;
                addPoint(point);
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(point);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                addPoint(point);
                if (erasing) {
                    erase();
                } else if (current != null) {
                    float[] points = new float[currentSize];
                    System.arraycopy(current, 0, points, 0, currentSize);
                    InkItem item = new InkItem(strokeColor, strokeWidth);
                    item.add(points);
                    items.add(item);
                }
                current = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void addPoint(float[] point) {
        if (current == null) {
            return;
        }
        if (currentSize + 2 > current.length) {
            float[] bigger = new float[current.length * 2];
            System.arraycopy(current, 0, bigger, 0, currentSize);
            current = bigger;
        }
        current[currentSize++] = point[0];
        current[currentSize++] = point[1];
    }

    /** Removes the ink items that the eraser stroke passed over. */
    private void erase() {
        for (int i = items.size() - 1; i >= 0; i--) {
            InkItem item = items.get(i);
            RectF bounds = new RectF();
            item.getBounds(bounds);
            bounds.inset(-item.width, -item.width);
            for (int p = 0; p + 1 < currentSize; p += 2) {
                if (bounds.contains(current[p], current[p + 1])) {
                    items.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(transform);
        drawInk(canvas);
        if (current != null && !erasing) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(toPath(current, currentSize), paint);
        }
        canvas.restore();
    }

    private void drawInk(Canvas canvas) {
        for (InkItem item : items) {
            paint.setColor(item.color);
            paint.setStrokeWidth(item.width);
            for (int i = 0; i < item.size(); i++) {
                float[] points = item.get(i);
                canvas.drawPath(toPath(points, points.length), paint);
            }
        }
    }

    private static Path toPath(float[] points, int size) {
        Path path = new Path();
        if (size >= 2) {
            path.moveTo(points[0], points[1]);
            if (size == 2) {
                path.lineTo(points[0] + 0.1f, points[1]);
            }
            for (int i = 2; i + 1 < size; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
        }
        return path;
    }
}
