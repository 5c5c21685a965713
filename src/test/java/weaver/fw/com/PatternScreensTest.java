/*
 * Robolectric test of the gesture password: the pattern-lock screen starts the set screen, the
 * test draws patterns by sending touch events to the dots of its grid, and it reads the prompt
 * after each stroke. After the pattern is stored, the check screen is started from the same host
 * to accept a drawn pattern or reject it. draw is static and package-visible so that other tests
 * can draw on any screen that has a gl_pattern grid.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/** The gesture password as the security screen opens it: set by drawing twice, then asked for. */
@RunWith(RobolectricTestRunner.class)
public class PatternScreensTest {

    /** Draws the pattern through the dots of the screen's grid, as a finger does. */
    static void draw(Activity activity, int... points) {
        // The dots are the grid's children, so each index picks a child in layout order.
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gl_pattern);
        // All events share one down time and one event time; only the action and the position
        // change.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            View dot = grid.getChildAt(points[i]);
            // The first point presses and the later ones move, as a finger tracing from dot to
            // dot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each touch lands on the centre of its dot: left plus half the width, and top plus
            // half the height.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, dot.getLeft() + dot.getWidth() / 2f, dot.getTop() + dot.getHeight() / 2f, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void aPatternDrawnTwiceIsKeptAndThenAskedFor() {
        PatternLockActivity host = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        SetPatternActivity.startActivityForResult(host);
        SetPatternActivity set = Robolectric.buildActivity(SetPatternActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Two dots fall below the four-dot minimum that the prompt names.
        draw(set, 0, 1);
        assertEquals("Join at least 4 points", ((TextView) set.findViewById(R.id.tv_pattern_tip)).getText().toString());
        // Five dots are accepted, and the screen asks for the same pattern again.
        draw(set, 0, 1, 2, 5, 8);
        assertEquals("Draw the pattern again to confirm", ((TextView) set.findViewById(R.id.tv_pattern_tip)).getText().toString());
        // The matching second stroke ends the screen with RESULT_OK and both stores the pattern
        // and turns it on.
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(PatternLockUtils.hasPattern());
        assertTrue(PatternLockUtils.isOpenPattern());

        CheckPatternViewActivity.startPatternActivityForResult(host, PatternLockActivity.CLOSE_CODE);
        CheckPatternViewActivity check = Robolectric.buildActivity(CheckPatternViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Four dots in a different pattern: rejected, the prompt counts the tries left, and the
        // screen stays open.
        draw(check, 2, 5, 8, 7);
        assertEquals("Wrong pattern, 4 tries left", ((TextView) check.findViewById(R.id.tv_pattern_tip)).getText().toString());
        assertFalse(check.isFinishing());
        // The stored pattern is accepted, so the check screen returns RESULT_OK and finishes.
        draw(check, 0, 1, 2, 5, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }
}
