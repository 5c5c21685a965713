package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a createGroup query (namespace {@code http://zalmevel.com.cn/createGroup})
 * holding a JSON object: groupName, ownerId, mutipleUserId, ids, encrptyType.
 */
public class CreateGroupIQ extends JsonQueryIQ {

    public static final String NAME = "createGroup";

    public CreateGroupIQ(String groupName, String ownerId, String mutipleUserId, List<String> ids, SetEncrptyGroupIQ.GroupEncrptyType encrptyType) {
        super(NAME);
        put("groupName", groupName);
        put("ownerId", ownerId);
        put("mutipleUserId", mutipleUserId);
        put("ids", ids);
        put("encrptyType", encrptyType);
    }
}
