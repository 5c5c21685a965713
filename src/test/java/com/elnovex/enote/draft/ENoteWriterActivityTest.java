/*
 * Exercises the draft editor activity under Robolectric. Each test opens a text file from the
 * app's files folder through the open helper, then drives the editor, the custom input window, the
 * options menu popup and the dialogs it raises. Popups and dialogs are found as the latest ones
 * Robolectric recorded, so each lookup must come right after the click that shows it. Work posted
 * to the main looper only runs when a test idles it, and the export finishes off the main thread,
 * so those tests poll for its result. Pausing the controller writes the editor text back to the
 * draft file.
 */
package com.elnovex.enote.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.function.export.ExportFinishDialog;
import com.elnovex.enote.draft.function.export.ExportProgressDialog;
import com.elnovex.enote.draft.widget.EnoteInputWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ENoteWriterActivityTest {

    /**
     * The draft travels as a file URI in the intent data. setup() brings the activity to resumed,
     * and visible() attaches its window so isShown() and popups behave as on screen.
     */
    private ActivityController<ENoteWriterActivity> open(File draft) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ENoteWriterActivity.class);
        intent.setData(Uri.fromFile(draft));
        return Robolectric.buildActivity(ENoteWriterActivity.class, intent).setup().visible();
    }

    @Test
    public void opensTheDraftAndTheInputWindowWritesAtTheCursor() throws Exception {
        // The file must exist before the activity opens it, so its parent folder is created and
        // the text written first.
        File draft = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/plan.txt");
        draft.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(draft);
        out.write("开会".getBytes("UTF-8"));
        out.close();

        ActivityController<ENoteWriterActivity> controller = open(draft);
        ENoteWriterActivity activity = controller.get();
        // The title is the file name without its extension: "plan.txt" gives "plan".
        assertEquals("plan", ((TextView) activity.findViewById(R.id.draft_title)).getText().toString());
        EnoteEditor editor = activity.getEditor();
        assertEquals("开会", editor.getText().toString());

        EnoteInputWindow window = activity.getEnoteInputEditor().getEnoteInputWindow();
        // Opens the custom input window; its keys insert at the cursor, which sits after "开会".
        activity.getEnoteInputEditor().showInputWindow(0, 0);
        assertTrue(window.isShowing());
        // Trace: comma gives "开会，", enter adds a newline, backspace removes that newline, and the
        // question mark gives "开会，？" with full-width punctuation.
        window.getContentView().findViewById(R.id.comma_btn).performClick();
        window.getContentView().findViewById(R.id.enter_btn).performClick();
        window.getContentView().findViewById(R.id.backspace_btn).performClick();
        window.getContentView().findViewById(R.id.question_mark_btn).performClick();
        assertEquals("开会，？", editor.getText().toString());

        // A selection brings up the select action window; cut takes the text to the clipboard.
        editor.setSelection(0, 2);
        // Making a selection shows a popup, found as the latest one the application recorded.
        android.widget.PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actions.isShowing());
        actions.getContentView().findViewById(R.id.cut_btn).performClick();
        // Cutting characters 0 to 2 removes "开会" and leaves "，？".
        assertEquals("，？", editor.getText().toString());
        assertTrue(com.elnovex.enote.draft.enote.EnoteClipboard.hasContent(activity));
        assertFalse(actions.isShowing());
        // The text is restored so the draft saved at pause is known.
        editor.setText("开会，？");

        // The switch key turns to free mode: the window closes and the control bar shows.
        window.getContentView().findViewById(R.id.switch_input_mode_btn).performClick();
        // Switching to free mode closes the input window and shows the free-input control bar
        // instead.
        assertFalse(window.isShowing());
        assertTrue(activity.findViewById(R.id.free_input_control).isShown());

        // Pausing saves the editor text to the draft, which is then read back byte for byte.
        controller.pause();
        assertEquals("开会，？", new String(java.nio.file.Files.readAllBytes(draft.toPath()), "UTF-8"));
    }

    @Test
    public void theMenusSearchSelectsEachMatchInTurn() {
        File draft = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/find.txt");
        ENoteWriterActivity activity = open(draft).get();
        activity.getEditor().setText("ab ab ab");
        activity.getEditor().setSelection(0);

        activity.findViewById(R.id.draft_option).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.actionbar_search).performClick();
        assertTrue(activity.getSearchView().isShown());
        // The first call selects 0..2 and the second moves to 3.
        activity.searchNext("ab");
        activity.searchNext("ab");
        assertEquals(3, activity.getEditor().getSelectionStart());
        // From 3 the next two calls reach 6 and then wrap back to 0..2.
        activity.searchNext("ab");
        activity.searchNext("ab");
        assertEquals(0, activity.getEditor().getSelectionStart());
        assertEquals(2, activity.getEditor().getSelectionEnd());
        // Searching backwards from the first match wraps to the last one at 6.
        activity.searchPrev("ab");
        assertEquals(6, activity.getEditor().getSelectionStart());

        // The cancel button hides the search bar again.
        activity.getSearchView().findViewById(R.id.search_cancel_btn).performClick();
        assertFalse(activity.getSearchView().isShown());
    }

    @Test
    public void settingsParagraphIndentShowsInTheSharedText() {
        File draft = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/share.txt");
        ENoteWriterActivity activity = open(draft).get();
        activity.getEditor().setText("一\n二");

        activity.findViewById(R.id.draft_option).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.actionbar_setting).performClick();
        // The settings dialog is the latest dialog shown after the menu click; confirming applies
        // the switch and closes it.
        Dialog settings = ShadowDialog.getLatestDialog();
        ((android.widget.Switch) settings.findViewById(R.id.setting_paragraph_indent)).setChecked(true);
        settings.findViewById(R.id.setting_dialog_confirm).performClick();
        assertFalse(settings.isShowing());

        activity.findViewById(R.id.draft_option).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.actionbar_share).performClick();
        // Sharing starts a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("\t一\n\t二\n", send.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is the draft file name "share.txt" without its extension.
        assertEquals("share", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void exportsTheDraftAsATextFileAndOffersToOpenIt() throws Exception {
        File draft = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/memo.txt");
        ActivityController<ENoteWriterActivity> controller = open(draft);
        ENoteWriterActivity activity = controller.get();
        activity.getEditor().setText("第一行\n第二行");

        // The menu's export asks the file manager for a folder; the folder it answers gets the export.
        activity.findViewById(R.id.draft_option).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.actionbar_export).performClick();
        // Export starts the file manager for a result with this action; the same intent is reused
        // to answer it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.elnovex.filemanager.action.NAV_FMC_SAVE_FILE_UDISK", pick.getAction());
        // Answering with the draft's own folder makes that folder the export target and opens the
        // export dialog.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(draft.getParentFile())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = (EditText) dialog.findViewById(R.id.export_name);
        // The default name is the draft's name without extension, and the format spinner starts at
        // position 0, which exports a .txt file.
        assertEquals("memo", name.getText().toString());
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.export_format_spinner)).getSelectedItemPosition());

        // A name with a character files cannot hold keeps the dialog open.
        name.setText("a/b");
        // "a/b" contains a path separator, so confirm is refused and the dialog stays open.
        dialog.findViewById(R.id.confirm_export).performClick();
        assertTrue(dialog.isShowing());

        name.setText("out");
        dialog.findViewById(R.id.confirm_export).performClick();
        File exported = new File(draft.getParentFile(), "out.txt");
        // The export completes off the main thread, so this loop polls up to 500 times at 10 ms,
        // about 5 seconds, running UI tasks until the finish dialog appears.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof ExportFinishDialog); i++) {
            Thread.sleep(10);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExportFinishDialog);
        assertEquals("第一行\n第二行", new String(java.nio.file.Files.readAllBytes(exported.toPath()), "UTF-8"));
        // Closing the finish dialog lets the next export start from a clean state.
        ShadowDialog.getLatestDialog().findViewById(R.id.export_finish).performClick();

        // The same name again offers a numbered copy beside the existing file.
        activity.getEditor().setText("新");
        // A second answer from the folder picker reopens the export dialog for new text.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(draft.getParentFile())));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.export_name)).setText("out");
        dialog.findViewById(R.id.confirm_export).performClick();
        Dialog same = ShadowDialog.getLatestDialog();
        assertTrue(same instanceof com.elnovex.enote.draft.function.export.ExportSameFileDialog);
        // With "out.txt" already present, the dialog proposes "out(1).txt" instead of overwriting.
        assertEquals("新文件将命名为“out(1).txt”",
                ((TextView) same.findViewById(R.id.copy_warning)).getText().toString());
        // The click selects the copy option and setChecked makes sure the radio button state
        // matches before continuing.
        same.findViewById(R.id.copy_file).performClick();
        ((android.widget.RadioButton) same.findViewById(R.id.copy_file)).setChecked(true);
        same.findViewById(R.id.export_goon).performClick();
        File copy = new File(draft.getParentFile(), "out(1).txt");
        // Polls for up to about 5 seconds until the numbered copy is written.
        for (int i = 0; i < 500 && !copy.exists(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("新", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));
        // The first export is left untouched by the copy.
        assertEquals("第一行\n第二行", new String(java.nio.file.Files.readAllBytes(exported.toPath()), "UTF-8"));
    }

    @Test
    public void closingTheInputWindowWhileBackspaceIsHeldStopsTheRepeatedDeletes() {
        ENoteWriterActivity activity = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/hold.txt")).get();
        activity.getEditor().setText("一二三");
        activity.getEditor().setSelection(3);
        EnoteInputWindow window = activity.getEnoteInputEditor().getEnoteInputWindow();
        activity.getEnoteInputEditor().showInputWindow(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        window.getContentView().findViewById(R.id.backspace_btn)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        window.dismiss();
        // A full second passes after dismissal; a repeat still queued would delete text here.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertEquals("一二三", activity.getEditor().getText().toString());
        // No alarm is left scheduled once the window is gone.
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void theBackKeyDoesNotCancelAnExportWhoseCancelIsDisabled() {
        ENoteWriterActivity activity = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/step.txt")).get();
        final int[] cancels = {0};
        ExportProgressDialog dialog = new ExportProgressDialog(activity);
        dialog.setCancelProgressListener(() -> cancels[0]++);
        dialog.show();
        // Cancel is disabled after show(), so the setting must apply to a dialog already on
        // screen.
        dialog.setCancelButtonEnable(false);
        dialog.onBackPressed();
        // Idling runs anything the back press posted before the counter is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cancels[0]);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void holdingBackspaceDeletesEvery300MillisecondsUntilReleased() {
        ENoteWriterActivity activity = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/held.txt")).get();
        activity.getEditor().setText("一二三四五六");
        activity.getEditor().setSelection(6);
        EnoteInputWindow window = activity.getEnoteInputEditor().getEnoteInputWindow();
        activity.getEnoteInputEditor().showInputWindow(0, 0);
        android.view.View backspace = window.getContentView().findViewById(R.id.backspace_btn);
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding for 1000 ms removes three characters, one at each of 300, 600 and 900 ms,
        // leaving "一二三".
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertEquals("一二三", activity.getEditor().getText().toString());
        // The release's click deletes once more, then the repeats stop.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        // After the release the click removes one more character, and a further second passes with
        // no more deletes, leaving "一二".
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertEquals("一二", activity.getEditor().getText().toString());
    }
}
