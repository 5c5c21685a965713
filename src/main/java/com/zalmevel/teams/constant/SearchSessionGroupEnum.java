/*
 * Maps search result kinds to the display group each result is listed under, pairing a string
 * resource id for the group title with a type value. getSearchSessionGroupEnum is the only lookup:
 * it switches on SearchSessionResultType codes and returns one of these constants.
 */
package com.zalmevel.teams.constant;

import com.zalmevel.teams.imlib.R;

public enum  SearchSessionGroupEnum {
    /**
     * Contact and group use the literal type values 20 and 10, which match no SearchSessionType
     * constant; system, single_chat and group_chat reuse SearchSessionType 1, 64 and 128, and
     * unknown uses -1.
     */
    contact(R.string.et_app_contact_title,20),
    group(R.string.et_app_group_title,10),
    system(R.string.et_system,SearchSessionType.SYS_MSG),
    single_chat(R.string.et_private_chat, SearchSessionType.SINGLE_CHAT),
    group_chat(R.string.et_group_chat, SearchSessionType.GROUP_CHAT),
    unknown(R.string.et_empty,-1),
    ;
    public final int name;
    public final int type;
    SearchSessionGroupEnum(int name,int type){
        this.name = name;
        this.type = type;
    }

    /**
     * Result kinds 1, 2, 3 and 7 map to contact, kinds 5, 6, 10 and 11 map to group, and kinds 4,
     * 8 and 9 map to system, single_chat and group_chat. Any other value, such as 0 or 12, falls
     * out of the switch to unknown, so the method never returns null.
     */
    public static SearchSessionGroupEnum getSearchSessionGroupEnum(int type){
        switch (type){
            case SearchSessionResultType.TEAM_MEMBER:
                return contact;
            case SearchSessionResultType.PERSONAL_FRIEND:
                return contact;
            case SearchSessionResultType.SYS_MEMBER:
                return contact;
            case SearchSessionResultType.PHONE_MATCHED:
                return contact;
            case SearchSessionResultType.SYS_MESSAGE:
                return system;
            case SearchSessionResultType.GROUP_NAME:
                return group;
            case SearchSessionResultType.GROUP_MEMBER:
                return group;
            case SearchSessionResultType.ONE_TO_ONE_CUSTOMER_CHAT:
                return group;
            case SearchSessionResultType.MULTI_TO_MULTI_CUSTOMER_CHAT:
                return group;
            case SearchSessionResultType.SINGLE_CHAT:
                return single_chat;
            case SearchSessionResultType.GROUP_CHAT:
                return group_chat;
        }
        return unknown;
    }
}
