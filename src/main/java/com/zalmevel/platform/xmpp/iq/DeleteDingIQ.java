package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a deleteDing query (namespace {@code http://zalmevel.com.cn/deleteDing})
 * holding a JSON object: id.
 */
public class DeleteDingIQ extends JsonQueryIQ {

    public static final String NAME = "deleteDing";

    public DeleteDingIQ(String id) {
        super(NAME);
        put("id", id);
    }
}
