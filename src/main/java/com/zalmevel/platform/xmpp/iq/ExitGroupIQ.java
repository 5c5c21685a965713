package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a exitGroup query (namespace {@code http://zalmevel.com.cn/exitGroup})
 * holding a JSON object: ownerId.
 */
public class ExitGroupIQ extends JsonQueryIQ {

    public static final String NAME = "exitGroup";

    public ExitGroupIQ(String ownerId) {
        super(NAME);
        put("ownerId", ownerId);
    }
}
