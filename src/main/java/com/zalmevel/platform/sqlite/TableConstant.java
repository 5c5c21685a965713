/*
 * Holds SQLite table names and column type words as string constants, so query code builds its SQL
 * from these names instead of literals. Most constants name a table, and the FILED_TYPE ones hold
 * the type words text, integer, real and datetime.
 */
package com.zalmevel.platform.sqlite;

public class TableConstant {
    public static final String RCT_USER = "RCT_USER";
    /**
     * The constant HR_RESOUCE names the table HR_RESOURCE. SQLTransaction reads that table through
     * this constant.
     */
    public static final String HR_RESOUCE = "HR_RESOURCE";
    public static final String RCT_Conversation = "RCT_CONVERSATION";
    public static final String RCT_MESSAGE_ID = "RCT_MESSAGE_ID";
    public static final String RCT_Message = "RCT_MESSAGE";
    public static final String Account_History = "AcountHistory";
    /**
     * Type words for column declarations, kept apart in meaning from the table names around them.
     */
    public static final String FILED_TYPE_TEXT = "text";
    public static final String FILED_TYPE_INTEGER = "integer";
    public static final String FILED_TYPE_REAL = "real";
    public static final String FILED_TYPE_DATETIME = "datetime";
    public static final String HrmAllUser = "HrmAllUser";
    public static final String AtMsgData = "AtMsgData";
    public static final String ReciverMsgStatus = "ReciverMsgStatus";
    /**
     * The constant HrmRecent maps to the table HrmResourceRecent.
     */
    public static final String HrmRecent = "HrmResourceRecent";
    public static final String RCT_SESSION = "RCT_SESSION";
     //已读列表
    public static final String MessageReadStatus = "MsgReadStatus";
    public static final String E_SEARCH_HISTOTY = "E_Search_History";
    public static final String RCT_GROUP = "RCT_GROUP";
    public static final String DingWork = "DingWork";        //钉一下表
    public static final String DingWorkReply = "DingReply";
    //保留
    public static final String WEAVER_USER_DEPT_TABLE = "WEAVER_USER_DEPT";
    //保留
    public static final String WEAVER_DEPT_TABLE = "WEAVER_DEPT";
    //保留
    public static final String WEAVER_USER_TABLE = "WEAVER_USER";
    //保留
    public static final String QUIT_MEMBER = "QuitMembers";
}
