package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a changeGroupAdmin query (namespace {@code http://zalmevel.com.cn/changeGroupAdmin})
 * holding a JSON object: ownerId, newOwerId.
 */
public class ChangeGroupAdminIQ extends JsonQueryIQ {

    public static final String NAME = "changeGroupAdmin";

    public ChangeGroupAdminIQ(String ownerId, String newOwerId) {
        super(NAME);
        put("ownerId", ownerId);
        put("newOwerId", newOwerId);
    }
}
