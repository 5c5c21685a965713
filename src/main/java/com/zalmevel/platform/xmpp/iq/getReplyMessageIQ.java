package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a getReplyMessage query (namespace {@code http://zalmevel.com.cn/getReplyMessage})
 * holding a JSON object: replys.
 */
public class getReplyMessageIQ extends JsonQueryIQ {

    public static final String NAME = "getReplyMessage";

    public getReplyMessageIQ(List<String> replys) {
        super(NAME);
        put("replys", replys);
    }
}
