/*
 * Extends UserInfo with a role value so that sorting puts members in role order first and falls
 * back to UserInfo's ordering among equal roles.
 */
package com.zalmevel.teams.domain;

import android.net.Uri;

import com.zalmevel.teams.utils.GroupMemberRoleHelper;

public class GroupMember extends UserInfo{

    private int roleType;

    public GroupMember(String id, String address, String appId, String name, Uri icon, int roleType) {
        super(id, address, appId, name, icon);
        this.roleType = roleType;
    }

    public int getRoleType() {
        return roleType;
    }

    /**
     * Sorts ascending by the helper's role order, so a smaller order value comes first, and
     * UserInfo.compareTo breaks ties. The cast requires another to be a GroupMember, or a
     * ClassCastException is thrown.
     */
    @Override
    public int compareTo(UserInfo another) {
        int roleOrder = GroupMemberRoleHelper.getRoleTypeOrder(roleType);
        GroupMember anotherMember = ((GroupMember)another);
        if(roleOrder != GroupMemberRoleHelper.getRoleTypeOrder(anotherMember.roleType)) {
            return GroupMemberRoleHelper.getRoleTypeOrder(roleType) - GroupMemberRoleHelper.getRoleTypeOrder(anotherMember.roleType);
        }
        return super.compareTo(another);
    }

}
