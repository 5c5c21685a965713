/*
 * Opens the encrypted database file at version 1 and creates three address book tables when the
 * file is first made. Users are keyed by u_id and departments by d_deptid. The user-department
 * table has no key, so one user id can appear with many department ids. Every column is TEXT, and
 * each table has spare extra columns.
 */
package weaver.fw.com.sqlcipher;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/** The encrypted address book database: users, departments and the departments of each user. */
public class DBCipherHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "weaver_cipher.db";
    /**
     * Raising this runs onUpgrade, which is empty. Because every CREATE uses IF NOT EXISTS,
     * calling initWeaverTables on an open database adds missing tables and leaves existing ones
     * and their rows as they are.
     */
    private static final int DB_VERSION = 1;

    public DBCipherHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet.
        initWeaverTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the address book tables where they are missing. */
    public void initWeaverTables(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call leave an existing table untouched, including its
        // columns. A changed column list here therefore never reaches a table that was already
        // created.
        db.execSQL("CREATE TABLE IF NOT EXISTS WEAVER_USER (u_id TEXT PRIMARY KEY, u_name TEXT, u_avatar TEXT,"
                + " u_position TEXT, u_gender TEXT, u_alldeptid TEXT, u_mobile TEXT, u_pyname TEXT, u_workcode TEXT,"
                + " u_showorder TEXT, u_managerid TEXT, u_deptid TEXT, u_telphone TEXT, u_subid TEXT, u_extra1 TEXT,"
                + " u_extra2 TEXT, u_extra3 TEXT, u_extra4 TEXT, u_extra5 TEXT, u_extra6 TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS WEAVER_DEPT (d_deptid TEXT PRIMARY KEY, d_dept_name TEXT,"
                + " d_showorder TEXT, d_parentid TEXT, d_dept_type TEXT, d_extra1 TEXT, d_extra2 TEXT, d_extra3 TEXT,"
                + " d_extra4 TEXT, d_extra5 TEXT)");
        // With no primary key or unique column, inserting the same pair twice stores two rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS WEAVER_USER_DEPT (ud_id TEXT, ud_deptid TEXT, ud_extra1 TEXT,"
                + " ud_extra2 TEXT, ud_extra3 TEXT, ud_extra4 TEXT, ud_extra5 TEXT, ud_extra6 TEXT)");
    }
}
