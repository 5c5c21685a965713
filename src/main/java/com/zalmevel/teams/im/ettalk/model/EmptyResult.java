/*
 * Result holding only actionMsg; the interceptor sends one in place of an error response body.
 */
package com.zalmevel.teams.im.ettalk.model;

/**
 * 接口返回的结果用这个类
 */
public class EmptyResult {
    private ActionMessage actionMsg;

    public ActionMessage getActionMsg() {
        return actionMsg;
    }

    public void setActionMsg(ActionMessage actionMsg) {
        this.actionMsg = actionMsg;
    }
}
