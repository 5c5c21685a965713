package com.alderel.umplus.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.alderel.umplus.model.Account;

/**
 * The accounts of the certificate client on this device; one of them is the logged-in account.
 */
public class AccountDao {
    private final UmDbHelper db;

    public AccountDao(Context context) {
        db = UmDbHelper.get(context);
    }

    /**
     * Adds (or replaces) the account; an account added as logged in ends the others' login.
     */
    public synchronized void add(Account account) {
        if (account.getLogin() == 1) {
            db.getWritableDatabase().update("account", UmDbHelper.values("login", 0), null, null);
        }
        db.getWritableDatabase().replace("account", null, UmDbHelper.values("name", account.getName(),
                "login", account.getLogin(), "data", UmDbHelper.GSON.toJson(account)));
    }

    public synchronized void update(Account account) {
        db.getWritableDatabase().update("account", UmDbHelper.values("data", UmDbHelper.GSON.toJson(account)),
                "name = ?", new String[]{account.getName()});
    }

    public synchronized void deleteByName(String name) {
        db.getWritableDatabase().delete("account", "name = ?", new String[]{name});
    }

    public Account queryByName(String name) {
        return db.first("account", "name = ?", new String[]{name}, Account.class);
    }

    /**
     * @return the logged-in account, or null when nobody is logged in
     */
    public Account getLoginAccount() {
        return db.first("account", "login = ?", new String[]{"1"}, Account.class);
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "account");
    }
}
