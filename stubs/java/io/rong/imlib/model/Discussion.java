// Stand-in for the IM client library's Discussion (io.rong.imlib.model): a group chat, its name, creator and members.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Parcelable in this stub, unlike the library's Discussion, which implements Parcelable; here
 * it only holds the fields set through its constructors and setters.
 */
public class Discussion {
    private String id;
    private String name;
    private String creatorId;
    private boolean isOpen = true;
    private List<String> memberIdList = new ArrayList<>();
    private List<String> admins = new ArrayList<>();
    /** "0" a plain group; other values are kinds of group that the program shows with a mark. */
    private String groupType = "0";
    private String groupTypeUrl;
    /** "0" not encrypted, "1" and "2" the kinds of encrypted group. */
    private String enCrptyGroupType = "0";
    private String encrpty_real_targetId;
    private String seeHistoryMsg;
    private int maxGroupMember;
    private boolean disableMsgRead;
    private boolean disableWords;
    private boolean commonMembersAddGroupUser = true;
    private boolean DRCodeAddGroupUser = true;
    private boolean onlyUseReciveNotifyMessageEncrptyType;

    public Discussion() {
    }

    public Discussion(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Discussion(String id, String name, String creatorId) {
        this(id, name);
        this.creatorId = creatorId;
    }

    public Discussion(String id, String name, String creatorId, boolean isOpen, List<String> memberIdList) {
        this.id = id;
        this.name = name;
        this.creatorId = creatorId;
        this.isOpen = isOpen;
        if (memberIdList != null) this.memberIdList = memberIdList;
    }

    public Discussion(String id, String name, String creatorId, boolean isOpen, List<String> memberIdList, List<String> admins, String seeHistoryMsg) {
        this(id, name, creatorId, isOpen, memberIdList);
        if (admins != null) this.admins = admins;
        this.seeHistoryMsg = seeHistoryMsg;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCreatorId() { return creatorId; }
    public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
    public boolean isOpen() { return isOpen; }
    public void setOpen(boolean open) { isOpen = open; }
    public List<String> getMemberIdList() { return memberIdList; }
    public void setMemberIdList(List<String> memberIdList) { this.memberIdList = memberIdList; }

    public List<String> getAdmins() { return admins; }
    public void setAdmins(List<String> admins) { this.admins = admins; }
    public String getGroupType() { return groupType; }
    public void setGroupType(String groupType) { this.groupType = groupType; }
    public String getGroupTypeUrl() { return groupTypeUrl; }
    public void setGroupTypeUrl(String groupTypeUrl) { this.groupTypeUrl = groupTypeUrl; }
    public String getEnCrptyGroupType() { return enCrptyGroupType; }
    public void setEnCrptyGroupType(String type) { this.enCrptyGroupType = type; }
    public void setEnCrptyGroupType(int type) { this.enCrptyGroupType = String.valueOf(type); }
    public String getEncrpty_real_targetId() { return encrpty_real_targetId; }
    public void setEncrpty_real_targetId(String id) { this.encrpty_real_targetId = id; }
    /** How many of the earlier messages a new member sees. */
    public String getSeeHistoryMsg() { return seeHistoryMsg; }
    public void setSeeHistoryMsg(String seeHistoryMsg) { this.seeHistoryMsg = seeHistoryMsg; }
    public int getMaxGroupMember() { return maxGroupMember; }
    public void setMaxGroupMember(int maxGroupMember) { this.maxGroupMember = maxGroupMember; }
    public boolean isDisableMsgRead() { return disableMsgRead; }
    public void setDisableMsgRead(boolean disableMsgRead) { this.disableMsgRead = disableMsgRead; }
    public boolean isDisableWords() { return disableWords; }
    public void setDisableWords(boolean disableWords) { this.disableWords = disableWords; }
    public boolean isCommonMembersAddGroupUser() { return commonMembersAddGroupUser; }
    public void setCommonMembersAddGroupUser(boolean value) { this.commonMembersAddGroupUser = value; }
    public boolean isDRCodeAddGroupUser() { return DRCodeAddGroupUser; }
    public void setDRCodeAddGroupUser(boolean value) { this.DRCodeAddGroupUser = value; }
    public boolean isOnlyUseReciveNotifyMessageEncrptyType() { return onlyUseReciveNotifyMessageEncrptyType; }
    public void setOnlyUseReciveNotifyMessageEncrptyType(boolean value) { this.onlyUseReciveNotifyMessageEncrptyType = value; }
}
