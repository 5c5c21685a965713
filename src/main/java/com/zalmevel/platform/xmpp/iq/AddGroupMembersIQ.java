package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a addGroupMembers query (namespace {@code http://zalmevel.com.cn/addGroupMembers})
 * holding a JSON object: ownerId, ids.
 */
public class AddGroupMembersIQ extends JsonQueryIQ {

    public static final String NAME = "addGroupMembers";

    public AddGroupMembersIQ(String ownerId, List<String> ids) {
        super(NAME);
        put("ownerId", ownerId);
        put("ids", ids);
    }
}
