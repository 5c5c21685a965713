package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getPushKeys query (namespace {@code http://zalmevel.com.cn/getPushKeys})
 * holding a JSON object: lastTime.
 */
public class GetPushKeysIQ extends JsonQueryIQ {

    public static final String NAME = "getPushKeys";

    public GetPushKeysIQ(int lastTime) {
        super(NAME);
        put("lastTime", lastTime);
    }
}
