package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a deleteDiscussionFlag query (namespace {@code http://zalmevel.com.cn/deleteDiscussionFlag})
 * holding a JSON object: conversationId, userId.
 */
public class DeleteDiscussionFlagIQ extends JsonQueryIQ {

    public static final String NAME = "deleteDiscussionFlag";

    public DeleteDiscussionFlagIQ(String conversationId, String userId) {
        super(NAME);
        put("conversationId", conversationId);
        put("userId", userId);
    }
}
