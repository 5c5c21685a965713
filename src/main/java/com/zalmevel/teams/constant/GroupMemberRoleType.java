/*
 * Codes 0 to 5 for a member's role in a group, from invited user through customer and manager. The
 * IntDef has SOURCE retention, so lint checks ints marked @GroupMemberRoleType but nothing is
 * enforced at run time; the trailing comma in its array is legal Java.
 */
package com.zalmevel.teams.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({GroupMemberRoleType.GROUP_ROLE_TYPE_INVITED_USER,
        GroupMemberRoleType.GROUP_ROLE_TYPE_USER,   //普通成员
        GroupMemberRoleType.GROUP_ROLE_TYPE_ADMIN,  //管理员
        GroupMemberRoleType.GROUP_ROLE_TYPE_HOST,   //创建者
        GroupMemberRoleType.GROUP_ROLE_TYPE_CUSTOMER,   //客户
        GroupMemberRoleType.GROUP_ROLE_TYPE_MANAGER,    //主管
})
@Retention(RetentionPolicy.SOURCE)
public @interface GroupMemberRoleType {
    /**邀请的组成员*/
    int GROUP_ROLE_TYPE_INVITED_USER = 0;
    /**组成员*/
    int GROUP_ROLE_TYPE_USER = 1;
    /**管理员*/
    int GROUP_ROLE_TYPE_ADMIN = 2;
    /**创建者*/
    int GROUP_ROLE_TYPE_HOST = 3;

    /**客户*/
    int GROUP_ROLE_TYPE_CUSTOMER = 4;

    /**主管*/
    int GROUP_ROLE_TYPE_MANAGER = 5;
}
