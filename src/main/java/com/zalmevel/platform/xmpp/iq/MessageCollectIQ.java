package com.zalmevel.platform.xmpp.iq;

import com.talrilia.imkit.model.UIMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;

/**
 * IQ whose child element is a messageCollect query (namespace
 * {@code http://zalmevel.com.cn/messageCollect}) for the user's collected (favourite) messages:
 * "action" save (the message and its content), search (query, type and time range, a page of
 * them) or delete (the collected messages' ids). getInstance makes a new packet.
 */
public class MessageCollectIQ extends JsonQueryIQ {

    public static final String NAME = "messageCollect";

    public static MessageCollectIQ getInstance() {
        return new MessageCollectIQ();
    }

    private MessageCollectIQ() {
        super(NAME);
    }

    /** Collects message for userId. */
    public MessageCollectIQ saveMessageCollect(UIMessage message, String userId) {
        put("action", "save");
        put("userId", userId);
        put("msgId", message.getUId());
        put("targetId", message.getTargetId());
        put("senderUserId", message.getSenderUserId());
        put("objectName", message.getObjectName());
        put("sentTime", message.getSentTime());
        put("extra", message.getExtra());
        MessageContent content = message.getContent();
        byte[] encoded = content == null ? null : content.encode();
        put("content", encoded == null ? "" : new String(encoded, StandardCharsets.UTF_8));
        return this;
    }

    /** A page (skip, limit) of userId's collected messages matching query, of type, in a time range (0 for none). */
    public MessageCollectIQ searchCollectMessage(String query, String userId, int skip, int limit, int type, long startTime, long endTime) {
        put("action", "search");
        put("query", query);
        put("userId", userId);
        put("skip", skip);
        put("limit", limit);
        put("type", type);
        put("startTime", startTime);
        put("endTime", endTime);
        return this;
    }

    /** Removes the collected messages (by their ids). */
    public MessageCollectIQ deleteCollectMessages(List<MessageContent> messages) {
        List<String> ids = new ArrayList<>();
        if (messages != null) {
            for (MessageContent message : messages) {
                ids.add(message.getUuid());
            }
        }
        put("action", "delete");
        put("ids", ids);
        return this;
    }
}
