/*
 * Keeps one SQLiteDatabase per process behind a synchronized singleton, and ties it to a file name
 * built from the stored message user and the server address. Every read and write goes through
 * getSQLDatabase, which compares that name with the one it opened. On a change of user or server
 * it closes the old file and opens, or creates, the new one, then makes the missing RCT_ tables.
 * insert and updateColumnNumber2 bind values as "?" arguments, delete takes its where text as
 * given, and queryBySql returns rows as maps of column name to text.
 */
package com.zalmevel.platform.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.fw.com.WeaverApplication;

/**
 * The local message database of the logged-in message user: conversations (RCT_CONVERSATION),
 * messages (RCT_MESSAGE), message ids (RCT_MESSAGE_ID), groups (RCT_GROUP) and the message kit's
 * other tables. It is opened on first use, one file per server and user, and dropped by
 * resetMessageDB so that the next user gets their own. Values go into SQL as parameters; where
 * clauses are written by the callers.
 */
public class RongIM_DBHelper {

    /**
     * Created once by getRongIM_DBHelper. sqlDatabase and openedName change together in
     * getSQLDatabase and close.
     */
    private static RongIM_DBHelper helper;
    private SQLiteDatabase sqlDatabase;
    private String openedName;

    /**
     * The lock on the class keeps two threads from each making their own helper.
     */
    public static synchronized RongIM_DBHelper getRongIM_DBHelper() {
        if (helper == null) {
            helper = new RongIM_DBHelper();
        }
        return helper;
    }

    /** Closes the database; the next use opens the file of the then current user. */
    public static synchronized void resetMessageDB() {
        // Only the open file is closed; the helper object stays and reopens on the next
        // getSQLDatabase call.
        if (helper != null) {
            helper.close();
        }
    }

    private synchronized void close() {
        try {
            if (sqlDatabase != null && sqlDatabase.isOpen()) {
                sqlDatabase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both fields are cleared even when close threw, so the next getSQLDatabase always opens
        // afresh.
        sqlDatabase = null;
        openedName = null;
    }

    /** File name of the current message user's database. */
    static String databaseName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("rc_token", Context.MODE_PRIVATE);
        String user = preferences.getString("current_msg_userId", "");
        // A missing application or preferences gives an empty server part, so the name then
        // depends on the user alone.
        String server = WeaverApplication.mPref == null || WeaverApplication.application == null
                ? "" : WeaverApplication.application.getServerAddressNoEmp();
        String tag = ActivityUtil.getEnglishOrNomberForString(server + "_" + user);
        // If the filtered text is empty, all such accounts share "rongim_default.db".
        return "rongim_" + (TextUtils.isEmpty(tag) ? "default" : tag) + ".db";
    }

    /** The open database (opened, with its tables, on first use). */
    public synchronized SQLiteDatabase getSQLDatabase() {
        Context context = WeaverApplication.application;
        if (context == null) {
            throw new IllegalStateException("the program is not started");
        }
        String name = databaseName(context);
        // The name is worked out again on every call. A different stored user or server therefore
        // moves the helper to another file, and the tables of the new file are made before it is
        // returned.
        if (sqlDatabase == null || !sqlDatabase.isOpen() || !name.equals(openedName)) {
            close();
            sqlDatabase = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            openedName = name;
            createTables();
        }
        return sqlDatabase;
    }

    private void createTables() {
        createRCT_MESSAGE_ID();
        createRCT_CONVERSATION();
        createRCT_GROUP();
        createRCT_MESSAGE();
        createRCT_MEMBER();
        createRCT_SESSION();
        createRCT_USER();
        createRCT_SYNC();
        createRCT_VERSION();
    }

    private boolean create(String table, String columns) {
        // Inside getSQLDatabase, sqlDatabase is already set when createTables runs, so this does
        // not call back into it. Called on its own, it opens the database first.
        SQLiteDatabase db = sqlDatabase != null ? sqlDatabase : getSQLDatabase();
        Cursor cursor = null;
        try {
            // The lookup in sqlite_master lets the result say whether the table was made by this
            // call. The "if not exists" below only guards a table made between the two steps.
            cursor = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table});
            if (cursor.moveToFirst()) {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.execSQL("create table if not exists " + table + " (" + columns + ")");
        return true;
    }

    /**
     * The leading comma lets the text follow the last real column. For example, count 2 gives ",
     * extra_column1 text, extra_column2 text", and count 0 gives "".
     */
    private static String extraColumns(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            builder.append(", extra_column").append(i).append(" text");
        }
        return builder.toString();
    }

    public boolean createRCT_MESSAGE() {
        return create(TableConstant.RCT_Message, "id integer primary key autoincrement, target_id text, category_id text,"
                + " message_direction text, read_status text, receive_time integer, send_time integer, clazz_name text,"
                + " content text, send_status text, sender_id text, extra_content text" + extraColumns(6));
    }

