package com.talrilia.message;

/**
 * A message whose fields are a text (content) and its extra; they travel and are stored as the
 * JSON object that encode() writes.
 */
public abstract class ContentExtraMessage extends JsonMessageContent {
    private String content;
    private String extra;

    protected ContentExtraMessage() {
    }

    protected ContentExtraMessage(byte[] data) {
        MessageJson.decode(this, data);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
