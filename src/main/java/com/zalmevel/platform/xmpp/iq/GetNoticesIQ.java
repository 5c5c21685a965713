package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getNotices query (namespace {@code http://zalmevel.com.cn/getNotices})
 * holding a JSON object: groupId.
 */
public class GetNoticesIQ extends JsonQueryIQ {

    public static final String NAME = "getNotices";

    public GetNoticesIQ(String groupId) {
        super(NAME);
        put("groupId", groupId);
    }
}
