/*
 * Plain record of an item's id, avatar string and integer type.
 */
package com.zalmevel.teams.domain;

public class MessageItem {
    public String id;
    public String avatar;
    public int type;
}
