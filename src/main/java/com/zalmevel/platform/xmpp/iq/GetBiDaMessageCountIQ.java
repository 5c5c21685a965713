package com.zalmevel.platform.xmpp.iq;

import java.util.Map;

/**
 * IQ whose child element is a getBiDaMessageCount query (namespace {@code http://zalmevel.com.cn/getBiDaMessageCount})
 * holding a JSON object: messageIds.
 */
public class GetBiDaMessageCountIQ extends JsonQueryIQ {

    public static final String NAME = "getBiDaMessageCount";

    public GetBiDaMessageCountIQ(Map<String, String> messageIds) {
        super(NAME);
        put("messageIds", messageIds);
    }
}
