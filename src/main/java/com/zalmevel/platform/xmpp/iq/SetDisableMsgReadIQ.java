package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a setDisableMsgRead query (namespace {@code http://zalmevel.com.cn/setDisableMsgRead})
 * holding a JSON object: groupId, userId.
 */
public class SetDisableMsgReadIQ extends JsonQueryIQ {

    public static final String NAME = "setDisableMsgRead";

    public SetDisableMsgReadIQ(String groupId, String userId) {
        super(NAME);
        put("groupId", groupId);
        put("userId", userId);
    }
}
