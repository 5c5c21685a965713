package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a getUserOnLineStatus query (namespace {@code http://zalmevel.com.cn/getUserOnLineStatus})
 * holding a JSON object: userIds.
 */
public class GetUserOnLineStatusIQ extends JsonQueryIQ {

    public static final String NAME = "getUserOnLineStatus";

    public GetUserOnLineStatusIQ(List<String> userIds) {
        super(NAME);
        put("userIds", userIds);
    }
}
