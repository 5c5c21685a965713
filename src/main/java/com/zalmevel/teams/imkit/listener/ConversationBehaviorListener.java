/*
 * Callbacks a conversation screen reports to its host for sending, blocking, revoking and
 * forwarding messages, and for taps on avatars, messages, images, videos and quick-media text.
 */
package com.zalmevel.teams.imkit.listener;

import android.net.Uri;
import android.view.View;

import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.UIMessage;

import java.util.List;

public interface ConversationBehaviorListener {
    void onMessageSend(UIMessage uiMessage);

    void onMessageBlocked(UIMessage uiMessage);

    void onAvatarClick(View view, UIMessage uiMessage);

    void onMessageClick(View view, UIMessage uiMessage);

    void onImageClick(View view, List<Uri> imageList, int index);

    void onVideoClick(View view, UIMessage uiMessage);

    void onQuickMediaClick(String text, View view);

    void onMessageRevoke(UIMessage uiMessage);

    /**
     * Asked with a single target and message and returns a boolean, unlike onMessageForward, which
     * gets the whole target list.
     */
    boolean beforeMessageForward(ChatTarget target, UIMessage msg);

    void onMessageForward(UIMessage message, List<ChatTarget> targets);
}
