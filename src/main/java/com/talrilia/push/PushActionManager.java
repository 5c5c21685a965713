/*
 * One shared instance keeps at most one pending push action and a front flag. The push helpers
 * pass the action from a tapped notification to init. A later init before startPushAction replaces
 * the earlier action. startPushAction takes the action, clears it, then opens either its link or a
 * conversation screen.
 */
package com.talrilia.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;

/**
 * Holds the action of the push notification the user tapped until the program is in front and
 * connected, then carries it out once: opens the conversation it names, or its link.
 */
public class PushActionManager {
    private static final PushActionManager sInstance = new PushActionManager();

    private PushAction pushAction;
    /**
     * Only set, read and reset here; startPushAction never checks it.
     */
    private boolean front;

    public static PushActionManager getInstance() {
        return sInstance;
    }

    public void init(PushAction action) {
        this.pushAction = action;
    }

    public PushAction getPushAction() {
        return pushAction;
    }

    /** Whether the action is a plain one (opens a conversation), not a link. */
    public boolean isCommon() {
        return pushAction != null && (pushAction.getPush_link() == null || TextUtils.isEmpty(pushAction.getPush_link().getUrl()));
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public boolean isFront() {
        return front;
    }

    public void clearAction() {
        pushAction = null;
        front = false;
    }

    public void startPushAction(Activity activity) {
        PushAction action = pushAction;
        if (action == null || activity == null) {
            return;
        }
        // Cleared before any activity starts, so the same action cannot run twice even if starting
        // fails.
        clearAction();
        if (action.getPush_link() != null && !TextUtils.isEmpty(action.getPush_link().getUrl())) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getPush_link().getUrl())));
            return;
        }
        if (TextUtils.isEmpty(action.getTargetId())) {
            return;
        }
        Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
        // The last type that matches by name, case ignored, or by its number wins; a null or
        // unknown targetType keeps PRIVATE.
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equalsIgnoreCase(action.getTargetType()) || String.valueOf(t.getValue()).equals(action.getTargetType())) {
                type = t;
            }
        }
        Uri uri = Uri.parse("rong://" + activity.getApplicationInfo().processName).buildUpon().appendPath("conversation")
                .appendPath(type.getName().toLowerCase()).appendQueryParameter("targetId", action.getTargetId()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName(activity, "weaver.fw.com.ConversationActivity");
        activity.startActivity(intent);
    }
}
