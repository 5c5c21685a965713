/*
 * Holds a group's profile and the caller's own roleType in public mutable fields. The three edit
 * checks read only roleType, so it must be set before they are called.
 */
package com.zalmevel.teams.domain;

import android.net.Uri;

public class GroupInfo {
    public String groupId;
    public int type;
    public String groupName;
    public String announce;
    public Uri avatar;
    public boolean disturb;
    public int roleType;
    public String module;
    public String entityId;
    public boolean showMemberName;
    public int memberCount;
    public UserInfo host;

    public GroupInfo() {
    }

    public GroupInfo(String groupId, int type) {
        this.groupId = groupId;
        this.type = type;
    }

    /**
     * True only when roleType is 2 or 3. The name and announcement checks use the same test, so a
     * change here should be made there too.
     */
    public boolean canEditAvatar() {
        return  (this.roleType == 3) || (this.roleType == 2);
    }

    public boolean canEditGroupName() {
        return  this.roleType == 3 || this.roleType == 2;
    }

    public boolean canEditGroupAnnounce() {
        return  this.roleType == 3 || this.roleType == 2;
    }
}
