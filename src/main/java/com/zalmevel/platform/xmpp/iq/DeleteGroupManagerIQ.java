package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a deleteGroupManager query (namespace {@code http://zalmevel.com.cn/deleteGroupManager})
 * holding a JSON object: groupId, userIds.
 */
public class DeleteGroupManagerIQ extends JsonQueryIQ {

    public static final String NAME = "deleteGroupManager";

    public DeleteGroupManagerIQ(String groupId, List<String> userIds) {
        super(NAME);
        put("groupId", groupId);
        put("userIds", userIds);
    }
}
