/*
 * Describes where a message is sent. A private chat is identified by rCid and rUid, and a group
 * chat by groupId and groupType. Only the factories fill it, they reject empty ids, and the fields
 * of the other kind stay null or 0.
 */
package com.zalmevel.teams.domain;

import android.text.TextUtils;

import com.zalmevel.teams.constant.ConversationType;

/**
 * IM 消息来源
 */
public class MsgSource {

    private ConversationType sourceType;
    private int groupType;
    private String groupId;
    private String rCid;
    private String rUid;

    /**
     * 单聊
     */
    public static MsgSource getSingleMsgSource(String rCid, String rUid) {
        // Both ids must be non-empty; TextUtils.isEmpty also rejects null.
        if(TextUtils.isEmpty(rCid) || TextUtils.isEmpty(rUid)) {
            throw new IllegalArgumentException("null params");
        }

        MsgSource source = new MsgSource();
        source.sourceType = ConversationType.PRIVATE;
        source.rCid = rCid;
        source.rUid = rUid;
        return source;
    }

    public static MsgSource getGroupMsgSource(String groupId) {
        // Uses 0 as the default group type.
        return getGroupMsgSource(0, groupId);
    }

    /**
     * 群聊
     */
    public static MsgSource getGroupMsgSource(int groupType, String groupId) {
        if(TextUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException("null params");
        }

        MsgSource source = new MsgSource();
        source.sourceType = ConversationType.GROUP;
        source.groupType = groupType;
        source.groupId = groupId;
        return source;
    }

    public ConversationType getSourceType() {
        return sourceType;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getrCid() {
        return rCid;
    }

    public String getrUid() {
        return rUid;
    }
}
