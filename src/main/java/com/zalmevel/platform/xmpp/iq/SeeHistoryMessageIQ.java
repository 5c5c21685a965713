package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a seeHistoryMessage query (namespace {@code http://zalmevel.com.cn/seeHistoryMessage})
 * holding a JSON object: conversationId, userId.
 */
public class SeeHistoryMessageIQ extends JsonQueryIQ {

    public static final String NAME = "seeHistoryMessage";

    public SeeHistoryMessageIQ(String conversationId, String userId) {
        super(NAME);
        put("conversationId", conversationId);
        put("userId", userId);
    }
}
