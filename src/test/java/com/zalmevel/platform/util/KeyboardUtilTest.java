/*
 * Drives KeyboardUtil as a user would. The keyboard is shown over an EditText, key codes are fed
 * straight into onKey with no Key object, and then the typed text and the done callback are
 * checked.
 */
package com.zalmevel.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilTest {

    @Test
    public void typesIntoThePasswordBoxAndDoneHidesItAndLogsIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText password = new EditText(activity);
        FrameLayout container = new FrameLayout(activity);
        KeyboardView keyboardView = new KeyboardView(activity, null);
        container.addView(keyboardView);
        // This is a one-element array because the anonymous listener can only capture effectively
        // final locals. Its single slot counts the calls to onDo.
        final int[] done = {0};
        KeyboardUtil keyboard = new KeyboardUtil(activity, password, keyboardView, container, new KeyBoardListener() {
            @Override
            public void onDo() {
                done[0]++;
            }
        });
        keyboard.showKeyboard();
        assertTrue(keyboard.isShowing());

        keyboard.onKey('a', null);
        // The expected "aB1" is 'a', 'B' and '1', with the trailing 'x' taken back by delete.
        // Shift adds no character of its own, and delete removes only the last character.
        keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
        keyboard.onKey('B', null);
        keyboard.onKey('1', null);
        keyboard.onKey('x', null);
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("aB1", password.getText().toString());

        // Done has to do two things here: hide the keyboard and call onDo exactly once.
        keyboard.onKey(Keyboard.KEYCODE_DONE, null);
        assertFalse(keyboard.isShowing());
        assertEquals(1, done[0]);
    }
}
