/*
 * A read-status callback for group messages that stores, in a package-visible field, the page
 * index it was created for.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetGroupMsgReadStatusResult;

abstract class GroupMsgStatusMultiResultCallback extends ResultCallback<GetGroupMsgReadStatusResult> {
    int pageIndex;

    GroupMsgStatusMultiResultCallback(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
