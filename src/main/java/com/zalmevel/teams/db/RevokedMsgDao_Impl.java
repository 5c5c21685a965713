/*
 * Implements RevokedMsgDao over a RoomDatabase for the revoke_message table. Inserts go through a
 * reusable insert adapter, and the time-based delete goes through a reusable shared statement; the
 * constructor builds both. The id-list delete compiles a new statement on each call, because its
 * placeholder count depends on the list size. Each write runs in its own transaction, which is
 * rolled back if the statement throws. The three loaders bind their filters into a pooled query,
 * copy each cursor row into a RevokedMessageEntity, and close the cursor and release the query in
 * finally.
 */
package com.zalmevel.teams.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class RevokedMsgDao_Impl implements RevokedMsgDao {
  private final RoomDatabase __db;

  // Used only by insertRevokedMsg; its query and bind order define how entity fields map to
  // columns on write.
  private final EntityInsertionAdapter __insertionAdapterOfRevokedMessageEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOutdatedRevokedMsgs;

  public RevokedMsgDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRevokedMessageEntity = new EntityInsertionAdapter<RevokedMessageEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite generates the row id, while any other
        // id is inserted as given. Example: a new entity with id 0 gets the next id, while one
        // with id 5 keeps 5, and if 5 is taken OR ABORT throws a constraint error.
        return "INSERT OR ABORT INTO `revoke_message`(`id`,`message_id`,`content`,`at_link_array_json`,`time`,`group_id`,`cid`,`uid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // id and time are primitives and are always bound with bindLong; only the String fields need
      // a null check.
      @Override
      public void bind(SupportSQLiteStatement stmt, RevokedMessageEntity value) {
        stmt.bindLong(1, value.id);
        if (value.messageId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        if (value.atLinkArrayJson == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.atLinkArrayJson);
        }
        stmt.bindLong(5, value.time);
        if (value.groupId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.groupId);
        }
        if (value.cid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.cid);
        }
        if (value.uid == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.uid);
        }
      }
    };
    this.__preparedStmtOfDeleteOutdatedRevokedMsgs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM revoke_message WHERE time < ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRevokedMsg(RevokedMessageEntity revokedMessage) {
    // Single-row insert in a transaction: on a constraint error setTransactionSuccessful is
    // skipped, endTransaction rolls back and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRevokedMessageEntity.insert(revokedMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOutdatedRevokedMsgs(long timeThreshold) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is handed back even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOutdatedRevokedMsgs.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binds the only placeholder, the strict lower bound. Example: a threshold of 1000 deletes a
      // row at 999 and keeps the row at 1000.
      _stmt.bindLong(_argIndex, timeThreshold);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOutdatedRevokedMsgs.release(_stmt);
    }
  }

  @Override
  public List<RevokedMessageEntity> loadRevokedMsgByCidUid(String cid, String uid, long timeThreshold) {
    final String _sql = "SELECT * FROM revoke_message WHERE cid = ? and uid = ? AND time > ?";
    // Three placeholders, bound in the order cid, uid, timeThreshold; the count passed to acquire
    // must match them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null cid or uid is bound as NULL, and cid = NULL is never true in SQL, so the call then
    // returns an empty list.
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    _argIndex = 2;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 3;
    // time > threshold is strict: with 1000, a row at 1000 is left out while a row at 1001 is
    // returned.
    _statement.bindLong(_argIndex, timeThreshold);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once before the loop; getColumnIndexOrThrow throws if a
      // column name is missing from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfAtLinkArrayJson = _cursor.getColumnIndexOrThrow("at_link_array_json");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      // Sized from getCount; no match gives an empty list, never null.
      final List<RevokedMessageEntity> _result = new ArrayList<RevokedMessageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RevokedMessageEntity _item;
        _item = new RevokedMessageEntity();
        // id is read with getInt to match its int field; time uses getLong, so values beyond the
        // int range are kept whole.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.messageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.atLinkArrayJson = _cursor.getString(_cursorIndexOfAtLinkArrayJson);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.cid = _cursor.getString(_cursorIndexOfCid);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RevokedMessageEntity> loadRevokedMsgByGroupId(String groupId, long timeThreshold) {
    final String _sql = "SELECT * FROM revoke_message WHERE group_id = ? AND time > ?";
    // Two placeholders, group_id then time; a null groupId binds NULL and matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeThreshold);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfAtLinkArrayJson = _cursor.getColumnIndexOrThrow("at_link_array_json");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final List<RevokedMessageEntity> _result = new ArrayList<RevokedMessageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RevokedMessageEntity _item;
        _item = new RevokedMessageEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.messageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.atLinkArrayJson = _cursor.getString(_cursorIndexOfAtLinkArrayJson);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.cid = _cursor.getString(_cursorIndexOfCid);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RevokedMessageEntity> loadAllRevokedMsg() {
    final String _sql = "select * from revoke_message";
    // No filter and no time bound, so unlike the other loaders this also returns rows older than
    // any threshold.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfAtLinkArrayJson = _cursor.getColumnIndexOrThrow("at_link_array_json");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final List<RevokedMessageEntity> _result = new ArrayList<RevokedMessageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RevokedMessageEntity _item;
        _item = new RevokedMessageEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.messageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.atLinkArrayJson = _cursor.getString(_cursorIndexOfAtLinkArrayJson);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.cid = _cursor.getString(_cursorIndexOfCid);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteRevokedMsgByMsgIds(List<String> msgIds) {
    // The IN list needs one placeholder per id, so the SQL is built on each call: for three ids it
    // ends in "in (?,?,?)". A null msgIds throws NullPointerException at size().
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM revoke_message WHERE message_id in (");
    final int _inputSize = msgIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call instead of shared, since the SQL text changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids are bound in list order starting at index 1; a null element becomes NULL, which matches
    // no message_id.
    for (String _item : msgIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Binding is done before the transaction starts; only executeUpdateDelete runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
