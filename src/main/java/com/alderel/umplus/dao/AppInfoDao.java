package com.alderel.umplus.dao;

import android.content.Context;

import com.alderel.umplus.model.AppInfoEx;

/**
 * The applications registered at the certificate server, kept on this device by app id.
 */
public class AppInfoDao {
    private final UmDbHelper db;

    public AppInfoDao(Context context) {
        db = UmDbHelper.get(context);
    }

    public synchronized void addAPPInfo(AppInfoEx appInfo) {
        db.getWritableDatabase().replace("appinfo", null, UmDbHelper.values("appid", appInfo.getAppidinfo(),
                "data", UmDbHelper.GSON.toJson(appInfo)));
    }

    public AppInfoEx getAppInfoByAppID(String appId) {
        return db.first("appinfo", "appid = ?", new String[]{appId}, AppInfoEx.class);
    }
}
