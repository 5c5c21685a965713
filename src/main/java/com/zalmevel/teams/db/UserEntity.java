/*
 * Plain data holder with four public string fields and no behavior.
 */
package com.zalmevel.teams.db;

public class UserEntity {

    public String cid;
    public String uid;
    public String name;
    public String avatar;
}
