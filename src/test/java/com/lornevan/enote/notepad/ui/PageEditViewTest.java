/*
 * Builds a PageEditView from its layout in a plain Activity. The test first fills the static
 * models it reads: GDef with the book folder, BookModel with one book, and PageModel and
 * BrowserModel with two pages, with the second page current. After updateUI it taps the star, the
 * title editor, the selection action bar and the date field. It checks the models, the ink view's
 * modified and selection flags, and the dialogs that open. The order matters: the star leaves the
 * ink modified, so the flag is cleared before the selection checks.
 */
package com.lornevan.enote.notepad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.dialog.DatePickDialog;
import com.lornevan.enote.notepad.widget.InkBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PageEditViewTest {

    @Test
    public void showsThePageAndItsMenusAndDialogsOpenFromItsBars() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // GDef.init is given the activity and the book's folder before any model is filled.
        GDef.init(activity, new File("/sdcard/notes/记事本/work"));
        PageInfo p1 = new PageInfo("/sdcard/notes/记事本/work/1.enote", 1);
        PageInfo p2 = new PageInfo("/sdcard/notes/记事本/work/2.enote", 2);
        p1.setPageTitle("plan");
        BookInfo book = new BookInfo("work");
        book.setPageCount(2);
        BookModel.setBooks(Collections.singletonList(book), book);
        // p2 is the current page of two, which updateUI shows as "2/2".
        PageModel.open(Arrays.asList(p1, p2), p2);
        // The browser model gets the same two pages. The mark check below reads p2 back from it at
        // index 1.
        BrowserModel.getInstance().setPages(Arrays.asList(p1, p2));

        PageEditView view = (PageEditView) LayoutInflater.from(activity).inflate(R.layout.page_edit_view, null);
        activity.setContentView(view);
        InkBrowser ink = (InkBrowser) view.findViewById(R.id.ink_browser);
        // The EditController wraps the ink view, with its other two arguments null. It is set
        // before updateUI reads the models filled above.
        view.setEditController(new EditController(ink, null, null));
        view.updateUI();
        assertEquals("2/2", ((TextView) view.findViewById(R.id.page_number)).getText().toString());
        assertEquals("work", ((TextView) view.findViewById(R.id.book_name)).getText().toString());

        // The star marks the page, in the page and in the browser's list.
        view.findViewById(R.id.mark).performClick();
        // One tap on the star sets the mark to 1, both on p2 and on the browser's entry at index
        // 1, and flags the ink as modified.
        assertEquals(1, p2.getSpecialMark());
        assertEquals(1, BrowserModel.getInstance().getPageInfo(1).getSpecialMark());
        assertTrue(ink.isModified());

        // The title opens the title input; "same as before" copies the previous page's title.
        view.findViewById(R.id.bar_title_edit).performClick();
        // The title input only becomes visible through the title button.
        assertEquals(View.VISIBLE, view.getTitleInputView().getVisibility());
        // The previous page is p1, whose title is "plan".
        view.findViewById(R.id.btn_copy_prev_page_title).performClick();
        view.findViewById(R.id.title_finish).performClick();
        assertEquals(View.GONE, view.getTitleInputView().getVisibility());

        // The selection bar works on the page's ink: select all, copy, then paste a copy.
        long t = android.os.SystemClock.uptimeMillis();
        // A down at (5,5) and an up at (25,25) put ink on the page for the bar to select.
        // setModified(false) then clears the flag, so the paste check below shows a new change.
        ink.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        ink.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 25, 25, 0));
        ink.setModified(false);
        // The bar is given the layout and the ink view, and showAsPullUp anchors it on the page
        // view at offset (0,0).
        com.lornevan.enote.notepad.ui.popmenu.PageEditActionBarWindow bar =
                new com.lornevan.enote.notepad.ui.popmenu.PageEditActionBarWindow(activity, R.layout.page_edit_action_bar, ink);
        bar.showAsPullUp(view, 0, 0);
        bar.findViewById(R.id.page_title_selection_all).performClick();
        assertTrue(ink.isSelectionNode());
        bar.findViewById(R.id.page_title_selection_copy).performClick();
        // Copying ends the selection.
        assertTrue(!ink.isSelectionNode());
        bar.findViewById(R.id.page_title_selection_paste).performClick();
        // Pasting the copy marks the ink as modified again.
        assertTrue(ink.isModified());
        bar.dismiss();

        // The date opens the date picker.
        view.findViewById(R.id.edit_date).performClick();
        // The latest dialog is checked to be a DatePickDialog and to be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DatePickDialog);
        assertTrue(dialog.isShowing());
    }
}
