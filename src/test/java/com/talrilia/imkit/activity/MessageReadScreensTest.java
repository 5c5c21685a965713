/*
 * Robolectric tests that open the two read-detail screens and check the text they draw. One test
 * stores read data for message m1 while connected as user 1001, who is also one of its receivers
 * and readers. It then checks that the read and unread labels each show a count of one. The other
 * test puts a user with only a name into the user table and checks that the more-readers screen
 * lists that name. Both tests collect every TextView's text in the window through texts.
 */
package com.talrilia.imkit.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.sqlite.EM_DataBase;
import com.zalmevel.platform.sqlite.TableConstant;
import com.zalmevel.platform.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/** Who read a message, as its sender sees it. */
@RunWith(RobolectricTestRunner.class)
public class MessageReadScreensTest {

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a newline. A
     * ViewGroup's children are visited in index order, so text nested at any depth ends up in the
     * returned string, which the assertions also print when they fail.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void theSenderIsNotCountedAmongTheReadersOfHisMessage() throws Exception {
        RongIMClient.init(RuntimeEnvironment.getApplication(), "read");
        RongContext.init(RuntimeEnvironment.getApplication());
        // The id passed here, 1001, is the same id placed in both lists below, so the sender is
        // counted among the receivers and the readers.
        RongIMClient.connect("1001|dev", (RongIMClient.ConnectCallback) null);
        // loaded on the main thread, as the program's start does
        StringUtil.isEmpty("");
        Map<String, String> known = new HashMap<>();
        // Worked case: receivers 1001, 1002 and 1003, readers 1001 and 1002. Leaving out sender
        // 1001 leaves one reader (1002) and one unread receiver (1003), hence "(1)" for both
        // labels.
        known.put("msg_reciver_ids", "1001,1002,1003");
        known.put("has_read_user_ids", "1001,1002");
        MessageUtils.setMessageReadData("m1", known);

        Activity screen = Robolectric.buildActivity(MsgReadDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MsgReadDetailActivity.class)
                .putExtra("targetId", "g1").putExtra("Msg_Only_UUID", "m1")).setup().get();
        // Fifty rounds of a 20 ms real sleep followed by 100 ms of main-looper time. This gives
        // work off the main thread about one second of wall time and advances the looper by five
        // seconds in total.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains(LanguageUtil.getText(screen, "msg_has_read") + "(1)"));
        assertTrue(shown, shown.contains(LanguageUtil.getText(screen, "doc_unread") + "(1)"));
    }

    @Test
    public void aReaderWithNoAvatarIsListedByHisWholeName() throws Exception {
        // Opens the database under the name "read" before inserting, so that EM_DBHelper has a
        // store to write into.
        EM_DataBase.checkSHUDB(RuntimeEnvironment.getApplication(), "read");
        Map<String, String> user = new HashMap<>();
        user.put("userId", "1005");
        // Only userId and user_name are set and no avatar field is given, which is the case the
        // test name describes.
        user.put("user_name", "Alexander");
        EM_DBHelper.getEMDBHelper().insert(TableConstant.HrmAllUser, user);

        Activity screen = Robolectric.buildActivity(MoreReadDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreReadDetailActivity.class)
                .putStringArrayListExtra("more_read_detail", new ArrayList<>(Arrays.asList("1005")))).setup().get();
        weaver.fw.com.Journey.idle(20);
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Alexander"));
    }
}
