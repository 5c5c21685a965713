/*
 * Reads and writes system group rows through Room: a batch insert-or-replace into sys_group, and
 * two queries that join each group to its i18n_template row by the group's i18nName to pick up the
 * ZH_CN, ZH_TW and EN_US text. The constructor builds an insertion adapter that holds the insert
 * SQL and binds an entity's fields to its four parameters, and insertSysGroups runs that adapter
 * over a whole list. Both loaders run their query inside a transaction. They map each cursor row
 * into a SysGroupEntityWithI18N holding a SysGroupEntity plus the three text columns. They close
 * the cursor and release the pooled statement before the transaction ends.
 */
package com.zalmevel.teams.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class SysGroupDao_Impl implements SysGroupDao {
  /**
   * The database that every statement and transaction here runs against; the adapter and all three
   * methods share it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor; each SysGroupEntity handed to it becomes one execution of the
   * insert statement below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSysGroupEntity;

  public SysGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSysGroupEntity = new EntityInsertionAdapter<SysGroupEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing key overwrites it instead of
        // failing the batch. The column order here fixes parameter indexes 1 to 4 used in bind.
        return "INSERT OR REPLACE INTO `sys_group`(`id`,`avatar`,`i18nName`,`type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SysGroupEntity value) {
        // Indexes are 1-based and follow the column list. id and type are primitives and are
        // always bound, while the two strings bind SQL NULL when they are null.
        stmt.bindLong(1, value.id);
        if (value.avatar == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.avatar);
        }
        if (value.i18nName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.i18nName);
        }
        stmt.bindLong(4, value.type);
      }
    };
  }

  @Override
  public void insertSysGroups(List<SysGroupEntity> sysGroups) {
    // One transaction covers the whole batch. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row already written, so the list is stored all
    // or nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSysGroupEntity.insert(sysGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SysGroupEntityWithI18N loadSysGroupById(long id) {
    // The comma join keeps only groups whose i18nName equals a template key. A group with a null
    // i18nName or no matching template row produces no row, and the method then returns null. The
    // aliases supply the names read back below.
    final String _sql = "select g.*, i.ZH_CN as zhCn, i.ZH_TW as zhTw, i.EN_US as enUs from sys_group g, i18n_template i where g.id = ? and g.i18nName = i.`key`";
    // Borrows a pooled statement sized for one argument; it is released in the finally block
    // below, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // Columns are looked up by name, so the mapping does not depend on column order; a missing
        // column throws IllegalArgumentException.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
        final int _cursorIndexOfI18nName = _cursor.getColumnIndexOrThrow("i18nName");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfZhCn = _cursor.getColumnIndexOrThrow("zhCn");
        final int _cursorIndexOfZhTw = _cursor.getColumnIndexOrThrow("zhTw");
        final int _cursorIndexOfEnUs = _cursor.getColumnIndexOrThrow("enUs");
        final SysGroupEntityWithI18N _result;
        // Only the first row is used. If several template rows share the key, the rest are
        // ignored, and with no row at all the result is null.
        if(_cursor.moveToFirst()) {
          final SysGroupEntity _tmpGroupEntity;
          // The group object is left null only when all four group columns are null; if any of
          // them is set, a full entity is built.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfI18nName) && _cursor.isNull(_cursorIndexOfType))) {
            _tmpGroupEntity = new SysGroupEntity();
            _tmpGroupEntity.id = _cursor.getLong(_cursorIndexOfId);
            _tmpGroupEntity.avatar = _cursor.getString(_cursorIndexOfAvatar);
            _tmpGroupEntity.i18nName = _cursor.getString(_cursorIndexOfI18nName);
            _tmpGroupEntity.type = _cursor.getInt(_cursorIndexOfType);
          }  else  {
            _tmpGroupEntity = null;
          }
          _result = new SysGroupEntityWithI18N();
          _result.zhCn = _cursor.getString(_cursorIndexOfZhCn);
          _result.zhTw = _cursor.getString(_cursorIndexOfZhTw);
          _result.enUs = _cursor.getString(_cursorIndexOfEnUs);
          _result.groupEntity = _tmpGroupEntity;
        } else {
          _result = null;
        }
        // Marked successful just before returning so that endTransaction commits; an exception
        // while reading skips this line.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Runs inside the transaction's try, so the cursor is closed before endTransaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SysGroupEntityWithI18N> loadAllSysGroup() {
    // Same join as loadSysGroupById without the id filter, so groups with no matching template row
    // are left out of the list.
    final String _sql = "select g.*, i.ZH_CN as zhCn, i.ZH_TW as zhTw, i.EN_US as enUs from sys_group g, i18n_template i where g.i18nName = i.`key`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
        final int _cursorIndexOfI18nName = _cursor.getColumnIndexOrThrow("i18nName");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfZhCn = _cursor.getColumnIndexOrThrow("zhCn");
        final int _cursorIndexOfZhTw = _cursor.getColumnIndexOrThrow("zhTw");
        final int _cursorIndexOfEnUs = _cursor.getColumnIndexOrThrow("enUs");
        // Capacity comes from the row count; no rows gives an empty list, never null.
        final List<SysGroupEntityWithI18N> _result = new ArrayList<SysGroupEntityWithI18N>(_cursor.getCount());
        // Each joined row becomes one item, so a group matched by two template rows appears twice.
        while(_cursor.moveToNext()) {
          final SysGroupEntityWithI18N _item;
          final SysGroupEntity _tmpGroupEntity;
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfI18nName) && _cursor.isNull(_cursorIndexOfType))) {
            _tmpGroupEntity = new SysGroupEntity();
            _tmpGroupEntity.id = _cursor.getLong(_cursorIndexOfId);
            _tmpGroupEntity.avatar = _cursor.getString(_cursorIndexOfAvatar);
            _tmpGroupEntity.i18nName = _cursor.getString(_cursorIndexOfI18nName);
            _tmpGroupEntity.type = _cursor.getInt(_cursorIndexOfType);
          }  else  {
            _tmpGroupEntity = null;
          }
          _item = new SysGroupEntityWithI18N();
          _item.zhCn = _cursor.getString(_cursorIndexOfZhCn);
          _item.zhTw = _cursor.getString(_cursorIndexOfZhTw);
          _item.enUs = _cursor.getString(_cursorIndexOfEnUs);
          _item.groupEntity = _tmpGroupEntity;
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
