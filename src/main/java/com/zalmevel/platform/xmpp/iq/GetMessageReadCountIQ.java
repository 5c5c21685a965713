package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a getMessageReadCount query (namespace {@code http://zalmevel.com.cn/getMessageReadCount})
 * holding a JSON object: messageIds.
 */
public class GetMessageReadCountIQ extends JsonQueryIQ {

    public static final String NAME = "getMessageReadCount";

    public GetMessageReadCountIQ(List<String> messageIds) {
        super(NAME);
        put("messageIds", messageIds);
    }
}
