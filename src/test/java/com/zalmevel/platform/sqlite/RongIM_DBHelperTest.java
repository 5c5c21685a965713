/*
 * Checks that RongIM_DBHelper stores and queries message rows and keeps a separate database for
 * each message user. The user is chosen by the "current_msg_userId" value in the "rc_token"
 * preferences. tearDown calls resetMessageDB after each test.
 */
package com.zalmevel.platform.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RongIM_DBHelperTest {

    @After
    public void tearDown() {
        RongIM_DBHelper.resetMessageDB();
    }

    /**
     * Builds one unread text-message row; read_status starts at "0".
     */
    private static Map<String, String> message(String targetId, String content, String sendTime) {
        Map<String, String> values = new HashMap<>();
        values.put("target_id", targetId);
        values.put("content", content);
        values.put("send_time", sendTime);
        values.put("read_status", "0");
        values.put("clazz_name", "RC:TxtMsg");
        return values;
    }

    @Test
    public void storesAndReadsTheMessagesOfEachMessageUserApart() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the user id synchronously, so it is in place before the helper is used.
        context.getSharedPreferences("rc_token", Context.MODE_PRIVATE).edit().putString("current_msg_userId", "u1|abc").commit();
        RongIM_DBHelper db = RongIM_DBHelper.getRongIM_DBHelper();
        // The g1 rows go in with the later time first, so the ordered query below shows the sort:
        // 100 before 200.
        assertTrue(db.insert("RCT_MESSAGE", message("g1", "later", "200")));
        assertTrue(db.insert("RCT_MESSAGE", message("g1", "first", "100")));
        assertTrue(db.insert("RCT_MESSAGE", message("g2", "other", "150")));

        List<Map<String, String>> rows = db.queryBySql("select content from RCT_MESSAGE where target_id=? order by send_time", new String[]{"g1"});
        assertEquals("first", rows.get(0).get("content"));
        assertEquals("later", rows.get(1).get("content"));

        Map<String, String> read = new HashMap<>();
        read.put("read_status", "1");
        // updateColumnNumber2 applies the raw where clause and marks both g1 rows read. Only the
        // g2 row keeps read_status '0', so the count is "1".
        assertTrue(db.updateColumnNumber2("RCT_MESSAGE", read, " where target_id = 'g1'"));
        // The count column is keyed by its expression text, "count(id)".
        assertEquals("1", db.queryBySql("select count(id) from RCT_MESSAGE where read_status='0'").get(0).get("count(id)"));

        // Another message user gets a database of their own.
        context.getSharedPreferences("rc_token", Context.MODE_PRIVATE).edit().putString("current_msg_userId", "u2|abc").commit();
        // After the user switch, the same helper object reads an empty table, so which database it
        // uses follows the stored user id rather than being fixed when the helper was obtained.
        assertEquals(0, db.queryBySql("select id from RCT_MESSAGE").size());
    }
}
