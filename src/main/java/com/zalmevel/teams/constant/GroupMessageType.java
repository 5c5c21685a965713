/*
 * Two group message kinds for lint-checked ints: 0 for normal messages and 1 for assistant
 * messages.
 */
package com.zalmevel.teams.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({GroupMessageType.TYPE_NORMAL, GroupMessageType.TYPE_ASSISTANT})
@Retention(RetentionPolicy.SOURCE)
public @interface GroupMessageType {
    int TYPE_NORMAL = 0;
    int TYPE_ASSISTANT = 1;
}
