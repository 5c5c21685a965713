package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getDiscussionFlag query (namespace {@code http://zalmevel.com.cn/getDiscussionFlag})
 * holding a JSON object: conversationId.
 */
public class GetDiscussionFlagIQ extends JsonQueryIQ {

    public static final String NAME = "getDiscussionFlag";

    public GetDiscussionFlagIQ(String conversationId) {
        super(NAME);
        put("conversationId", conversationId);
    }
}
