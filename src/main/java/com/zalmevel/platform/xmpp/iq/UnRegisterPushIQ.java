package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a unRegisterPush query (namespace {@code http://zalmevel.com.cn/unRegisterPush})
 * holding a JSON object: no fields.
 */
public class UnRegisterPushIQ extends JsonQueryIQ {

    public static final String NAME = "unRegisterPush";

    public UnRegisterPushIQ() {
        super(NAME);
    }
}
