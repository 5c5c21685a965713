package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a setMaxGroupMember query (namespace {@code http://zalmevel.com.cn/setMaxGroupMember})
 * holding a JSON object: groupId, max.
 */
public class SetMaxGroupMemberIQ extends JsonQueryIQ {

    public static final String NAME = "setMaxGroupMember";

    public SetMaxGroupMemberIQ(String groupId, int max) {
        super(NAME);
        put("groupId", groupId);
        put("max", max);
    }
}
