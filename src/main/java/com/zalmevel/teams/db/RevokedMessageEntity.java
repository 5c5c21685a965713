/*
 * Room entity for the revoke_message table, one row per stored message, keyed by a generated
 * integer id and filtered by time, cid with uid, or group_id.
 */
package com.zalmevel.teams.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "revoke_message")
public class RevokedMessageEntity {
    /**
     * Leave at 0 for new rows: the insert maps 0 to NULL so SQLite assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "message_id")
    public String messageId;

    @ColumnInfo(name = "content")
    public String content;

    @ColumnInfo(name = "at_link_array_json")
    public String atLinkArrayJson;

    @ColumnInfo(name = "time")
    public long time;

    @ColumnInfo(name = "group_id")
    public String groupId;

    @ColumnInfo(name = "cid")
    public String cid;

    @ColumnInfo(name = "uid")
    public String uid;

}
