package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a setDiscussionFlag query (namespace {@code http://zalmevel.com.cn/setDiscussionFlag})
 * holding a JSON object: conversationId, flag.
 */
public class SetDiscussionFlagIQ extends JsonQueryIQ {

    public static final String NAME = "setDiscussionFlag";

    public SetDiscussionFlagIQ(String conversationId, String flag) {
        super(NAME);
        put("conversationId", conversationId);
        put("flag", flag);
    }
}
