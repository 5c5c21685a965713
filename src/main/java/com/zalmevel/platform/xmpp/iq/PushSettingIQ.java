package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a pushSetting query (namespace {@code http://zalmevel.com.cn/pushSetting})
 * holding a JSON object: campId, token, status.
 */
public class PushSettingIQ extends JsonQueryIQ {

    public static final String NAME = "pushSetting";

    public PushSettingIQ(String campId, String token, int status) {
        super(NAME);
        put("campId", campId);
        put("token", token);
        put("status", status);
    }
}
