package weaver.fw.com.sqlcipher;

import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import weaver.fw.com.util.ConcealManager;

/**
 * The encrypted address book database of the logged-in user (SQLCipher), opened with the
 * program's secret. resetDBCipher closes it, so that the next user opens it anew.
 */
public class DBCipherManager {
    private static DBCipherManager instance;
    private final DBCipherHelper mDBCipherHelper;
    private SQLiteDatabase db;

    private DBCipherManager(Context context) {
        SQLiteDatabase.loadLibs(context);
        mDBCipherHelper = new DBCipherHelper(context.getApplicationContext());
    }

    public static synchronized DBCipherManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBCipherManager(context);
        }
        return instance;
    }

    public static synchronized void resetDBCipher() {
        if (instance != null) {
            try {
                if (instance.db != null && instance.db.isOpen()) {
                    instance.db.close();
                }
                instance.mDBCipherHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    public synchronized SQLiteDatabase getSqLiteDatabase() {
        if (db == null || !db.isOpen()) {
            db = mDBCipherHelper.getWritableDatabase(ConcealManager.getsdacssd());
        }
        return db;
    }

    public DBCipherHelper getmDBCipherHelper() {
        return mDBCipherHelper;
    }

    /** Runs a statement; a query or PRAGMA gives its rows, others give none. */
    public List<Map<String, String>> queryBySql(String sql) {
        String head = sql.trim().toLowerCase(Locale.ROOT);
        if (head.startsWith("select") || head.startsWith("pragma")) {
            return execlSQL(sql, null);
        }
        getSqLiteDatabase().execSQL(sql);
        return new ArrayList<Map<String, String>>();
    }

    /** The rows of a query with its arguments, each as column name to text. */
    public List<Map<String, String>> execlSQL(String sql, String[] args) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Cursor cursor = null;
        try {
            cursor = getSqLiteDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /** Deletes every row of a table. */
    public void deleteTable(String table) {
        getSqLiteDatabase().delete(table, null, null);
    }
}
