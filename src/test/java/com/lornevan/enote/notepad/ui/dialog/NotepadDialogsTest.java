/*
 * Checks two dialogs of the notepad inside a plain Robolectric activity, after GDef.init is given
 * a book folder. The export dialog is shown, a name and a spinner position are set, and confirm is
 * tapped. The test checks the mode passed to the listener and the file name built for that mode.
 * The move dialog lists the book folders under FenceManager.getNotesFolder. It loads them while
 * the test polls, and then it sends the selected page paths in a MOVE_PAGE intent for the tapped
 * book. The second test fills the static BookModel and BrowserModel before the dialog opens.
 */
package com.lornevan.enote.notepad.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.elnovex.enote.fence.FenceManager;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.browser.task.TaskManager;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotepadDialogsTest {

    @Test
    public void exportFormatDialogReportsTheChosenFormatAndName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GDef.init(activity, new File("/sdcard/notes/记事本/work"));
        // A final list lets the anonymous listener record each call. The check below shows exactly
        // one call, with the chosen mode.
        final List<TaskManager.TaskMode> chosen = new ArrayList<TaskManager.TaskMode>();
        final ExportFormatDialog dialog = new ExportFormatDialog(activity);
        dialog.setOnConfirmExportListener(new ExportFormatDialog.OnConfirmExportFormatListener() {
            @Override
            public void onConfirmExportFormat(TaskManager.TaskMode exportMode) {
                chosen.add(exportMode);
            }
        });
        dialog.show();
        // The name is set after show().
        dialog.setExportName("week");
        ((Spinner) dialog.findViewById(R.id.export_format_spinner)).setSelection(1);
        // Runs the work posted by setting the spinner to position 1, so the selection is in place
        // before confirm.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.confirm_export).performClick();
        // Spinner position 1 stands for the Word export mode.
        assertEquals(Arrays.asList(TaskManager.TaskMode.EXPORT_IMAGE_TO_WORD), chosen);
        // The full name is the export name plus the extension for the mode: "week" becomes
        // "week.docx".
        assertEquals("week.docx", dialog.getExportFullName(TaskManager.TaskMode.EXPORT_IMAGE_TO_WORD));
        // Confirming also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void movePageDialogListsTheBooksByFenceAndSendsTheSelectedPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GDef.init(activity, new File("/sdcard/notes/记事本/work"));
        // The dialog can only list books whose folders exist under the notes folder.
        for (String name : new String[] { "old", "new" }) {
            new File(FenceManager.getNotesFolder(), name).mkdirs();
        }
        BookInfo older = new BookInfo("old");
        // The two modify dates differ, and "new" is the later one.
        older.setModifyDate("2026-01-01 10:00:00");
        BookInfo newer = new BookInfo("new");
        newer.setModifyDate("2026-06-01 10:00:00");
        // The newer book is marked as encrypted, and it is still listed first below.
        newer.setEncrypted(true);
        // The older book is the current one, and the intent below names it as the target.
        BookModel.setBooks(Arrays.asList(older, newer), older);
        PageInfo p1 = new PageInfo("/sdcard/notes/记事本/old/1.enote", 1);
        PageInfo p2 = new PageInfo("/sdcard/notes/记事本/old/2.enote", 2);
        BrowserModel model = BrowserModel.getInstance();
        model.setPages(Arrays.asList(p1, p2));
        // The selection is cleared first. Only p2's path ends up in the sent list, so this call
        // leaves page 2 as the only selection.
        model.clearSelectedPages();
        model.selectPageFromGrid(2, 1, false);

        MovePageDialog dialog = new MovePageDialog(activity);
        dialog.show();
        ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.book_list);
        // Polls at most 500 times, about 5 s in all. Each round sleeps 10 ms of real time, so work
        // on other threads can go on, then idles the looper 10 ms so that what those threads post
        // can run.
        for (int i = 0; i < 500 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        // Group 0 is the default group.
        assertEquals("默认", list.getExpandableListAdapter().getGroup(0));
        // The newest book comes first.
        assertEquals("new", ((MovePageDialog.BookAttrs) list.getExpandableListAdapter().getChild(0, 0)).bookName);
        // Confirm stays disabled until a book has been tapped.
        assertFalse(dialog.findViewById(R.id.move_page_confirm).isEnabled());

        // Flat position 0 is the group, 1 is the "new" child and 2 is the "old" child, so this tap
        // picks "old".
        list.performItemClick(new View(activity), 2, 0);
        assertTrue(dialog.findViewById(R.id.move_page_confirm).isEnabled());
        dialog.findViewById(R.id.move_page_confirm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("lornevan.intent.action.MOVE_PAGE", intent.getAction());
        assertEquals("old", intent.getStringExtra(MovePageDialog.KEY_TARGET_BOOK_NAME));
        // KEY_DATA carries the path of each selected page, and here that is only page 2.
        assertEquals(Arrays.asList("/sdcard/notes/记事本/old/2.enote"),
                intent.getStringArrayListExtra(MovePageDialog.KEY_DATA));
        assertFalse(dialog.isShowing());
    }
}
