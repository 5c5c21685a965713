package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a qrCodeAddGroupUser query (namespace {@code http://zalmevel.com.cn/qrCodeAddGroupUser})
 * holding a JSON object: groupId, userId.
 */
public class QRCodeAddGroupUserIQ extends JsonQueryIQ {

    public static final String NAME = "qrCodeAddGroupUser";

    public QRCodeAddGroupUserIQ(String groupId, String userId) {
        super(NAME);
        put("groupId", groupId);
        put("userId", userId);
    }
}
