package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a getDiscussionByMemberIds query (namespace {@code http://zalmevel.com.cn/getDiscussionByMemberIds})
 * holding a JSON object: userIds.
 */
public class GetDiscussionByMemberIdsIQ extends JsonQueryIQ {

    public static final String NAME = "getDiscussionByMemberIds";

    public GetDiscussionByMemberIdsIQ(List<String> userIds) {
        super(NAME);
        put("userIds", userIds);
    }
}
