/*
 * Builds a cache key for one conversation from its target id and type. The private constructor
 * leaves obtain as the only way to build one. Equality and hashing use only the combined string.
 */
package com.talrilia.imkit.model;

import io.rong.imlib.model.Conversation;

/**
 * Identifies one conversation by its target and type, as a cache key.
 */
public class ConversationKey {
    private static final String SEPARATOR = "#@6RONG_CLOUD9@#";

    private String key;
    private String targetId;
    private Conversation.ConversationType type;

    private ConversationKey() {
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        // Either part missing gives null rather than a key, so a built key's string is never null.
        if (targetId == null || type == null) {
            return null;
        }
        ConversationKey conversationKey = new ConversationKey();
        conversationKey.targetId = targetId;
        conversationKey.type = type;
        // Target "abc" with a type value of 3 gives "abc#@6RONG_CLOUD9@#3".
        conversationKey.key = targetId + SEPARATOR + type.getValue();
        return conversationKey;
    }

    public String getKey() {
        return key;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing only the combined string makes keys built separately from the same target and
        // type equal.
        return o instanceof ConversationKey && key.equals(((ConversationKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
