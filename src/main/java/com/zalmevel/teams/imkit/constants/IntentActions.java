/*
 * String constants that name broadcast-style actions (ACTION_*) and the extra keys (EXTRA_*)
 * carried with them. Holding them in one place lets every sender and receiver compare against the
 * same values. Most values share the "com.zalmevel.teams." prefix, so each one stays distinct from
 * names defined elsewhere.
 */
package com.zalmevel.teams.imkit.constants;

public class IntentActions {
    //消息发送
    public static final String ACTION_SEND_MESSAGE = "com.zalmevel.teams.ACTION_SEND_MESSAGE";
    //修改群组后，通知聊天窗口改变。
    public static final String ACTION_GROUP_INFO_CHANGED = "com.zalmevel.teams.ACTION_GROUP_INFO_CHANGED";
    //强制退出群组
    public static final String ACTION_EXIT_CHAT_GROUP = "com.zalmevel.teams" + ".ACTION_EXIT_CHAT_GROUP";
    //强制下线pc端
    public static final String ACTION_KICK_PC_SUCCESS = "com.zalmevel.teams" + ".ACTION_KICK_PC_SUCCESS";

    public static final String ACTION_DISTURB_CHANGED = "com.zalmevel.teams" + ".ACTION_DISTURB_CHANGED";

    public static final String ACTION_SYS_TYPE_READY = "com.zalmevel.teams.ACTION_SYS_TYPE_READY";


    // 活动列表需要刷新未读数
    public static final String ACTION_REFRESH_CONVERSATION_LIST = "com.zalmevel.teams.ACTION_REFRESH_CONVERSATION_LIST";

    //清空聊天记录
    public static final String ACTION_CLEAR_CHAT_HISTORY = "com.zalmevel.teams.ACTION_CLEAR_CHAT_HISTORY";

    public static final String ACTION_EMPTY_UNREAD_COUNT = "com.zalmevel.teams.ACTION_EMPTY_UNREAD_COUNT";
    public static final String ACTION_MINUS_UNREAD_COUNT = "com.zalmevel.teams.ACTION_MINUS_UNREAD_COUNT";

    public static final String ACTION_CONVERSATION_DRAFT_UPDATE = "com.zalmevel.teams.ACTION_CONVERSATION_DRAFT_UPDATE";

    /**
     * The extra keys carry the data for the actions above, and the receiver has to read with the
     * exact same constant.
     */
    public static final String EXTRA_CHAT_TARGET = "com.zalmevel.teams.EXTRA_CHAT_TARGET";

    public static final String EXTRA_MINUS_UNREAD_COUNT = "com.zalmevel.teams.EXTRA_MINUS_UNREAD_COUNT";

    public static final String EXTRA_UI_MESSAGE = "com.zalmevel.teams.EXTRA_UI_MESSAGE";

    public static final String EXTRA_IGNORE = "com.zalmevel.teams.EXTRA_IGNORE";

    /**
     * These keys are bare names without the package prefix, so the sender and the reader must both
     * use these fields and not a prefixed form.
     */
    public static final String EXTRA_REPLY_TYPE = "EXTRA_REPLY_TYPE";
    public static final String EXTRA_REPLY_TARGET = "EXTRA_REPLY_TARGET";
    public static final String EXTRA_DRAFT = "EXTRA_DRAFT";

    public static final String EXTRA_PREVENT_DISTURB = "EXTRA_PREVENT_DISTURB";
}
