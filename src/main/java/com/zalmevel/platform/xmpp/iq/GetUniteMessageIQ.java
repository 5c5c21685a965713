package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getUniteMessage query (namespace {@code http://zalmevel.com.cn/getUniteMessage})
 * holding a JSON object: messageId.
 */
public class GetUniteMessageIQ extends JsonQueryIQ {

    public static final String NAME = "getUniteMessage";

    public GetUniteMessageIQ(String messageId) {
        super(NAME);
        put("messageId", messageId);
    }
}
