package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getConversation query (namespace {@code http://zalmevel.com.cn/getConversation})
 * holding a JSON object: conversationId, userId.
 */
public class GetConversationIQ extends JsonQueryIQ {

    public static final String NAME = "getConversation";

    public GetConversationIQ(String conversationId, String userId) {
        super(NAME);
        put("conversationId", conversationId);
        put("userId", userId);
    }
}
