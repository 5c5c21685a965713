/*
 * Identifies one conversation: a private chat with a cid/uid pair, a group, a system group or
 * type, the helper, other-team entries or a consult folder. Static factories set the
 * ConversationType and the fields that type uses, and leave other fields at zero or null. The
 * private and group factories validate their input. equals and hashCode compare the type, group,
 * peer and system fields, so targets built by different factories can still be equal. The fields
 * are private with no setters, and the object travels through a Parcel with the enum written as
 * its ordinal.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;
import com.zalmevel.teams.imlib.module.Message;

import java.util.Arrays;

public class ChatTarget implements Parcelable {
    private ConversationType conversationType;

    private String groupId;

    private int groupType;

    /**
     * 单聊对方的cid
     */
    private String rCid;
    /**
     * 单聊对方的uid
     */
    private String rUid;

    private long sysGroupId;

    private long sysType;

    /**
     * Set only by getGroupMsgTarget(String, int). It is left out of equals and hashCode, so two
     * group targets that differ only in mask are equal.
     */
    private int groupMask;

    /**
     * 是否是对自己的聊天
     */
    private boolean loginUser;

    private ChatTarget() {
    }

    /**
     * Rejects an empty cid or uid, and also the literal "0" for either. The pair "10000"/"10000"
     * becomes HELPER and skips the loginUser check. Any other pair becomes PRIVATE, and loginUser
     * is true only when both values match the stored login uid and cid. Example: ("10000",
     * "10000") equals getHelperMsgTarget(), because loginUser is not compared.
     */
    public static ChatTarget getSingleMsgTarget(String cid, String uid) {
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(uid)
                || "0".equals(cid) || "0".equals(uid)) {
            throw new IllegalArgumentException("error params");
        }
        ChatTarget c = new ChatTarget();
        if ("10000".equals(cid) && "10000".equals(uid)) {
            c.conversationType = ConversationType.HELPER;
        } else {
            c.conversationType = ConversationType.PRIVATE;
            c.loginUser = TextUtils.equals(SharedPreferencesUtil.getLoginUid(), uid)
                    && TextUtils.equals(SharedPreferencesUtil.getLoginCid(), cid);
        }
        c.rCid = cid;
        c.rUid = uid;
        return c;
    }

    /**
     * Uses the fixed pair "10000"/"10001" and no validation.
     */
    public static ChatTarget getOtherTeamFolder() {
        ChatTarget c = new ChatTarget();
        c.conversationType = ConversationType.OTHER_TEAM_FOLDER;
        c.rCid = "10000";
        c.rUid = "10001";

        return c;
    }

    /**
     * Unlike getSingleMsgTarget, cid and uid are stored without checks, and loginUser stays false.
     */
    public static ChatTarget getOtherTeamTarget(String cid, String uid) {
        ChatTarget c = new ChatTarget();
        c.conversationType = ConversationType.OTHER_TEAM;
        c.rCid = cid;
        c.rUid = uid;
        return c;
    }

    public static ChatTarget getGroupMsgTarget(String group_id) {
        return getGroupMsgTarget(0, group_id);
    }

    /**
     * Throws on a null or empty id. The peer and system fields stay null or zero, so group targets
     * compare only on id and type.
     */
    public static ChatTarget getGroupMsgTarget(int type, String group_id) {
        if (TextUtils.isEmpty(group_id)) {
            throw new IllegalArgumentException("null params");
        }
        ChatTarget c = new ChatTarget();
        c.conversationType = ConversationType.GROUP;
        c.groupType = type;
        c.groupId = group_id;
        return c;
    }

    /**
     * Same check, with groupType fixed at 0; groupMask is the only extra field set.
     */
    public static ChatTarget getGroupMsgTarget(String group_id, int groupMask) {
        if (TextUtils.isEmpty(group_id)) {
            throw new IllegalArgumentException("null params");
        }
        ChatTarget c = new ChatTarget();
        c.conversationType = ConversationType.GROUP;
        c.groupType = 0;
        c.groupId = group_id;
        c.groupMask = groupMask;
        return c;
    }

    /**
     * Builds the HELPER target directly, with the same cid/uid pair that getSingleMsgTarget maps
     * to HELPER.
     */
    public static ChatTarget getHelperMsgTarget() {
        ChatTarget c = new ChatTarget();
        c.conversationType = ConversationType.HELPER;
        c.rCid = "10000";
        c.rUid = "10000";
        return c;
    }

    /**
     * Goes through getSingleMsgTarget, so the result is a PRIVATE target with cid and uid both
     * "3", which isCustomConsult recognises.
     */
    public static ChatTarget getConsultFoldTarget() {
        return ChatTarget.getSingleMsgTarget("3", "3");
    }

    /**
     * sysType stays 0, so this target equals getSystemType(groupId, 0) but not a target with a
     * non-zero type.
     */
    public static ChatTarget getSystemTarget(long groupId) {
        ChatTarget c = new ChatTarget();
        c.conversationType = ConversationType.SYSTEM;
        c.sysGroupId = groupId;
        return c;
    }

    public static ChatTarget getSystemType(long groupId, long type) {
        ChatTarget c = new ChatTarget();
        c.conversationType = ConversationType.SYSTEM;
        c.sysGroupId = groupId;
        c.sysType = type;
        return c;
    }

    /**
     * A message with both to_cid and to_uid set gives a single-chat target, and that call throws
     * if either value is "0". Otherwise a non-empty group_id gives a group target with the
     * message's group type. Otherwise the result is null.
     */
    public static ChatTarget getChatTargetFromMessage(Message msg) {
        ChatTarget target = null;
        if (!TextUtils.isEmpty(msg.getTo_cid()) && !TextUtils.isEmpty(msg.getTo_uid())) {
            target = ChatTarget.getSingleMsgTarget(msg.getTo_cid(), msg.getTo_uid());
        } else if (!TextUtils.isEmpty(msg.getGroup_id())) {
            target = ChatTarget.getGroupMsgTarget(msg.getGroupType(), msg.getGroup_id());
        }
        return target;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    /**
     * Checks only the peer pair, not conversationType.
     */
    public boolean isEteamsHelper() {
        return "10000".equals(getrUid()) && "10000".equals(getrCid());
    }

    public boolean isCustomConsult() {
        return "3".equals(getrCid()) && "3".equals(getrUid());
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getSysGroupId() {
        return sysGroupId;
    }

    public long getSysType() {
        return sysType;
    }

    public int getGroupMask() {
        return groupMask;
    }

    public String getrCid() {
        return rCid;
    }

    public String getrUid() {
        return rUid;
    }

    public boolean isLoginUser() {
        return loginUser;
    }

    /**
     * groupMask and loginUser are not compared. TextUtils.equals treats two nulls as equal, so two
     * system targets with null ids and the same sysGroupId and sysType match.
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof ChatTarget) {
            boolean sameType = this.conversationType == ((ChatTarget) o).conversationType;
            if (sameType
                    && TextUtils.equals(groupId, ((ChatTarget) o).groupId)
                    && groupType == ((ChatTarget) o).groupType
                    && TextUtils.equals(rCid, ((ChatTarget) o).rCid)
                    && TextUtils.equals(rUid, ((ChatTarget) o).rUid)
                    && sysGroupId == ((ChatTarget) o).sysGroupId
                    && sysType == ((ChatTarget) o).sysType) {
                eq = true;
            }
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, using the type's name in place of the
        // enum value.
        Object[] hashObjs = new Object[]{conversationType.getName(), groupId, groupType, rCid, rUid, sysGroupId, sysType};
        return Arrays.hashCode(hashObjs);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written as its ordinal, or -1 for null. The reader indexes
        // ConversationType.values() with that number, so both sides must share the same enum
        // order.
        dest.writeInt(this.conversationType == null ? -1 : this.conversationType.ordinal());
        dest.writeString(this.groupId);
        dest.writeInt(this.groupType);
        dest.writeString(this.rCid);
        dest.writeString(this.rUid);
        dest.writeLong(this.sysGroupId);
        dest.writeLong(this.sysType);
        dest.writeInt(this.groupMask);
        dest.writeByte(this.loginUser ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, ending with loginUser as a
     * byte where any non-zero value means true.
     */
    protected ChatTarget(Parcel in) {
        int tmpConversationType = in.readInt();
        this.conversationType = tmpConversationType == -1 ? null : ConversationType.values()[tmpConversationType];
        this.groupId = in.readString();
        this.groupType = in.readInt();
        this.rCid = in.readString();
        this.rUid = in.readString();
        this.sysGroupId = in.readLong();
        this.sysType = in.readLong();
        this.groupMask = in.readInt();
        this.loginUser = in.readByte() != 0;
    }

    public static final Creator<ChatTarget> CREATOR = new Creator<ChatTarget>() {
        @Override
        public ChatTarget createFromParcel(Parcel source) {
            return new ChatTarget(source);
        }

        @Override
        public ChatTarget[] newArray(int size) {
            return new ChatTarget[size];
        }
    };
}
