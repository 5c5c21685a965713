/*
 * Keeps application licences in the applicence table, one row per app id with the licence as JSON.
 * Writes are synchronized on this DAO and replace any row that has the same app id.
 */
package com.alderel.umplus.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.alderel.umplus.model.AppLicence;

/**
 * The licences of applications to use the certificate client, by app id.
 */
public class AppLicenceDao {
    private final UmDbHelper db;

    public AppLicenceDao(Context context) {
        db = UmDbHelper.get(context);
    }

    public synchronized void addAPPLicence(AppLicence licence) {
        db.getWritableDatabase().replace("applicence", null, UmDbHelper.values("appid", licence.getAppid(),
                "data", UmDbHelper.GSON.toJson(licence)));
    }

    public synchronized void updateAppLicence(AppLicence licence) {
        // Update works the same as add: replacing by app id overwrites the stored licence, or
        // creates it when none exists.
        addAPPLicence(licence);
    }

    public synchronized void deleteAppLicenceByAppID(String appId) {
        db.getWritableDatabase().delete("applicence", "appid = ?", new String[]{appId});
    }

    public AppLicence getAppLicenceByAppID(String appId) {
        return db.first("applicence", "appid = ?", new String[]{appId}, AppLicence.class);
    }

    /**
     * @return the first licence kept, or null
     */
    public AppLicence queryAppLicence() {
        // There is no filter and no order clause, so with several licences kept, which one comes
        // back first is not fixed.
        return db.first("applicence", null, null, AppLicence.class);
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "applicence");
    }
}
