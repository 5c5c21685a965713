/*
 * Drives EditActivity's action bar with Robolectric, through its outline switch, its insert and
 * more popups and its browse-all button, and checks both the views and the page files on disk.
 * openBook writes a book folder of empty numbered page files and starts the editor on it. write
 * draws a stroke so that a page counts as written. clickInLatestPopup taps an entry in whichever
 * popup was opened last. Delayed or posted work is let run by idling the main looper before the
 * results are read.
 */
package com.lornevan.enote.notepad.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import weaver.fw.com.Journey;

@RunWith(RobolectricTestRunner.class)
public class ActionBarControllerTest {

    /**
     * Creates the folder and the files 1.enote up to pages.enote, then builds the activity through
     * setup() with the folder as a file URI. mkdirs and createNewFile leave any folder or file
     * that already exists as it is.
     */
    private EditActivity openBook(File book, int pages) throws Exception {
        book.mkdirs();
        for (int i = 1; i <= pages; i++) {
            new File(book, i + ".enote").createNewFile();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(Uri.fromFile(book));
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * Sends a down, a move and an up event at 0, 10 and 20 ms, running from (10,10) through
     * (60,40) to (90,50). This leaves a stroke on the ink view, so the page counts as written.
     */
    private static void write(View ink) {
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    /**
     * Taps the view with the given id in the popup shown most recently. Call it only after the
     * click that opens that popup.
     */
    private static void clickInLatestPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void theOutlineListsThePagesAndANewPageGoesAfterAWrittenOne() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/work");
        EditActivity activity = openBook(book, 2);

        activity.findViewById(R.id.outline_switcher).performClick();
        // Moves the main looper on by 500 ms so that delayed work from the switch runs before the
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.outline_content).getVisibility());
        // The label is the book name, then the page count: "work" with 2 pages.
        assertEquals("work 共2页", ((TextView) activity.findViewById(R.id.title_des)).getText().toString());
        // The two-page book gives two groups, one for each page.
        assertEquals(2, ((ExpandableListView) activity.findViewById(R.id.list_view)).getExpandableListAdapter().getGroupCount());
        activity.findViewById(R.id.outline_switcher).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.outline_content).getVisibility());

        // An empty page gets no page after it; a written one does, and the pages behind it move on.
        activity.findViewById(R.id.bar_insert).performClick();
        clickInLatestPopup(R.id.insert_page);
        // Page 1 has no ink yet, so the insert starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        write(activity.findViewById(R.id.ink_browser));
        activity.findViewById(R.id.bar_insert).performClick();
        clickInLatestPopup(R.id.insert_page);
        // After page 1 is written, the new page comes after it and the editor reopens on page 2.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, started.getIntExtra("page_number", -1));
        // Counts the entries in the book folder, leaving out a ".recorder" file if one exists. Two
        // pages plus the inserted one gives 3.
        assertEquals(3, book.list().length - (new File(book, ".recorder").exists() ? 1 : 0));
        // The old page 2 has moved on to 3.enote to make room.
        assertTrue(new File(book, "3.enote").isFile());
    }

    @Test
    public void theMoreMenuDeletesThePageAndTheBarSavesTheNote() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/plan");
        EditActivity activity = openBook(book, 2);

        activity.findViewById(R.id.bar_more).performClick();
        clickInLatestPopup(R.id.bar_delete);
        // Delete asks for confirmation first. The page goes away only after the positive button.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定删除当前页？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The page removed is page 2, the one the editor was showing, and the editor reopens on
        // page 1.
        assertFalse(new File(book, "2.enote").exists());
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("page_number", -1));

        // A second, one-page book is used, so the save path runs without the deletion above.
        EditActivity other = openBook(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/keep"), 1);
        // The browse-all button first shows a save dialog. Its positive button closes the dialog
        // and finishes the activity.
        other.findViewById(R.id.bar_browser_all_page).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(save.isShowing());
        assertTrue(other.isFinishing());
    }

    /** The more menu names its side-key switch by its mode; tapping the switch tells the change. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMoreMenusSideKeyRowNamesTheSelectionMode() throws Exception {
        // The menu is captured with Journey.shot, and its texts are read with Journey.texts before
        // any tap.
        EditActivity activity = openBook(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/keys"), 1);
        activity.findViewById(R.id.bar_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Journey.shot(menu, "enote-more-menu");
        List<String> shown = Journey.texts(menu);
        // Both mode names are expected in the menu. shown.toString() is the failure message, so a
        // failure prints what was found.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("识别模式", "选择模式")));
        // The toast text must not appear among the menu's own texts before the switch is tapped.
        assertFalse(shown.contains("已进入选择模式"));

        menu.findViewById(R.id.switch_side_key).performClick();
        // Tapping the side-key switch reports the new mode in a toast.
        assertEquals("已进入选择模式", ShadowToast.getTextOfLatestToast());
    }
}
