/*
 * Holds only the actionMsg part of a server reply, with no data payload.
 */
package com.zalmevel.teams.im.ettalk.model;

public class EmptyResultObject {
    private ActionMessage actionMsg;

    public ActionMessage getActionMsg() {
        return actionMsg;
    }

    public void setActionMsg(ActionMessage actionMsg) {
        this.actionMsg = actionMsg;
    }
}
