/*
 * Creates the SQLCipher-backed database and its three tables the first time it is opened. The
 * schema is at version 1, and onUpgrade is empty, so raising DB_VERSION runs no migration and
 * leaves existing tables as they are.
 */
package com.nj.wellsign.sdk.core.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 签批数据库：签批文件(sign_file_info)、签批对象(sign_obj)与签名模板(sign_template)
 */
public class SignDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    public SignDbHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        // SQLCipher's native libraries must be loaded before a database is opened through this
        // helper. The super constructor does not open one, so loading them here, after it, still
        // comes early enough.
        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps each statement harmless when the table is already there. No table
        // declares a primary key or unique column, so duplicate sequence_id or obj_id rows are not
        // rejected by the schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS sign_file_info ("
                + "sequence_id TEXT, local_file_path TEXT, orign_file_name TEXT, build_no INTEGER DEFAULT 0, "
                + "application_sign_id TEXT, password TEXT, signature TEXT, signer_id TEXT, "
                + "page_total INTEGER DEFAULT 0, add_time TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS sign_obj ("
                + "obj_id TEXT, sequence_id TEXT, page_num INTEGER, obj_type INTEGER, add_time TEXT, "
                + "content TEXT, local_content TEXT, signer_id TEXT, oper_signer_id TEXT, signer_name TEXT, "
                + "sign_desc TEXT, ele_id TEXT, local_temp INTEGER DEFAULT 0, server_saved INTEGER DEFAULT 0, "
                + "deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS sign_template ("
                + "template_id TEXT, signer_id TEXT, local_img_path TEXT, local_bezier_path TEXT)");
    }

    /**
     * Left empty, so a version change keeps the old tables and data unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
