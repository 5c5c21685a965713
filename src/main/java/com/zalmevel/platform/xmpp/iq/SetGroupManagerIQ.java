package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a setGroupManager query (namespace {@code http://zalmevel.com.cn/setGroupManager})
 * holding a JSON object: groupId, userIds.
 */
public class SetGroupManagerIQ extends JsonQueryIQ {

    public static final String NAME = "setGroupManager";

    public SetGroupManagerIQ(String groupId, List<String> userIds) {
        super(NAME);
        put("groupId", groupId);
        put("userIds", userIds);
    }
}
