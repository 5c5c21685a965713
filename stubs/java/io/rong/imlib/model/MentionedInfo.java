// Stand-in for the IM client library's MentionedInfo (io.rong.imlib.model): who a message mentions (@).
package io.rong.imlib.model;

import java.util.List;

/**
 * Not Parcelable in this stub, unlike the library's MentionedInfo, which implements Parcelable.
 */
public class MentionedInfo {
    public enum MentionedType { NONE, ALL, PART }

    private MentionedType type;
    private List<String> userIdList;
    private String mentionedContent;

    public MentionedInfo() {
    }

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type;
        this.userIdList = userIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() { return type; }
    public void setType(MentionedType type) { this.type = type; }
    public List<String> getMentionedUserIdList() { return userIdList; }
    public void setMentionedUserIdList(List<String> userIdList) { this.userIdList = userIdList; }
    public String getMentionedContent() { return mentionedContent; }
    public void setMentionedContent(String mentionedContent) { this.mentionedContent = mentionedContent; }
}
