package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a searchMessage query (namespace {@code http://zalmevel.com.cn/searchMessage})
 * holding a JSON object: conversationId, userName, teamId, timestamps, pageSize, pageIndex, userId.
 */
public class SearchMessageIQ extends JsonQueryIQ {

    public static final String NAME = "searchMessage";

    public SearchMessageIQ(String conversationId, String userName, String teamId, long timestamps, int pageSize, int pageIndex, String userId) {
        super(NAME);
        put("conversationId", conversationId);
        put("userName", userName);
        put("teamId", teamId);
        put("timestamps", timestamps);
        put("pageSize", pageSize);
        put("pageIndex", pageIndex);
        put("userId", userId);
    }
}