    public boolean createRCT_CONVERSATION() {
        return create(TableConstant.RCT_Conversation, "target_id text primary key, category_id text, conversation_title text,"
                + " draft_message text, is_top text, last_time integer, top_time integer" + extraColumns(6));
    }

    public boolean createRCT_MESSAGE_ID() {
        return create(TableConstant.RCT_MESSAGE_ID, "id integer primary key autoincrement, msg_id text, target_id text" + extraColumns(3));
    }

    public boolean createRCT_GROUP() {
        return create(TableConstant.RCT_GROUP, "group_id text primary key, group_name text, portrait_urls text, member_ids text,"
                + " member_names text, remark_names text, member_count integer, block_push text, create_time integer,"
                + " invite_status text, admin_id text, group_settings text, category_id text" + extraColumns(6));
    }

    public boolean createRCT_USER() {
        return create(TableConstant.RCT_USER, "user_id text primary key, user_name text, portrait_url text, update_time integer" + extraColumns(3));
    }

    public boolean createRCT_SESSION() {
        return create(TableConstant.RCT_SESSION, "id integer primary key autoincrement, target_id text, session_id text, update_time integer" + extraColumns(3));
    }

    public boolean createRCT_SYNC() {
        return create("RCT_SYNC", "id integer primary key autoincrement, sync_key text, sync_time integer" + extraColumns(3));
    }

    public boolean createRCT_MEMBER() {
        return create("RCT_MEMBER", "id integer primary key autoincrement, group_id text, member_id text, member_name text, create_time integer" + extraColumns(3));
    }

    /** Makes RCT_VERSION; true when it was made now (a new database). */
    public boolean createRCT_VERSION() {
        // No extra columns here. A true result means the file had no tables until now.
        return create("RCT_VERSION", "database_version text, sdk_version text, create_time integer");
    }

    /** Index of the messages by conversation and time. */
    public void createMessageTableIndex() {
        getSQLDatabase().execSQL("create index if not exists rct_message_target_time on " + TableConstant.RCT_Message + " (target_id, send_time)");
    }

    /** Adds a row of the given columns; false when it fails. */
    public boolean insert(String tableName, Map<String, String> paramter) {
        // A null or empty map writes nothing.
        if (paramter == null || paramter.isEmpty()) {
            return false;
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (Map.Entry<String, String> entry : paramter.entrySet()) {
            // Null values are left out, so those columns keep their defaults. For example, {a:"1",
            // b:null, c:"x"} gives "insert into T (a, c) values (?, ?)" with "1" and "x". A map of
            // only nulls gives empty lists, and the statement fails and returns false.
            if (entry.getValue() == null) {
                continue;
            }
            if (columns.length() > 0) {
                columns.append(", ");
                marks.append(", ");
            }
            columns.append(entry.getKey());
            marks.append('?');
            args.add(entry.getValue());
        }
        try {
            getSQLDatabase().execSQL("insert into " + tableName + " (" + columns + ") values (" + marks + ")", args.toArray());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes the rows matching where_value (all rows when it is null). */
    public boolean delete(String tableName, String where_value) {
        // Unlike updateColumnNumber2, where_value comes without the word "where"; it is added
        // here. For example, "id = 3" gives "delete from T where id = 3".
        String sql = "delete from " + tableName + (where_value == null ? "" : " where " + where_value);
        try {
            getSQLDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the given columns; where_value is appended as it is (it holds its own " where ").
     */
    public boolean updateColumnNumber2(String tableName, Map<String, String> paramter, String where_value) {
        if (paramter == null || paramter.isEmpty()) {
            return false;
        }
        StringBuilder sets = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Unlike insert, null values are not skipped; each one is bound as it is.
        for (Map.Entry<String, String> entry : paramter.entrySet()) {
            if (sets.length() > 0) {
                sets.append(", ");
            }
            sets.append(entry.getKey()).append(" = ?");
            args.add(entry.getValue());
        }
        // where_value must bring its own leading space and "where". For example, {status:"1"} with
        // " where id = 3" gives "update T set status = ? where id = 3". A null where_value updates
        // every row.
        String sql = "update " + tableName + " set " + sets + (where_value == null ? "" : where_value);
        try {
            getSQLDatabase().execSQL(sql, args.toArray());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Empties a table. */
    public boolean delteTable(String tableName) {
        // The table itself stays; only its rows are removed.
        return delete(tableName, null);
    }

    public ArrayList<Map<String, String>> queryBySql(String sql) {
        // For SQL with no "?" placeholders.
        return queryBySql(sql, null);
    }

    /** The rows of a query, each a map of column name to text. */
    public ArrayList<Map<String, String>> queryBySql(String sql, String[] args) {
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getSQLDatabase().rawQuery(sql, args);
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                // Each column is read with getString, so integer columns come back as text and SQL
                // NULL as null. Two result columns with the same name keep only the later value.
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            // A failing query is only logged. The caller gets the rows read so far, or an empty
            // list, never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }
}
