package com.zalmevel.platform.xmpp;

/**
 * Outcome of one request sent over XMPP. XmppClient files the callback under the packet id of the
 * request it sends (messageId) and completes it when the reply carrying that id arrives, or fails
 * it when sendTime is more than two minutes old.
 */
public abstract class OnMessageSendStatueCallBack {

    /** Packet id of the request this callback waits for. */
    public String messageId;

    /** When the callback was made, in milliseconds; the timeout sweep measures from here. */
    public long sendTime = System.currentTimeMillis();

    public abstract void onScuccess(String messageId, Object data);

    public abstract void onFailed(String messageId, Object data);
}
