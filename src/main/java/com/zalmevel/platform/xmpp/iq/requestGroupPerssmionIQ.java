package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a requestGroupPerssmion query (namespace {@code http://zalmevel.com.cn/requestGroupPerssmion})
 * holding a JSON object: no fields.
 */
public class requestGroupPerssmionIQ extends JsonQueryIQ {

    public static final String NAME = "requestGroupPerssmion";

    public requestGroupPerssmionIQ() {
        super(NAME);
    }
}
