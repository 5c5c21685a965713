package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getAllGroupNotices query (namespace {@code http://zalmevel.com.cn/getAllGroupNotices})
 * holding a JSON object: groupId, skip, limit.
 */
public class GetAllGroupNoticesIQ extends JsonQueryIQ {

    public static final String NAME = "getAllGroupNotices";

    /** Notices asked for in one page. */
    public static int pageSize = 20;

    public GetAllGroupNoticesIQ(String groupId, int skip, int limit) {
        super(NAME);
        put("groupId", groupId);
        put("skip", skip);
        put("limit", limit);
    }
}
