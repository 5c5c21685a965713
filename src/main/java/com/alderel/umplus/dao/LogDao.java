/*
 * Keeps operation logs per account in the oplog table as JSON, and each row's id is also the log's
 * id.
 */
package com.alderel.umplus.dao;

import android.content.Context;

import com.alderel.umplus.model.OperationLog;

import java.util.List;

/**
 * The operation logs of each account, kept until they are uploaded.
 */
public class LogDao {
    private final UmDbHelper db;

    public LogDao(Context context) {
        db = UmDbHelper.get(context);
    }

    public synchronized void addLog(OperationLog log, String account) {
        // The insert supplies the autoincrement id. It is set on the log before updateLog writes
        // the JSON, so the stored record carries its own id.
        long id = db.getWritableDatabase().insert("oplog", null, UmDbHelper.values("account", account));
        log.setId((int) id);
        updateLog(log, account);
    }

    public synchronized void updateLog(OperationLog log, String account) {
        db.getWritableDatabase().update("oplog", UmDbHelper.values("account", account, "data", UmDbHelper.GSON.toJson(log)),
                "id = ?", new String[]{String.valueOf(log.getId())});
    }

    public List<OperationLog> getAllLogs(String account) {
        return db.query("oplog", "account = ?", new String[]{account}, OperationLog.class);
    }
}
