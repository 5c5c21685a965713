/*
 * Implements MsgTemplateDao over a RoomDatabase for the i18n_template table, where each row holds
 * one text per language column under a string key. The constructor builds two reusable statements:
 * an insert-or-replace adapter used by insertTemplates and a delete-all statement used by
 * truncateTable. The two read methods build a pooled query, walk the cursor and copy each of the
 * thirteen columns into a MsgTemplateEntity. They close the cursor and release the query in a
 * finally block. Writes run inside a transaction, so a failure leaves the table as it was.
 */
package com.zalmevel.teams.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class MsgTemplateDao_Impl implements MsgTemplateDao {
  // Every statement and query runs against this database; it is also passed to both statement
  // helpers so they compile against it.
  private final RoomDatabase __db;

  // Compiles the INSERT OR REPLACE once and reuses it for each row; insertTemplates is its only
  // user.
  private final EntityInsertionAdapter __insertionAdapterOfMsgTemplateEntity;

  // Reusable delete-all statement; each acquire must be paired with a release, as truncateTable
  // does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfTruncateTable;

  public MsgTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMsgTemplateEntity = new EntityInsertionAdapter<MsgTemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes and rewrites a row whose key already exists, so every column takes
        // the new entity's value, including null for fields it leaves unset. Example: inserting
        // key "a" with only enUs set clears the ZH_CN text an earlier row for "a" held.
        return "INSERT OR REPLACE INTO `i18n_template`(`key`,`ZH_CN`,`ZH_TW`,`EN_US`,`RU_RU`,`KO_KR`,`ES_ES`,`TH_TH`,`FR_FR`,`JA_JP`,`AR_AE`,`DE_DE`,`PT_PT`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the thirteen placeholders in the same order as the column list above, 1 for key
      // through 13 for PT_PT; a null field goes through bindNull instead of bindString.
      @Override
      public void bind(SupportSQLiteStatement stmt, MsgTemplateEntity value) {
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        if (value.zhCn == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.zhCn);
        }
        if (value.zhTw == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.zhTw);
        }
        if (value.enUs == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.enUs);
        }
        if (value.ruRu == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ruRu);
        }
        if (value.koKr == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.koKr);
        }
        if (value.esEs == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.esEs);
        }
        if (value.thTh == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.thTh);
        }
        if (value.frFr == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.frFr);
        }
        if (value.jaJp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.jaJp);
        }
        if (value.arAe == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.arAe);
        }
        if (value.deDe == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.deDe);
        }
        if (value.ptPt == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.ptPt);
        }
      }
    };
    this.__preparedStmtOfTruncateTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause every row is removed, while the table and its schema stay.
        String _query = "delete from i18n_template";
        return _query;
      }
    };
  }

  @Override
  public void insertTemplates(List<MsgTemplateEntity> list) {
    // The whole list is inserted in one transaction: if any row throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMsgTemplateEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncateTable() {
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncateTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTruncateTable.release(_stmt);
    }
  }

  @Override
  public List<MsgTemplateEntity> getAllTemplates() {
    final String _sql = "select * from i18n_template";
    // No bound arguments; the pooled query is released only after the cursor is closed, which the
    // finally block does in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; getColumnIndexOrThrow throws if one
      // of these names is missing, so a renamed column fails here instead of yielding wrong text.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfZhCn = _cursor.getColumnIndexOrThrow("ZH_CN");
      final int _cursorIndexOfZhTw = _cursor.getColumnIndexOrThrow("ZH_TW");
      final int _cursorIndexOfEnUs = _cursor.getColumnIndexOrThrow("EN_US");
      final int _cursorIndexOfRuRu = _cursor.getColumnIndexOrThrow("RU_RU");
      final int _cursorIndexOfKoKr = _cursor.getColumnIndexOrThrow("KO_KR");
      final int _cursorIndexOfEsEs = _cursor.getColumnIndexOrThrow("ES_ES");
      final int _cursorIndexOfThTh = _cursor.getColumnIndexOrThrow("TH_TH");
      final int _cursorIndexOfFrFr = _cursor.getColumnIndexOrThrow("FR_FR");
      final int _cursorIndexOfJaJp = _cursor.getColumnIndexOrThrow("JA_JP");
      final int _cursorIndexOfArAe = _cursor.getColumnIndexOrThrow("AR_AE");
      final int _cursorIndexOfDeDe = _cursor.getColumnIndexOrThrow("DE_DE");
      final int _cursorIndexOfPtPt = _cursor.getColumnIndexOrThrow("PT_PT");
      // getCount sizes the list up front; an empty table gives an empty list, never null.
      final List<MsgTemplateEntity> _result = new ArrayList<MsgTemplateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MsgTemplateEntity _item;
        _item = new MsgTemplateEntity();
        _item.key = _cursor.getString(_cursorIndexOfKey);
        _item.zhCn = _cursor.getString(_cursorIndexOfZhCn);
        _item.zhTw = _cursor.getString(_cursorIndexOfZhTw);
        _item.enUs = _cursor.getString(_cursorIndexOfEnUs);
        _item.ruRu = _cursor.getString(_cursorIndexOfRuRu);
        _item.koKr = _cursor.getString(_cursorIndexOfKoKr);
        _item.esEs = _cursor.getString(_cursorIndexOfEsEs);
        _item.thTh = _cursor.getString(_cursorIndexOfThTh);
        _item.frFr = _cursor.getString(_cursorIndexOfFrFr);
        _item.jaJp = _cursor.getString(_cursorIndexOfJaJp);
        _item.arAe = _cursor.getString(_cursorIndexOfArAe);
        _item.deDe = _cursor.getString(_cursorIndexOfDeDe);
        _item.ptPt = _cursor.getString(_cursorIndexOfPtPt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MsgTemplateEntity loadTemplateByKey(String id) {
    final String _sql = "select * from i18n_template where `key` = ?";
    // One placeholder for the key. A null id is bound as NULL, and key = NULL is never true in
    // SQL, so the method then returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfZhCn = _cursor.getColumnIndexOrThrow("ZH_CN");
      final int _cursorIndexOfZhTw = _cursor.getColumnIndexOrThrow("ZH_TW");
      final int _cursorIndexOfEnUs = _cursor.getColumnIndexOrThrow("EN_US");
      final int _cursorIndexOfRuRu = _cursor.getColumnIndexOrThrow("RU_RU");
      final int _cursorIndexOfKoKr = _cursor.getColumnIndexOrThrow("KO_KR");
      final int _cursorIndexOfEsEs = _cursor.getColumnIndexOrThrow("ES_ES");
      final int _cursorIndexOfThTh = _cursor.getColumnIndexOrThrow("TH_TH");
      final int _cursorIndexOfFrFr = _cursor.getColumnIndexOrThrow("FR_FR");
      final int _cursorIndexOfJaJp = _cursor.getColumnIndexOrThrow("JA_JP");
      final int _cursorIndexOfArAe = _cursor.getColumnIndexOrThrow("AR_AE");
      final int _cursorIndexOfDeDe = _cursor.getColumnIndexOrThrow("DE_DE");
      final int _cursorIndexOfPtPt = _cursor.getColumnIndexOrThrow("PT_PT");
      final MsgTemplateEntity _result;
      // key is the primary key, so at most one row matches; moveToFirst reads it, and no match
      // yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new MsgTemplateEntity();
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.zhCn = _cursor.getString(_cursorIndexOfZhCn);
        _result.zhTw = _cursor.getString(_cursorIndexOfZhTw);
        _result.enUs = _cursor.getString(_cursorIndexOfEnUs);
        _result.ruRu = _cursor.getString(_cursorIndexOfRuRu);
        _result.koKr = _cursor.getString(_cursorIndexOfKoKr);
        _result.esEs = _cursor.getString(_cursorIndexOfEsEs);
        _result.thTh = _cursor.getString(_cursorIndexOfThTh);
        _result.frFr = _cursor.getString(_cursorIndexOfFrFr);
        _result.jaJp = _cursor.getString(_cursorIndexOfJaJp);
        _result.arAe = _cursor.getString(_cursorIndexOfArAe);
        _result.deDe = _cursor.getString(_cursorIndexOfDeDe);
        _result.ptPt = _cursor.getString(_cursorIndexOfPtPt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
