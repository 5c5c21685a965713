/*
 * Stores and reads sys_type rows through Room: a batch insert-or-replace of SysTypeEntity objects,
 * and two queries, one by type and one for the whole table, that map every column back into entity
 * fields. The constructor builds the insertion adapter, which holds the insert SQL and the
 * field-to-parameter binding; insertSysTypes runs it inside one transaction. Unlike the group
 * queries, both reads here run without an explicit transaction. Each read closes its cursor and
 * then releases its pooled statement in a finally block.
 */
package com.zalmevel.teams.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class SysTypeDao_Impl implements SysTypeDao {
  private final RoomDatabase __db;

  /**
   * Built once; each SysTypeEntity passed to insert runs the statement below with its seven fields
   * bound.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSysTypeEntity;

  public SysTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSysTypeEntity = new EntityInsertionAdapter<SysTypeEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order sets parameter indexes 1 to 7 in bind, and img_id is filled from the
        // imgId field. A row that clashes with an existing key is replaced rather than rejected.
        return "INSERT OR REPLACE INTO `sys_type`(`type`,`i18n`,`zh_cn`,`zh_tw`,`en_us`,`img_id`,`url`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SysTypeEntity value) {
        // type is a primitive long and is always bound. Each string field binds SQL NULL when it
        // is null, so null values stay null in the table.
        stmt.bindLong(1, value.type);
        if (value.i18n == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.i18n);
        }
        if (value.zh_cn == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.zh_cn);
        }
        if (value.zh_tw == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.zh_tw);
        }
        if (value.en_us == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.en_us);
        }
        if (value.imgId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.imgId);
        }
        if (value.url == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.url);
        }
      }
    };
  }

  @Override
  public void insertSysTypes(List<SysTypeEntity> sysTypes) {
    // The batch is all or nothing: an exception inside insert skips setTransactionSuccessful, and
    // endTransaction then rolls back the rows already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSysTypeEntity.insert(sysTypes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SysTypeEntity loadSysType(long type) {
    // Only the first matching row is mapped; no match returns null rather than an empty entity.
    final String _sql = "select * from sys_type where type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    // Queried outside any transaction. The finally block closes the cursor before releasing the
    // borrowed statement back to the pool.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are fetched by column name; a column missing from sys_type throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfI18n = _cursor.getColumnIndexOrThrow("i18n");
      final int _cursorIndexOfZhCn = _cursor.getColumnIndexOrThrow("zh_cn");
      final int _cursorIndexOfZhTw = _cursor.getColumnIndexOrThrow("zh_tw");
      final int _cursorIndexOfEnUs = _cursor.getColumnIndexOrThrow("en_us");
      final int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final SysTypeEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new SysTypeEntity();
        _result.type = _cursor.getLong(_cursorIndexOfType);
        _result.i18n = _cursor.getString(_cursorIndexOfI18n);
        _result.zh_cn = _cursor.getString(_cursorIndexOfZhCn);
        _result.zh_tw = _cursor.getString(_cursorIndexOfZhTw);
        _result.en_us = _cursor.getString(_cursorIndexOfEnUs);
        _result.imgId = _cursor.getString(_cursorIndexOfImgId);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SysTypeEntity> loadAllSysTypes() {
    final String _sql = "select * from sys_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfI18n = _cursor.getColumnIndexOrThrow("i18n");
      final int _cursorIndexOfZhCn = _cursor.getColumnIndexOrThrow("zh_cn");
      final int _cursorIndexOfZhTw = _cursor.getColumnIndexOrThrow("zh_tw");
      final int _cursorIndexOfEnUs = _cursor.getColumnIndexOrThrow("en_us");
      final int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      // Sized from the row count; an empty table gives an empty list, not null.
      final List<SysTypeEntity> _result = new ArrayList<SysTypeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SysTypeEntity _item;
        _item = new SysTypeEntity();
        _item.type = _cursor.getLong(_cursorIndexOfType);
        _item.i18n = _cursor.getString(_cursorIndexOfI18n);
        _item.zh_cn = _cursor.getString(_cursorIndexOfZhCn);
        _item.zh_tw = _cursor.getString(_cursorIndexOfZhTw);
        _item.en_us = _cursor.getString(_cursorIndexOfEnUs);
        _item.imgId = _cursor.getString(_cursorIndexOfImgId);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
