/*
 * Keeps risk events in a local SQLite table. insertRecord adds a row, query or execSQL read rows
 * back as cursors that the caller must close, and deleteRecord empties the table.
 */
package com.renlelio.SecureCredential.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The risk events seen on this device (log_records), kept until they are reported to the service.
 */
public class SpiteLogHelper extends SQLiteOpenHelper {
    private static final String TABLE = "log_records";

    public SpiteLogHelper(Context context) {
        super(context, "secure_credential_risk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // procetime is stored as text, so query sorts by string comparison; the result is oldest
        // first only when times use a fixed-width, sortable format.
        db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, risk_type integer, "
                + "procetime text, appid text, ciperequipmentid text, serialnumber text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public void insertRecord(String riskType, String time, String appId, String cipherDeviceId, String serialNumber) {
        ContentValues values = new ContentValues();
        // Integer.valueOf throws NumberFormatException for a null or non-numeric riskType, and
        // then nothing is inserted.
        values.put("risk_type", Integer.valueOf(riskType));
        values.put("procetime", orEmpty(time));
        values.put("appid", orEmpty(appId));
        values.put("ciperequipmentid", orEmpty(cipherDeviceId));
        values.put("serialnumber", orEmpty(serialNumber));
        getWritableDatabase().insert(TABLE, null, values);
    }

    public Cursor execSQL(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * The records of one risk type, oldest first.
     */
    public Cursor query(String riskType) {
        // The type is bound as text; the integer affinity of risk_type makes "3" match a stored 3.
        return getReadableDatabase().query(TABLE, null, "risk_type = ?", new String[]{riskType}, null, null,
                "procetime");
    }

    public void deleteRecord() {
        // Removes every row, whatever its risk type.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void closeDB() {
        close();
    }
}
