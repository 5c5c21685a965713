/*
 * Resends a small temporary file to a server address where nothing listens, then waits for the
 * upload to fail. The failure should be toasted, the send reported as failed, and the activity
 * finished.
 */
package weaver.fw.com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import weaver.fw.com.WeaverApplication;

/** Resending a file: the upload must reach the server before the file message is sent. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadFileUtilsTest {

    @Test
    public void anUnreachableServerFailsTheUploadAndTheLastSendClosesTheScreen() throws Exception {
        WeaverApplication.application.setServerAddress("http://127.0.0.1:9/emp");
        // the program's start loads StringUtil (and its handler) on the main thread
        com.zalmevel.platform.util.StringUtil.isEmpty("");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = File.createTempFile("report", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes("UTF-8"));
        }
        UpLoadFileUtils.upFileAndSendMessage(true, file.getAbsolutePath(), null, activity, "1002",
                Conversation.ConversationType.PRIVATE, true);
        // The result comes back through the main looper after work done off the test thread, so
        // each turn sleeps and then drains the looper, for up to 250 × 20 ms = 5 s, until the
        // activity is finishing.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // showedToast looks at every toast shown, so the upload failure may come before the
        // send-failure toast, which must be the latest.
        assertTrue(ShadowToast.showedToast("Upload failure"));
        assertEquals("Send failed", ShadowToast.getTextOfLatestToast());
    }
}
