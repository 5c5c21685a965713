/*
 * Holds a list of conversation types and answers whether a type is in it; obtain is the only way
 * to build one.
 */
package com.talrilia.imkit.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.model.Conversation;

/**
 * The conversation types that a listener is interested in.
 */
public class ConversationTypeFilter {
    private final List<Conversation.ConversationType> types = new ArrayList<>();

    private ConversationTypeFilter() {
    }

    public static ConversationTypeFilter obtain(Conversation.ConversationType... types) {
        ConversationTypeFilter filter = new ConversationTypeFilter();
        // A null varargs array gives an empty filter, whose hasFilter is false for every type;
        // duplicates are kept.
        if (types != null) filter.types.addAll(Arrays.asList(types));
        return filter;
    }

    public List<Conversation.ConversationType> getConversationTypeList() {
        // This returns the live list, so changes made by a caller change the filter.
        return types;
    }

    public boolean hasFilter(Conversation.ConversationType type) {
        return types.contains(type);
    }
}
