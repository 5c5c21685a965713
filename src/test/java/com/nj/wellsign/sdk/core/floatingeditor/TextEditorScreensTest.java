/*
 * Drives the two text-editor screens under Robolectric. Each test starts an editor through its
 * static opener with a recording callback, rebuilds the launched activity from the intent the
 * application recorded, then clicks its views and checks what reached the callback. The floating
 * editor is checked for alignment and submitted colour. The text editor is checked for its preset
 * text and colour, its cancel report and its submit after a recreation.
 */
package com.nj.wellsign.sdk.core.floatingeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextEditorScreensTest {

    /** Records what the editor hands back. */
    private static class Recorder implements TextEditorCallback {
        String text;
        int color;
        /**
         * Starts at -1 so that the final assertion on 2 only passes once onSubmit has stored an
         * alignment.
         */
        int align = -1;
        boolean cancelled;

        @Override
        public void onAttached(ViewGroup parent) {
        }

        @Override
        public void onSubmit(String text, int fontColor, int align) {
            this.text = text;
            this.color = fontColor;
            this.align = align;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }

    /**
     * Robolectric does not launch started activities, so the intent queued by the opener is taken
     * from the application's shadow and handed to buildActivity, which keeps the extras the screen
     * reads.
     */
    private static Intent startedIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void floatingEditorSubmitsTheTextWithTheChosenAlignment() {
        Recorder recorder = new Recorder();
        // As WSPDFView.insertTextWidget opens it.
        FloatEditorActivity.openEditor(RuntimeEnvironment.getApplication(), recorder,
                new EditorViewConfig(R.layout.sdko_reply_floating_layout, R.id.cancel_view, R.id.tv_submit,
                        R.id.et_content, R.id.float_left, R.id.float_center, R.id.float_right),
                null, "", Arrays.asList(Color.RED), 0, 0);
        FloatEditorActivity activity = Robolectric.buildActivity(FloatEditorActivity.class, startedIntent()).setup().get();
        EditText editText = activity.findViewById(R.id.et_content);
        editText.setText("同意");
        activity.findViewById(R.id.float_right).performClick();
        // The mask drops any vertical gravity bits, leaving only the horizontal choice made by the
        // right button.
        assertEquals(Gravity.RIGHT, editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("同意", recorder.text);
        assertEquals(Color.RED, recorder.color);
        // The right button reaches the callback as alignment 2.
        assertEquals(2, recorder.align);
        // Submitting also closes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textEditorEditsTheGivenTextAndCancelIsReported() {
        Recorder recorder = new Recorder();
        // As WSPDFView edits an existing text annotation.
        TextEditorActivity.startEditor(RuntimeEnvironment.getApplication(), recorder, null, "旧文字",
                Arrays.asList(Color.BLACK, Color.BLUE), Color.BLUE);
        ActivityController<TextEditorActivity> controller =
                Robolectric.buildActivity(TextEditorActivity.class, startedIntent()).setup();
        TextEditorActivity activity = controller.get();
        EditText editText = activity.findViewById(R.id.wsdk_editor_text);
        assertEquals("旧文字", editText.getText().toString());
        assertEquals(Color.BLUE, editText.getCurrentTextColor());
        activity.findViewById(R.id.wsdk_editor_cancel).performClick();
        // The check comes after destroy, so it holds whether cancel is reported on the click or
        // while the screen is torn down.
        controller.destroy();
        assertTrue(recorder.cancelled);
        // No submit happened, so the recorder's text keeps its null default.
        assertEquals(null, recorder.text);
    }

    @Test
    public void textEditorStillSubmitsAfterTheScreenIsTurned() {
        Recorder recorder = new Recorder();
        TextEditorActivity.startEditor(RuntimeEnvironment.getApplication(), recorder, null, "",
                Arrays.asList(Color.BLACK), 0);
        ActivityController<TextEditorActivity> controller =
                Robolectric.buildActivity(TextEditorActivity.class, startedIntent()).setup();
        // a rotation destroys the screen and creates it anew
        controller.recreate();
        TextEditorActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.wsdk_editor_text)).setText("同意");
        activity.findViewById(R.id.wsdk_editor_submit).performClick();
        assertEquals("同意", recorder.text);
    }
}
