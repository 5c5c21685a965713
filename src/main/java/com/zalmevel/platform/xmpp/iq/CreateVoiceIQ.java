package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a createVoice query (namespace {@code http://zalmevel.com.cn/createVoice})
 * holding a JSON object: conversationId, userId, userIds.
 */
public class CreateVoiceIQ extends JsonQueryIQ {

    public static final String NAME = "createVoice";

    public CreateVoiceIQ(String conversationId, String userId, List<String> userIds) {
        super(NAME);
        put("conversationId", conversationId);
        put("userId", userId);
        put("userIds", userIds);
    }
}
