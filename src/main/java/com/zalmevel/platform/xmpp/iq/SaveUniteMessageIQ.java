package com.zalmevel.platform.xmpp.iq;

import java.util.List;

/**
 * IQ whose child element is a saveUniteMessage query (namespace {@code http://zalmevel.com.cn/saveUniteMessage})
 * holding a JSON object: memberIds.
 */
public class SaveUniteMessageIQ extends JsonQueryIQ {

    public static final String NAME = "saveUniteMessage";

    public SaveUniteMessageIQ(List<String> memberIds) {
        super(NAME);
        put("memberIds", memberIds);
    }
}
