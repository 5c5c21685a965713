/*
 * Mutable summary row for a conversation in another team, with unread state and update time.
 */
package com.zalmevel.teams.domain;

public class OtherTeamConversationItem {
   public String cid;
   public int unreadCount;
   public boolean unread;
   public String subTitle;
   public String teamName;
   public long updateTime;
}
