package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getPrivateEncrptyGroup query (namespace {@code http://zalmevel.com.cn/getPrivateEncrptyGroup})
 * holding a JSON object: groupId.
 */
public class GetPrivateEncrptyGroupIQ extends JsonQueryIQ {

    public static final String NAME = "getPrivateEncrptyGroup";

    public GetPrivateEncrptyGroupIQ(String groupId) {
        super(NAME);
        put("groupId", groupId);
    }
}
