package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getGroupMembers query (namespace {@code http://zalmevel.com.cn/getGroupMembers})
 * holding a JSON object: conversationId.
 */
public class GetGroupMembersIQ extends JsonQueryIQ {

    public static final String NAME = "getGroupMembers";

    public GetGroupMembersIQ(String conversationId) {
        super(NAME);
        put("conversationId", conversationId);
    }
}
