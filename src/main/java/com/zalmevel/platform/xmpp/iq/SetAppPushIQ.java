package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a setAppPush query (namespace {@code http://zalmevel.com.cn/setAppPush})
 * holding a JSON object: campId.
 */
public class SetAppPushIQ extends JsonQueryIQ {

    public static final String NAME = "setAppPush";

    public SetAppPushIQ(String campId) {
        super(NAME);
        put("campId", campId);
    }
}
