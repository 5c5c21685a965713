package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a changeGroupName query (namespace {@code http://zalmevel.com.cn/changeGroupName})
 * holding a JSON object: ownerId, groupName.
 */
public class ChangeGroupNameIQ extends JsonQueryIQ {

    public static final String NAME = "changeGroupName";

    public ChangeGroupNameIQ(String ownerId, String groupName) {
        super(NAME);
        put("ownerId", ownerId);
        put("groupName", groupName);
    }
}
