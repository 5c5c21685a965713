package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a disbandGroup query (namespace {@code http://zalmevel.com.cn/disbandGroup})
 * holding a JSON object: groupId.
 */
public class DisbandGroupIQ extends JsonQueryIQ {

    public static final String NAME = "disbandGroup";

    public DisbandGroupIQ(String groupId) {
        super(NAME);
        put("groupId", groupId);
    }
}
