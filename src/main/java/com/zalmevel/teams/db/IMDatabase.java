package com.zalmevel.teams.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.zalmevel.teams.imlib.TalriLiaClient;

/**
 * The IM kit's local database: message templates, system message groups and types, and revoked
 * messages. IMDatabase_Impl creates its tables and its DAOs.
 */
public abstract class IMDatabase extends RoomDatabase {
    public static final String DB_NAME = "im_kit.db";

    private static volatile IMDatabase sInstance;

    public static IMDatabase getInstance() {
        if (sInstance == null) {
            synchronized (IMDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(TalriLiaClient.getContext(), IMDatabase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }

    public abstract MsgTemplateDao msgTemplateDao();

    public abstract SysTypeDao sysTypeDao();

    public abstract SysGroupDao sysGroupDao();

    public abstract RevokedMsgDao revokedMsgDao();
}
