/*
 * Tracks dragging a conversation's unread bubble as start, cancel or complete, each given the item
 * and its list position.
 */
package com.zalmevel.teams.imkit.listener;

import android.view.View;

import com.zalmevel.teams.domain.ConversationItem;

public interface OnUnreadBubbleDragListener {
    void onStartDrag(ConversationItem item, int position);

    void onCancelDrag(ConversationItem item,int position);

    void onComplete(View v, ConversationItem item, int position);
}
