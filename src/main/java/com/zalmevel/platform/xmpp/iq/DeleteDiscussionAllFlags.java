package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a deleteDiscussionAllFlags query (namespace {@code http://zalmevel.com.cn/deleteDiscussionAllFlags})
 * holding a JSON object: conversationId.
 */
public class DeleteDiscussionAllFlags extends JsonQueryIQ {

    public static final String NAME = "deleteDiscussionAllFlags";

    public DeleteDiscussionAllFlags(String conversationId) {
        super(NAME);
        put("conversationId", conversationId);
    }
}
