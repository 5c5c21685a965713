package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a getMessageReadInfo query (namespace {@code http://zalmevel.com.cn/getMessageReadInfo})
 * holding a JSON object: messageId.
 */
public class GetMessageReadInfoIQ extends JsonQueryIQ {

    public static final String NAME = "getMessageReadInfo";

    public GetMessageReadInfoIQ(List<String> messageId) {
        super(NAME);
        put("messageId", messageId);
    }
}
