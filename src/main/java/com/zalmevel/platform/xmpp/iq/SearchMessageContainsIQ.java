package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a searchMessageContains query (namespace {@code http://zalmevel.com.cn/searchMessageContains})
 * holding a JSON object: userId, query, pageIndex, pageSize.
 */
public class SearchMessageContainsIQ extends JsonQueryIQ {

    public static final String NAME = "searchMessageContains";

    public SearchMessageContainsIQ(String userId, String query, int pageIndex, int pageSize) {
        super(NAME);
        put("userId", userId);
        put("query", query);
        put("pageIndex", pageIndex);
        put("pageSize", pageSize);
    }
}
