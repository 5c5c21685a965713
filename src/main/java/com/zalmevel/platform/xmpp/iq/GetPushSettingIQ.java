package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getPushSetting query (namespace {@code http://zalmevel.com.cn/getPushSetting})
 * holding a JSON object: campId, token.
 */
public class GetPushSettingIQ extends JsonQueryIQ {

    public static final String NAME = "getPushSetting";

    public GetPushSettingIQ(String campId, String token) {
        super(NAME);
        put("campId", campId);
        put("token", token);
    }
}
