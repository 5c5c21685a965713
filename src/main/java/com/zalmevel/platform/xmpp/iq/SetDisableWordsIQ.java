package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a setDisableWords query (namespace {@code http://zalmevel.com.cn/setDisableWords})
 * holding a JSON object: groupId, userId.
 */
public class SetDisableWordsIQ extends JsonQueryIQ {

    public static final String NAME = "setDisableWords";

    public SetDisableWordsIQ(String groupId, String userId) {
        super(NAME);
        put("groupId", groupId);
        put("userId", userId);
    }
}
