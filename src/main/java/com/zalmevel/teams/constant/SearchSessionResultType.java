/*
 * Result kinds 1 to 11 attached to a search hit; SearchSessionGroupEnum.getSearchSessionGroupEnum
 * sorts each of them into a display group. These kinds are separate from SearchSessionType, whose
 * values select what is searched.
 */
package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 搜索session的类型：用于区分面对界面跳转或者处理的行为
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SearchSessionResultType {
    int TEAM_MEMBER = 1 ;
    int PERSONAL_FRIEND = 2;
    int SYS_MEMBER = 3 ;
    int SYS_MESSAGE = 4 ;
    int GROUP_NAME = 5 ;
    int GROUP_MEMBER = 6;
    int PHONE_MATCHED = 7;
    int SINGLE_CHAT = 8 ;
    int GROUP_CHAT = 9 ;
    int ONE_TO_ONE_CUSTOMER_CHAT = 10 ;
    int MULTI_TO_MULTI_CUSTOMER_CHAT = 11 ;
}
