package com.zalmevel.platform.bean;

/**
 * A group notice (an invitation to a group, or a request to join it): the group, who invited whom,
 * when (milliseconds), its status and who must handle it.
 */
public class InviterBean {

    public String groupId;
    public String groupName;
    public String inviter;
    public String userId;
    public long createDate;
    public String status;
    public String needProcess;
}
