package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a pcLoginMsg query (namespace {@code http://zalmevel.com.cn/pcLoginMsg})
 * holding a JSON object: pcLoginStatus.
 */
public class PCLoginMsgIQ extends JsonQueryIQ {

    public static final String NAME = "pcLoginMsg";

    public PCLoginMsgIQ(String pcLoginStatus) {
        super(NAME);
        put("pcLoginStatus", pcLoginStatus);
    }
}
