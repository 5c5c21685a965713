package com.talrilia.imkit.model;

/**
 * Posted on the kit's event bus when a conversation's draft was saved or cleared: the
 * conversation, the draft's text (null when cleared) and, for a reply draft, its data.
 */
public class Draft {
    private final String id;
    private final int type;
    private final String content;
    private final byte[] extra;

    public Draft(String id, int type, String content, byte[] extra) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public byte[] getExtra() {
        return extra;
    }
}
