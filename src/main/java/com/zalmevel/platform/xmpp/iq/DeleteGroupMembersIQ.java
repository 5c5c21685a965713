package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a deleteGroupMembers query (namespace {@code http://zalmevel.com.cn/deleteGroupMembers})
 * holding a JSON object: ownerId, ids.
 */
public class DeleteGroupMembersIQ extends JsonQueryIQ {

    public static final String NAME = "deleteGroupMembers";

    public DeleteGroupMembersIQ(String ownerId, List<String> ids) {
        super(NAME);
        put("ownerId", ownerId);
        put("ids", ids);
    }
}
