// Stand-in for the IM client library's IMentionedInputListener (io.rong.imlib.common): told when "@" is typed.
package io.rong.imlib.common;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
