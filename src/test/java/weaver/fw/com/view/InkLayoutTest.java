/*
 * Feeds synthetic stylus strokes into InkLayout.onTouchEvent and checks four things. getData holds
 * the strokes kept, computeBounds gives the box around them, and exportBitmap draws them. The
 * stylus side button erases once setSideKeyEnable(true) is set. The stroke helper turns a list of
 * points into one DOWN, any MOVEs and one UP event.
 */
package weaver.fw.com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The handwriting sheet of the signature screen: strokes become ink with bounds, the side key erases. */
@RunWith(RobolectricTestRunner.class)
public class InkLayoutTest {

    /**
     * xy holds x,y pairs: the first pair becomes ACTION_DOWN, the last ACTION_UP, and those
     * between ACTION_MOVE, so two points give only DOWN and UP. buttons goes into the button
     * state, which is how the side key is held.
     */
    private static void stroke(InkLayout ink, int buttons, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
            props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
            coords[0].x = xy[i];
            coords[0].y = xy[i + 1];
            // One pointer of tool type stylus. All events of a stroke share the same down time and
            // event time.
            MotionEvent event = MotionEvent.obtain(now, now, action, 1, props, coords, 0, buttons, 1f, 1f, 0, 0, 0, 0);
            ink.onTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void strokesGiveTheBoundsAndTheExportAndTheSideKeyErases() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InkLayout ink = new InkLayout(activity);
        ink.setStrokeWidth(2f);
        // With no ink the bounds are an empty rectangle at the origin.
        assertEquals(new Rect(0, 0, 0, 0), ink.computeBounds(new Rect()));

        stroke(ink, 0, 10, 20, 60, 40, 110, 70);
        assertEquals(1, ink.getData().length);
        Rect bounds = ink.computeBounds(new Rect());
        // The points span x 10..110 and y 20..70, and the box grows by the stroke width on each
        // side: 10-2=8, 20-2=18, 110+2=112, 70+2=72.
        assertEquals(new Rect(8, 18, 112, 72), bounds);
        Bitmap bitmap = ink.exportBitmap(bounds, bounds.width(), bounds.height());
        // The export matches the bounds: 112-8=104 wide and 72-18=54 high.
        assertEquals(104, bitmap.getWidth());
        assertEquals(54, bitmap.getHeight());

        // without the side key enabled the stylus button draws as usual
        stroke(ink, MotionEvent.BUTTON_STYLUS_PRIMARY, 200, 200, 210, 210);
        assertEquals(2, ink.getData().length);
        ink.setSideKeyEnable(true);
        // This stroke passes over (60,40), a point of the first stroke, which removes that stroke
        // and leaves only the one at 200..210. Its bounds start at 200-2=198.
        stroke(ink, MotionEvent.BUTTON_STYLUS_PRIMARY, 60, 40, 61, 41);
        assertEquals(1, ink.getData().length);
        assertTrue(ink.computeBounds(new Rect()).left >= 198);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inkWrittenOnAScrolledSheetIsWhereItsBoundsSayInTheExport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InkLayout ink = new InkLayout(activity);
        ink.setStrokeWidth(4f);
        Matrix scrolled = new Matrix();
        scrolled.postTranslate(0, -30);
        ink.setTransform(scrolled);

        stroke(ink, 0, 10, 20, 60, 40, 110, 70);
        Rect bounds = ink.computeBounds(new Rect());
        // Even with the -30 shift on y, the bounds follow the screen points widened by the width
        // of 4: 10-4=6, 20-4=16, 110+4=114, 70+4=74.
        assertEquals(new Rect(6, 16, 114, 74), bounds);
        Bitmap bitmap = ink.exportBitmap(bounds, bounds.width(), bounds.height());
        // the middle point of the stroke, written at (60, 40) on screen
        assertEquals(Color.BLACK, bitmap.getPixel(60 - bounds.left, 40 - bounds.top));
    }
}
