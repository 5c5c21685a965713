/*
 * Callbacks a chat-history screen reports to its host: taps on avatars, messages, images and
 * videos, and forwarding one message to a list of targets.
 */
package com.zalmevel.teams.imkit.listener;

import android.net.Uri;
import android.view.View;

import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.UIMessage;

import java.util.List;

public interface ChatHistoryBehaviorListener {
    void onAvatarClick(View view, UIMessage uiMessage);

    void onMessageClick(View view, UIMessage uiMessage);

    void onImageClick(View view, List<Uri> imageList, int index);

    void onVideoClick(View view, UIMessage uiMessage);

    void onMessageForward(UIMessage message, List<ChatTarget> targets);
}
