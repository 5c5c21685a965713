/*
 * Room entity for the session table; each row stores one session's display fields, unread count,
 * pin and disturb flags, draft state and the update_time that SessionDao uses to order its lists.
 */
package com.zalmevel.teams.db;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "session")
public class SessionEntity {
    /**
     * Not generated: callers must set a non-null id before insert, and the SessionDao deletes and
     * markSessionsRead match on it.
     */
    @PrimaryKey(autoGenerate = false)
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "image_path")
    public String imagePath;

    @ColumnInfo(name = "unreadCount")
    public int unreadCount;

    @ColumnInfo(name = "session_type")
    public int sessionType;

    @ColumnInfo(name = "cid")
    public String cid;

    @ColumnInfo(name = "uid")
    public String uid;

    @ColumnInfo(name = "group_id")
    public String groupId;
    @ColumnInfo(name = "group_mask")
    public int groupMask;

    @ColumnInfo(name = "draft")
    public String draft; //草稿

    @ColumnInfo(name = "draft_reply_type")
    public int draftReplyType; //引用消息时 会话中信息类型

    @ColumnInfo(name = "draft_reply_target")
    public String draftReplyTarget; //引用消息时 引用的原消息msgId

    /**
     * Stored as 0 or 1; loadTopSessions selects is_top = 1 and loadSubSessions selects is_top = 0.
     */
    @ColumnInfo(name = "is_top")
    public boolean top;

    @ColumnInfo(name = "disturb")
    public boolean disturb; //免打扰

    @ColumnInfo(name = "update_time")
    public long updateTime; //会话展示排序

    @ColumnInfo(name = "remind_type")
    public int remindType; //记录是何种消息提醒

    @ColumnInfo(name = "remind_message_id")
    public String remindMsgId; //消息提醒信息

    @ColumnInfo(name = "subtitle", defaultValue = "")
    public String subTitle;

    @ColumnInfo(name = "sys_group_id")
    public long sysGroupId; //官方群聊


    /**
     * Shows the title, at most the first 10 characters of subTitle and unreadCount; a null or
     * empty subTitle prints as an empty string. Example: subTitle "Hello world!" prints as "Hello
     * worl".
     */
    @NonNull
    @Override
    public String toString() {
        return "\n{" +
                "title: " + title +
                ", sub_title: " + (TextUtils.isEmpty(subTitle) ? "" : subTitle.substring(0,Math.min(10,subTitle.length()))) +
                ", unreadCount: " + unreadCount +
                '}';
    }
}
