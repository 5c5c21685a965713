package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a getDingDetail query (namespace {@code http://zalmevel.com.cn/getDingDetail})
 * holding a JSON object: id.
 */
public class GetDingDetailIQ extends JsonQueryIQ {

    public static final String NAME = "getDingDetail";

    public GetDingDetailIQ(String id) {
        super(NAME);
        put("id", id);
    }
}
