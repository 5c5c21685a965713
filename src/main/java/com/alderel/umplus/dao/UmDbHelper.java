/*
 * Shared SQLite helper for the DAOs in this package. A single process-wide instance, created
 * lazily, owns five tables. In each table a record lives as Gson JSON in a data column, beside the
 * key columns used to find it. DAOs write through ContentValues built by values and read through
 * query or first, which turn the data column back into the requested class.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificate client's database: each table keeps its records as JSON (data) beside the
 * columns they are looked up by. Every query takes its values as parameters.
 */
class UmDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "alderel_umplus.db";
    static final Gson GSON = new Gson();
    private static UmDbHelper sInstance;

    private UmDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    static synchronized UmDbHelper get(Context context) {
        if (sInstance == null) {
            // The application context is kept when there is one, so the instance does not hold an
            // activity. The first caller's context fixes the instance for the whole process.
            sInstance = new UmDbHelper(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cert (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, envsn TEXT, certsn TEXT, data TEXT)");
        db.execSQL("CREATE TABLE account (name TEXT PRIMARY KEY, login INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE oplog (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, data TEXT)");
        db.execSQL("CREATE TABLE appinfo (appid TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE applicence (appid TEXT PRIMARY KEY, data TEXT)");
    }

    /**
     * The version stays 1 and this method is empty, so changing onCreate affects only newly
     * created databases; existing ones keep their tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The records (data column) that the query finds, in id order where there is one.
     */
    <T> List<T> query(String table, String where, String[] args, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        // Only the data column is fetched, and Gson turns each row's JSON into cls. The cursor is
        // closed in finally even when parsing throws.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"data"}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(GSON.fromJson(cursor.getString(0), cls));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    <T> T first(String table, String where, String[] args, Class<T> cls) {
        List<T> list = query(table, where, args, cls);
        return list.isEmpty() ? null : list.get(0);
    }

    static ContentValues values(Object... keyValues) {
        ContentValues values = new ContentValues();
        // Arguments come as name, value pairs, so values("name", "a", "login", 0) gives name='a'
        // and login=0, and a trailing name without a value is ignored. Integers keep their type,
        // null becomes SQL NULL, and anything else, such as a long, is stored as its text.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v == null) {
                values.putNull((String) keyValues[i]);
            } else if (v instanceof Integer) {
                values.put((String) keyValues[i], (Integer) v);
            } else {
                values.put((String) keyValues[i], v.toString());
            }
        }
        return values;
    }
}
