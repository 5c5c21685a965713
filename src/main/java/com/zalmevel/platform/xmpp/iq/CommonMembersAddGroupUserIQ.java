package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a commonMembersAddGroupUser query (namespace {@code http://zalmevel.com.cn/commonMembersAddGroupUser})
 * holding a JSON object: groupId, userId.
 */
public class CommonMembersAddGroupUserIQ extends JsonQueryIQ {

    public static final String NAME = "commonMembersAddGroupUser";

    public CommonMembersAddGroupUserIQ(String groupId, String userId) {
        super(NAME);
        put("groupId", groupId);
        put("userId", userId);
    }
}
