package com.talrilia.push;

/**
 * What a tapped push notification asks for: the conversation to open (its target and type) or
 * the page of its link.
 */
public class PushAction {
    private String targetId;
    private String targetType;
    private PushLink push_link;

    /** The page a push links to. */
    public static class PushLink {
        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public PushLink getPush_link() {
        return push_link;
    }

    public void setPush_link(PushLink push_link) {
        this.push_link = push_link;
    }
}
