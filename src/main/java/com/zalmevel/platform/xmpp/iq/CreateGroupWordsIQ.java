package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a createGroupWords query (namespace {@code http://zalmevel.com.cn/createGroupWords})
 * holding a JSON object: groupName, ownerId, groupicon, ids, notice, mutipleUserId, encrptyType.
 */
public class CreateGroupWordsIQ extends JsonQueryIQ {

    public static final String NAME = "createGroupWords";

    public CreateGroupWordsIQ(String groupName, String ownerId, String groupicon, List<String> ids, String notice, String mutipleUserId, SetEncrptyGroupIQ.GroupEncrptyType encrptyType) {
        super(NAME);
        put("groupName", groupName);
        put("ownerId", ownerId);
        put("groupicon", groupicon);
        put("ids", ids);
        put("notice", notice);
        put("mutipleUserId", mutipleUserId);
        put("encrptyType", encrptyType);
    }
}
