/*
 * Search type entries, each pairing a drawable icon id, a string title id and a type value. People
 * and group use the literals 20 and 10, the same values as SearchSessionGroupEnum contact and
 * group, while the two chat entries reuse SearchSessionType 64 and 128.
 */
package com.zalmevel.teams.constant;

import com.zalmevel.teams.imlib.R;

public enum  SearchTypeEnum {
    people(R.drawable.et_ic_search_type_people,R.string.et_app_contact_title,20),
    group(R.drawable.et_ic_search_type_group,R.string.et_app_group_title,10),
    single_chat(R.drawable.et_ic_search_type_single_chat,R.string.et_private_chat,SearchSessionType.SINGLE_CHAT),
    group_chat(R.drawable.et_ic_search_type_group_chat,R.string.et_group_chat,SearchSessionType.GROUP_CHAT);
    public final int icon;
    public final int name;
    public final int type;
    SearchTypeEnum(int icon, int name,int type){
        this.icon = icon;
        this.name = name;
        this.type = type;
    }
}
