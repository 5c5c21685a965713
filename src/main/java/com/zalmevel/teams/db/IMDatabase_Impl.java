/*
 * Implements IMDatabase on Room's open helper. createOpenHelper supplies the SQL that creates or
 * drops the four tables, the invalidation tracker watches the same four tables, and each DAO
 * getter builds its implementation on first call and then reuses it. The table names are repeated
 * in createAllTables, dropAllTables, createInvalidationTracker and clearAllTables, so adding or
 * renaming a table means editing all four.
 */
package com.zalmevel.teams.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The tables of IMDatabase (the columns that the DAO implementations read and write) and its DAOs.
 */
public final class IMDatabase_Impl extends IMDatabase {
    /**
     * Changing any table needs VERSION raised together with a migration or a destructive fallback,
     * and IMDatabase.getInstance configures neither.
     */
    private static final int VERSION = 1;
    /**
     * Passed as both the identity hash and the legacy hash. RoomOpenHelper records it when it
     * creates the database and checks it on every open, so changing it makes existing database
     * files fail to open.
     */
    private static final String IDENTITY_HASH = "im_kit_v1";

    /**
     * volatile so that the unlocked first check in each getter sees a DAO that is fully built.
     */
    private volatile MsgTemplateDao _msgTemplateDao;
    private volatile SysTypeDao _sysTypeDao;
    private volatile SysGroupDao _sysGroupDao;
    private volatile RevokedMsgDao _revokedMsgDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // One nullable text column per IMLanguage value, upper-cased, twelve in all. Only
                // key is required and unique.
                db.execSQL("CREATE TABLE IF NOT EXISTS `i18n_template` (`key` TEXT NOT NULL, `ZH_CN` TEXT, `ZH_TW` TEXT, `EN_US` TEXT, `RU_RU` TEXT, `KO_KR` TEXT, `ES_ES` TEXT, `TH_TH` TEXT, `FR_FR` TEXT, `JA_JP` TEXT, `AR_AE` TEXT, `DE_DE` TEXT, `PT_PT` TEXT, PRIMARY KEY(`key`))");
                // Unlike i18n_template, sys_type carries only three language columns: zh_cn, zh_tw
                // and en_us.
                db.execSQL("CREATE TABLE IF NOT EXISTS `sys_type` (`type` INTEGER NOT NULL, `i18n` TEXT, `zh_cn` TEXT, `zh_tw` TEXT, `en_us` TEXT, `img_id` TEXT, `url` TEXT, PRIMARY KEY(`type`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sys_group` (`id` INTEGER NOT NULL, `avatar` TEXT, `i18nName` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // revoke_message is the only table whose key is generated, with id growing on each
                // insert. time is required, and every other column may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `revoke_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_id` TEXT, `content` TEXT, `at_link_array_json` TEXT, `time` INTEGER NOT NULL, `group_id` TEXT, `cid` TEXT, `uid` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // The open helper calls this when it rebuilds the schema destructively, so every
                // table created above must also be dropped here.
                db.execSQL("DROP TABLE IF EXISTS `i18n_template`");
                db.execSQL("DROP TABLE IF EXISTS `sys_type`");
                db.execSQL("DROP TABLE IF EXISTS `sys_group`");
                db.execSQL("DROP TABLE IF EXISTS `revoke_message`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the opened database for queries and starts the invalidation tracker,
                // without which observers of these tables would not be told of changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        // RoomOpenHelper wraps the delegate, so creating, opening and upgrading the file all pass
        // through the callbacks above.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, IDENTITY_HASH, IDENTITY_HASH))
                .build();
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Change notifications are raised only for the names listed here, so they must match the
        // created tables.
        return new InvalidationTracker(this, "i18n_template", "sys_type", "sys_group", "revoke_message");
    }

    @Override
    public void clearAllTables() {
        // Empties every table's rows but keeps the tables, the schema version and the identity
        // hash.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `i18n_template`");
        db.execSQL("DELETE FROM `sys_type`");
        db.execSQL("DELETE FROM `sys_group`");
        db.execSQL("DELETE FROM `revoke_message`");
    }

    @Override
    public MsgTemplateDao msgTemplateDao() {
        // The unlocked check skips locking once the DAO exists, and the second check under the
        // lock stops two threads from each building one.
        if (_msgTemplateDao == null) {
            synchronized (this) {
                if (_msgTemplateDao == null) {
                    _msgTemplateDao = new MsgTemplateDao_Impl(this);
                }
            }
        }
        return _msgTemplateDao;
    }

    @Override
    public SysTypeDao sysTypeDao() {
        if (_sysTypeDao == null) {
            synchronized (this) {
                if (_sysTypeDao == null) {
                    _sysTypeDao = new SysTypeDao_Impl(this);
                }
            }
        }
        return _sysTypeDao;
    }

    @Override
    public SysGroupDao sysGroupDao() {
        if (_sysGroupDao == null) {
            synchronized (this) {
                if (_sysGroupDao == null) {
                    _sysGroupDao = new SysGroupDao_Impl(this);
                }
            }
        }
        return _sysGroupDao;
    }

    @Override
    public RevokedMsgDao revokedMsgDao() {
        if (_revokedMsgDao == null) {
            synchronized (this) {
                if (_revokedMsgDao == null) {
                    _revokedMsgDao = new RevokedMsgDao_Impl(this);
                }
            }
        }
        return _revokedMsgDao;
    }
}
