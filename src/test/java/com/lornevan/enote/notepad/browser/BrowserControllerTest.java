/*
 * Checks the editor's page overview with Robolectric, using a four-page book written to the app's
 * files directory and opened in EditActivity. Pages 2 and 3 get the same title through the shared
 * BrowserModel singleton, and the overview is opened from the popup of the more button. The grid
 * adapter's cell count is checked before and after the folded group is opened. A long press then
 * starts a selection and a tap ends it, and a last tap starts a new editor on the tapped page.
 * Each step relies on the state the one before it left, so their order matters.
 */
package com.lornevan.enote.notepad.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowserControllerTest {

    @Test
    public void theEditorsOverviewShowsThePagesWithGroupsFoldedSelectsByLongPressAndOpensATappedPage() throws Exception {
        // Each page is an empty file named by its number, so this loop leaves 1.enote to 4.enote
        // in the book folder.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/work");
        book.mkdirs();
        for (int i = 1; i <= 4; i++) {
            new File(book, i + ".enote").createNewFile();
        }
        // The activity is given the book folder as a file URI in the intent data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(Uri.fromFile(book));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Pages 2 and 3 share a title: they are one group.
        BrowserModel model = BrowserModel.getInstance();
        // getPageInfo takes a zero-based index, so indices 1 and 2 are pages 2 and 3.
        model.getPageInfo(1).setPageTitle("会议");
        model.getPageInfo(2).setPageTitle("会议");

        activity.findViewById(R.id.bar_more).performClick();
        // The overview entry is inside the popup that the more button opens, so it is reached
        // through the latest popup window that Robolectric records.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bar_overview).performClick();
        // The overview's views are searched from the root view, not from the activity's content
        // view.
        View root = activity.findViewById(R.id.switch_view_mode).getRootView();
        GridView grid = (GridView) root.findViewById(R.id.thumb_content);
        assertEquals("共4页", ((TextView) root.findViewById(R.id.page_numbers)).getText().toString());
        // Four pages with 2 and 3 folded together give three cells: 1, "2-3" and 4.
        assertEquals(3, grid.getAdapter().getCount());
        View groupCell = grid.getAdapter().getView(1, null, grid);
        assertEquals("2-3", ((TextView) groupCell.findViewById(R.id.page_number)).getText().toString());

        // Tapping the folded group shows its pages.
        grid.performItemClick(groupCell, 1, 1);
        assertEquals(4, grid.getAdapter().getCount());

        // A long press selects the page and shows the count; a second tap on it ends the selection.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(3, null, grid), 3, 3);
        assertTrue(model.isSelected(4));
        // The selection count label is searched in the window's decor view.
        TextView count = (TextView) activity.getWindow().getDecorView().findViewById(R.id.select_pages_count);
        assertEquals("已选择1页", count.getText().toString());
        // While a selection is active, a tap toggles the page and does not open it.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertFalse(model.isSelected(4));

        // A tap on a page opens it in the editor.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        // The page number travels in the "page_number" extra. The -1 default would show up if the
        // extra were missing.
        assertEquals(4, started.getIntExtra("page_number", -1));
    }
}
