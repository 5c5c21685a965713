package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 搜索session的类型：用于区分进入搜索的整块页面的行为
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SearchSessionType {
    /**
     * Each nonzero value is a distinct power of two (1 to 128), so several can be OR-ed into one
     * mask. ALL is 0.
     */
    int ALL = 0 ;
    int SYS_MSG = 1 ;//系统消息： 待办、通知、审批
    int IM_GROUP = 2 ;//IM群组
    int PEOPLE = 4 ;//通讯录人员联系人
    int SYS_MEMBER = 16 ;//系统消息成员
    int GROUP_MEMBER = 8 ;//IM群组成员
    int ALL_CHAT = 32 ;//单聊+群聊
    int SINGLE_CHAT = 64 ;//单聊
    int GROUP_CHAT = 128 ;//群聊
}
