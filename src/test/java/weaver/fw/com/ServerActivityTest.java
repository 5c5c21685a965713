/*
 * Opens the server screen with the server extra present but null, types an address, presses OK,
 * then checks that an error text appears, that no address is stored and that no other screen
 * starts. It also pins the cleanup done by normalize: spaces trimmed, the trailing slash dropped,
 * and the http scheme and the /emp path added.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weaver.fw.com.weaverlibrary.R;

/** The server screen as WelcomeActivity opens it when no server is set; nothing listens at the address entered. */
@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {

    @Test
    public void anUnreachableServerIsToldAndNotKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerActivity.class);
        // The cast picks the String overload of putExtra, since a bare null would match several
        // overloads; the extra then exists and holds null.
        intent.putExtra(WelcomeActivity.E6TOE7SERVER, (String) null);
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.server_edit)).setText("127.0.0.1:9");
        activity.findViewById(R.id.btn_server_ok).performClick();
        // The check runs off the main thread, so each turn sleeps 20 ms and then runs what was
        // posted to the main looper; 100 turns give it about two seconds before the asserts run.
        for (int i = 0; i < 100 && ((TextView) activity.findViewById(R.id.tv_server_error)).length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("The server can't be reached", ((TextView) activity.findViewById(R.id.tv_server_error)).getText().toString());
        // An empty address means the failed check left nothing stored in the application.
        assertEquals("", WeaverApplication.application.getServerAddress());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("http://127.0.0.1:9/emp", ServerActivity.normalize(" 127.0.0.1:9/ "));
    }
}
