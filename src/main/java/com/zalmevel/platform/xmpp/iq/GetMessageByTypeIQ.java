package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getMessageByType query (namespace {@code http://zalmevel.com.cn/getMessageByType})
 * holding a JSON object: conversationId, userName, teamId, timestamps, pageSize, pageIndex, objectName.
 */
public class GetMessageByTypeIQ extends JsonQueryIQ {

    public static final String NAME = "getMessageByType";

    public GetMessageByTypeIQ(String conversationId, String userName, String teamId, long timestamps, int pageSize, int pageIndex, String objectName) {
        super(NAME);
        put("conversationId", conversationId);
        put("userName", userName);
        put("teamId", teamId);
        put("timestamps", timestamps);
        put("pageSize", pageSize);
        put("pageIndex", pageIndex);
        put("objectName", objectName);
    }
}
