package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getMyConversationAll query (namespace {@code http://zalmevel.com.cn/getMyConversationAll})
 * holding a JSON object: userId, pageIndex, pageSize, key, query, type, beginTime, endTime.
 */
public class GetMyConversationAllIQ extends JsonQueryIQ {

    public static final String NAME = "getMyConversationAll";

    public GetMyConversationAllIQ(String userId, int pageIndex, int pageSize) {
        super(NAME);
        put("userId", userId);
        put("pageIndex", pageIndex);
        put("pageSize", pageSize);
    }

    public GetMyConversationAllIQ(String userId, int pageIndex, int pageSize, String key, String query, String type, long beginTime, long endTime) {
        super(NAME);
        put("userId", userId);
        put("pageIndex", pageIndex);
        put("pageSize", pageSize);
        put("key", key);
        put("query", query);
        put("type", type);
        put("beginTime", beginTime);
        put("endTime", endTime);
    }
}
