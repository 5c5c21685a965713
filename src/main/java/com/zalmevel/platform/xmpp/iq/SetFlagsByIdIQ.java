package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a setFlagsById query (namespace {@code http://zalmevel.com.cn/setFlagsById})
 * holding a JSON object: userId, userIds.
 */
public class SetFlagsByIdIQ extends JsonQueryIQ {

    public static final String NAME = "setFlagsById";

    public SetFlagsByIdIQ(String userId, String userIds) {
        super(NAME);
        put("userId", userId);
        put("userIds", userIds);
    }
}
