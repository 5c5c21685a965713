/*
 * Converts group records field by field between the database GroupEntity and the GroupInfo model,
 * turning the avatar between a stored string and a Uri; it holds no state.
 */
package com.zalmevel.teams.domain.mapper;

import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.teams.db.GroupEntity;
import com.zalmevel.teams.domain.GroupInfo;

public class GroupInfoMapper {
    public GroupInfo transformGroupEntity(GroupEntity groupEntity) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.groupId = groupEntity.id;
        groupInfo.type = groupEntity.type;
        // An empty avatar string leaves the Uri null, so a group without an avatar round-trips
        // without gaining one.
        if (!TextUtils.isEmpty(groupEntity.avatar)) {
            groupInfo.avatar = Uri.parse(groupEntity.avatar);
        }
        groupInfo.announce = groupEntity.announce;
        groupInfo.showMemberName = groupEntity.showMemberName;
        groupInfo.disturb = groupEntity.disturb;
        groupInfo.memberCount = groupEntity.memberCount;
        groupInfo.groupName = groupEntity.groupName;
        return groupInfo;
    }

    public GroupEntity transformGroupInfo(GroupInfo groupInfo) {
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.id = groupInfo.groupId;
        groupEntity.type = groupInfo.type;
        groupEntity.announce = groupInfo.announce;
        groupEntity.groupName = groupInfo.groupName;
        groupEntity.memberCount = groupInfo.memberCount;
        groupEntity.showMemberName = groupInfo.showMemberName;
        groupEntity.disturb = groupInfo.disturb;
        // A null avatar leaves the entity field at its default instead of writing any string.
        if (groupInfo.avatar != null) {
            groupEntity.avatar = groupInfo.avatar.toString();
        }
        return groupEntity;
    }
}
