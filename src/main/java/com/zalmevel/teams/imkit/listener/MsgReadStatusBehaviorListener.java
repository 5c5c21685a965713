/*
 * Callback for a tap on a message's read-status entry.
 */
package com.zalmevel.teams.imkit.listener;

import com.zalmevel.teams.imlib.module.ReadStatus;

public interface MsgReadStatusBehaviorListener {
    void onReadStatusClick(ReadStatus readStatus);
}
