package com.zalmevel.platform.xmpp.iq;

/**
 * IQ whose child element is a setEncrptyGroup query (namespace {@code http://zalmevel.com.cn/setEncrptyGroup})
 * holding a JSON object: groupId, type.
 */
public class SetEncrptyGroupIQ extends JsonQueryIQ {

    public static final String NAME = "setEncrptyGroup";

    /** Whether a group's messages are end-to-end encrypted; the value is what the server stores. */
    public enum GroupEncrptyType {
        UNENCRPTY_GROUP(0),
        ENCRPTY_GROUP(2);

        private final int value;

        GroupEncrptyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public SetEncrptyGroupIQ(String groupId, GroupEncrptyType type) {
        super(NAME);
        put("groupId", groupId);
        put("type", type);
    }
}
