package com.zalmevel.platform.xmpp.iq;

import org.json.JSONObject;

/**
 * IQ whose child element is a setNotice query (namespace {@code http://zalmevel.com.cn/setNotice})
 * holding a JSON object: noticeIQ.
 */
public class SetNoticeIQ extends JsonQueryIQ {

    public static final String NAME = "setNotice";

    public SetNoticeIQ(JSONObject noticeIQ) {
        super(NAME);
        put("noticeIQ", noticeIQ);
    }
}
