/*
 * Enumerates conversation kinds, each with a numeric value and a lowercase name; the values skip 6
 * and jump to 100 for EMPLOYEE.
 */
package com.zalmevel.teams.constant;

/**
 * 聊天内容会话类型
 */
public enum ConversationType {
    NONE(0, "none"), // NONE
    PRIVATE(1, "private"), // 单聊，该常量为 1
    GROUP(2, "group"), // 群组，该常量为 2
    HELPER(3, "helper"), // 机器人，该常量为 3
    SYSTEM(4, "system"), // 系统消息，该常量为 4
    OTHER_TEAM_FOLDER(5, "other_team_folder"), // 共享团队的文件夹
    CUSTOMER(7, "customer"), // 客户服务，该常量为7
    OTHER_TEAM(8, "other_team"), // 跨团队单聊
    EMPLOYEE(100,"employee")
    ;

    private int value;
    /**
     * This field is separate from Enum.name(): getName returns "private" while PRIVATE.name()
     * returns "PRIVATE".
     */
    private String name;

    ConversationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName(){
        return name;
    }

    /**
     * Unknown values fall back to PRIVATE, not NONE; e.g. 6 returns PRIVATE.
     */
    public static ConversationType fromValue(int value) {
        ConversationType[] vs = values();
        for (ConversationType v : vs) {
            if (value == v.getValue()) {
                return v;
            }
        }
        return ConversationType.PRIVATE;
    }

}
