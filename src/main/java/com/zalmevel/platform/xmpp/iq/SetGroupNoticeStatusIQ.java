package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a setGroupNoticeStatus query (namespace {@code http://zalmevel.com.cn/setGroupNoticeStatus})
 * holding a JSON object: noticeId, userId, groupId, noticeStatus.
 */
public class SetGroupNoticeStatusIQ extends JsonQueryIQ {

    public static final String NAME = "setGroupNoticeStatus";

    public SetGroupNoticeStatusIQ(String noticeId, String userId, String groupId, String noticeStatus) {
        super(NAME);
        put("noticeId", noticeId);
        put("userId", userId);
        put("groupId", groupId);
        put("noticeStatus", noticeStatus);
    }
}
