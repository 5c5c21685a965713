package com.zalmevel.teams.im.ettalk.model;

/**
 * One colleague in the team's user list.
 */
public class EmployeeInfo {
    private String id;
    private String name;
    private String pinyin;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
