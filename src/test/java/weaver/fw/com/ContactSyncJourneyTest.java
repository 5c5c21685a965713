package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * Alice copies the contacts to the phone (Settings → Sync contacts, which the settings' enable_sync
 * shows), finds Carol by search and in the organisation with the server stopped, clears the copy,
 * and the search goes to the server again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactSyncJourneyTest {

    private ReplacementServer server;

    @After
    public void stop() throws Exception {
        Journey.stop(server);
    }

    /** Taps a settings row and the OK of the question it asks. */
    private static void confirm(Activity settings, String row) throws Exception {
        assertTrue(Journey.clickText(settings.getWindow().getDecorView(), row));
        Journey.idle(2);
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        Journey.idle(30);
    }

    /**
     * Types the name into the contacts' search field (with the copy, typing searches it) and, where
     * asked, presses the keyboard's search (which asks the server).
     */
    private static List<String> search(MainActivity main, String name, boolean pressSearch) throws Exception {
        View contacts = main.getWindow().getDecorView();
        View open = contacts.findViewById(R.id.recycler_fragment_app).findViewById(R.id.search_layout);
        if (open.isShown()) {
            open.performClick();
        }
        EditText field = (EditText) contacts.findViewById(R.id.condition_text);
        field.setText("");
        field.setText(name);
        if (pressSearch) {
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        Journey.until(main, "Carol Zhao");
        return Journey.texts(contacts.findViewById(R.id.search_recyclerview));
    }

    @Test
    public void carolIsFoundInTheCopyWithTheServerStoppedAndFromTheServerOnceItIsCleared() throws Exception {
        server = Journey.startServer();
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Activity settings = Journey.settings(main);
        View row = settings.findViewById(R.id.ll_sync_hrm);
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight() * 2), true);
        Journey.idle(2);
        Journey.shot(settings, "e1-settings-sync");
        confirm(settings, "Sync contacts");
        assertEquals("Synchronization success", ShadowToast.getTextOfLatestToast());
        confirm(settings, "Sync contacts"); // a later sync: only what changed since the first
        assertEquals("Synchronization success", ShadowToast.getTextOfLatestToast());
        settings.finish();

        // the contacts tab as it shows with the server; then the server stops
        Journey.tab(main, 1);
        int port = server.getHttpPort();
        server.stop();
        assertTrue(Journey.clickText(main.getWindow().getDecorView(), "Organisation"));
        Activity organisation = Journey.followTo(main, OrganizationActivity.class);
        List<String> shown = Journey.until(organisation, "Engineering(1)");
        assertTrue(shown.toString(), Journey.clickText(organisation.getWindow().getDecorView(), "Engineering(1)"));
        shown = Journey.until(organisation, "Carol Zhao");
        Journey.shot(organisation, "e1-organisation-local");
        assertTrue(shown.toString(), shown.contains("Carol Zhao"));
        organisation.finish();
        List<String> found = search(main, "Carol", false);
        Journey.shot(main, "e1-search-local");
        assertTrue(found.toString(), found.contains("Carol Zhao"));

        settings = Journey.settings(main);
        confirm(settings, "Clear local contacts data");
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast());
        settings.finish();
        Journey.tab(main, 1);
        assertFalse(search(main, "Carol", true).contains("Carol Zhao"));
        server.start(port, 0); // the same server again, at the address the program keeps
        found = search(main, "Carol", true);
        Journey.shot(main, "e1-search-server");
        assertTrue(found.toString(), found.contains("Carol Zhao"));
    }
}
