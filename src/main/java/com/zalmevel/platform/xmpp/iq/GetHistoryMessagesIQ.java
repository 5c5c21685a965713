package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getHistoryMessages query (namespace {@code http://zalmevel.com.cn/getHistoryMessages})
 * holding a JSON object: conversationId, userId, conversationType, timestamp, direction.
 */
public class GetHistoryMessagesIQ extends JsonQueryIQ {

    public static final String NAME = "getHistoryMessages";

    public GetHistoryMessagesIQ(String conversationId, String userId, String conversationType, long timestamp, String direction) {
        super(NAME);
        put("conversationId", conversationId);
        put("userId", userId);
        put("conversationType", conversationType);
        put("timestamp", timestamp);
        put("direction", direction);
    }
}
