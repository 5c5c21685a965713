/*
 * Exercises the account database. checkSHUDB prepares it for an account key before any table is
 * used, after which EM_DBHelper.getEMDBHelper returns the helper for it. The first test writes a
 * user into HrmAllUser and its "_temp" copy, reads the user back by userId, and looks it up
 * through ActivityUtil. The second test feeds a full sync reply through HrmUtil and reads back the
 * stored user. Each test closes the helper at the end.
 */
package com.zalmevel.platform.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmevel.platform.util.ActivityUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import weaver.fw.com.util.HrmUtil;

@RunWith(RobolectricTestRunner.class)
public class EM_DataBaseTest {

    @Test
    public void makesTheAccountsTablesWithTheColumnsTheCodeNames() throws Exception {
        EM_DataBase.checkSHUDB(RuntimeEnvironment.getApplication(), "serveru1");
        // The test inserts into the "_temp" table only after this call.
        EM_DataBase.createHrmAllUserTemp();
        EM_DBHelper db = EM_DBHelper.getEMDBHelper();

        Map<String, String> user = new HashMap<>();
        user.put(TableFiledName.HrmAllUser.userId, "u2");
        user.put(TableFiledName.HrmAllUser.user_name, "Ann");
        user.put(TableFiledName.HrmAllUser.simple_pinyin_name, "an");
        assertTrue(db.insert(TableConstant.HrmAllUser, user));
        assertTrue(db.insert(TableConstant.HrmAllUser + "_temp", user));

        ArrayList<String> columns = new ArrayList<>();
        columns.add(TableFiledName.HrmAllUser.user_name);
        // The where clause is passed as raw SQL text with a leading space. Only the listed columns
        // come back, keyed by column name.
        ArrayList<Map<String, String>> rows = db.query(TableConstant.HrmAllUser, columns, " where userId = 'u2'", null, null);
        assertEquals("Ann", rows.get(0).get(TableFiledName.HrmAllUser.user_name));

        // Contacts kept on the phone come from here; the other one is asked of the server, which
        // is not reachable, so it is left out.
        JSONArray users = ActivityUtil.getUserDataIfNoLocalByServer(RuntimeEnvironment.getApplication(), Arrays.asList("u2|abc", "u9"));
        assertEquals(1, users.length());
        assertEquals("Ann", users.getJSONObject(0).getString("user_name"));
        db.closeDB();
    }

    @Test
    public void aFullUserSyncReplacesTheStoredUsers() throws Exception {
        EM_DataBase.checkSHUDB(RuntimeEnvironment.getApplication(), "serveru1");
        // The sync reply lists users under "userlist". The query below finds the user by userId
        // "u3" with user_name "Bo", matching base_user_id and name in the reply.
        JSONObject sync = new JSONObject("{\"userlist\":[{\"base_user_id\":\"u3\",\"user_type\":\"1\",\"name\":\"Bo\"}]}");
        HrmUtil.getInstance().syncAllUser2DB(RuntimeEnvironment.getApplication(), null, sync);

        ArrayList<String> columns = new ArrayList<>();
        columns.add(TableFiledName.HrmAllUser.user_name);
        ArrayList<Map<String, String>> rows = EM_DBHelper.getEMDBHelper().query(TableConstant.HrmAllUser, columns, " where userId = 'u3'", null, null);
        assertEquals(1, rows.size());
        assertEquals("Bo", rows.get(0).get(TableFiledName.HrmAllUser.user_name));
        EM_DBHelper.getEMDBHelper().closeDB();
    }
}
