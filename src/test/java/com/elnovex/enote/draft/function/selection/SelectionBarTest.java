/*
 * Drives a selection bar inside a Robolectric activity. A draft is opened and part of it is
 * selected, then the bar is shown. The test reads the bar's view back as the newest view
 * registered with the shadow window manager. Clicking style buttons in that view must change the
 * editor's spans: bold is added to the selected range, bold is removed from bold-italic text while
 * italic stays, and right alignment is limited to the paragraph under the selection. barOver
 * stores the editor in a field that alignmentAt reads, so barOver must run first.
 */
package com.elnovex.enote.draft.function.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SelectionBarTest {

    @Test
    public void theBarOverASelectionSetsItsStyleAndOffersNoCandidatesWithoutARecognizer() throws Exception {
        // The draft is written under the app's files dir and passed as a file URI, so the activity
        // loads its text from disk; the parent directory has to exist before the stream is opened.
        File draft = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/style.txt");
        draft.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(draft);
        out.write("你好世界".getBytes("UTF-8"));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ENoteWriterActivity.class).setData(Uri.fromFile(draft));
        ENoteWriterActivity activity = Robolectric.buildActivity(ENoteWriterActivity.class, intent).setup().visible().get();
        EnoteEditor editor = activity.getEditor();
        // Selects offsets 0 to 2, the first two characters; the bold span must later cover exactly
        // this range.
        editor.setSelection(0, 2);

        // prepareData is called with the activity before the bar is built, and barOver keeps the
        // same order.
        SelectionBar.prepareData(activity);
        SelectionBar bar = new SelectionBar(editor, new EnoteSelection(editor));
        bar.show();
        assertTrue(bar.isShowing());
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // Taking the last view added assumes that show() was the most recent call to add a window.
        View view = windows.getViews().get(windows.getViews().size() - 1);
        // With no recognizer the candidate button is disabled, while the style view is still
        // visible.
        assertFalse(view.findViewById(R.id.selectionbar_candidate_bt).isEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.selectionbar_style_view).getVisibility());

        view.findViewById(R.id.style_bar_text_bold).performClick();
        // Only the selected range 0..2 is queried: a single BOLD span from exactly 0 to 2 is
        // expected, and the edit must mark the editor modified.
        StyleSpan[] spans = editor.getText().getSpans(0, 2, StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals(0, editor.getText().getSpanStart(spans[0]));
        assertEquals(2, editor.getText().getSpanEnd(spans[0]));
        assertTrue(editor.isModified());
        bar.dismiss();
        assertFalse(bar.isShowing());
    }

    /**
     * Set by barOver and read by the tests and by alignmentAt; null until barOver has run.
     */
    private EnoteEditor editor;

    /** Opens a draft with that text and span, selects start..end and shows a bar over it; returns the bar's view. */
    private View barOver(String text, int start, int end, Object span, int spanStart, int spanEnd) {
        ENoteWriterActivity activity = Robolectric.buildActivity(ENoteWriterActivity.class).setup().visible().get();
        editor = activity.getEditor();
        editor.setText(text);
        editor.getText().setSpan(span, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        editor.setSelection(start, end);
        SelectionBar.prepareData(activity);
        new SelectionBar(editor, new EnoteSelection(editor)).show();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().get(windows.getViews().size() - 1);
    }

    @Test
    public void turningBoldOffKeepsTheItalicOfBoldItalicText() {
        // The bold-italic span covers exactly the selection 0..2; after the toggle, one span must
        // remain there with ITALIC and still end at 2.
        View bar = barOver("你好世界", 0, 2, new StyleSpan(Typeface.BOLD_ITALIC), 0, 2);
        bar.findViewById(R.id.style_bar_text_bold).performClick();
        StyleSpan[] spans = editor.getText().getSpans(0, 2, StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.ITALIC, spans[0].getStyle());
        assertEquals(2, editor.getText().getSpanEnd(spans[0]));
    }

    @Test
    public void aligningOneParagraphKeepsTheAlignmentOfItsNeighbours() {
        // In this text the paragraphs start at offsets 0, 2 and 4; the centre span covers all of
        // 0..5, and the selection 2..3 touches only the middle paragraph.
        View bar = barOver("一\n二\n三", 2, 3, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 5);
        bar.findViewById(R.id.style_bar_text_align_right).performClick();
        assertEquals(Layout.Alignment.ALIGN_CENTER, alignmentAt(0));
        // The right-align button must give the middle paragraph ALIGN_OPPOSITE, while the first
        // and last paragraphs stay centred, so the original span can no longer reach the middle
        // one.
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, alignmentAt(2));
        assertEquals(Layout.Alignment.ALIGN_CENTER, alignmentAt(4));
    }

    /**
     * Returns the alignment of the single AlignmentSpan over offset..offset+1, or null when none
     * or several overlap, so a leftover overlapping span makes the check fail.
     */
    private Layout.Alignment alignmentAt(int offset) {
        AlignmentSpan[] spans = editor.getText().getSpans(offset, offset + 1, AlignmentSpan.class);
        return spans.length == 1 ? spans[0].getAlignment() : null;
    }
}
