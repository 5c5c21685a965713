package com.zalmevel.teams.db;

/**
 * A group as it is stored: its id, type, name, announcement, avatar URI string and settings.
 */
public class GroupEntity {
    public String id;
    public int type;
    public String groupName;
    public String announce;
    public String avatar;
    public boolean showMemberName;
    public boolean disturb;
    public int memberCount;
}
