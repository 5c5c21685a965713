package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a changeGroupIcon query (namespace {@code http://zalmevel.com.cn/changeGroupIcon})
 * holding a JSON object: ownerId, newIcon.
 */
public class ChangeGroupIconIQ extends JsonQueryIQ {

    public static final String NAME = "changeGroupIcon";

    public ChangeGroupIconIQ(String ownerId, String newIcon) {
        super(NAME);
        put("ownerId", ownerId);
        put("newIcon", newIcon);
    }
}
