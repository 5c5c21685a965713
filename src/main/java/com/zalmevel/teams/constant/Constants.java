/*
 * Holds fixed chat ids for customer service, system notices, other-team chats and a robot, two
 * revoke time limits, and a mapping from search result types to session types.
 */
package com.zalmevel.teams.constant;

/**
 * Constants
 */
public class Constants {

    // 客户服务
    public static final String CUSTOMER_CONSULT_CHAT_UID = "3";
    public static final String CUSTOMER_CONSULT_CHAT_CID = "3";

    // 系统客服
    public static final String SYSTEM_SERVICE_CHAT_CID = "10000";//系统通知号码
    public static final String SYSTEM_SERVICE_CHAT_UID = "10000";//系统通知号码

    /**
     * OTHER_TEAM_CID has the same value as SYSTEM_SERVICE_CHAT_CID, so a cid alone does not
     * distinguish the two.
     */
    public static final String OTHER_TEAM_CID = "10000";
    public static final String OTHER_TEAM_UID = "10001";

    public static final String ROBOT_CID = "10003";

    // 撤消设置时间
    public static final int REVOKE_LIMIT = 2 * 60 * 1000;
    /**
     * REVOKE_LIMIT works out to 120000, and this one is 200000.
     */
    public static final int REVOKE_EDIT_LIMIT = 200 * 1000;


    // 搜索结果类型转换为会话类型
    public static int getSearchSessionTypeByResultType(int responseType){
        // Result types 1, 2 and 7 share session type 4; each other listed type maps to its own
        // power of two, e.g. 3 gives 16 and 9 gives 128, and any unlisted type gives 0.
        if (responseType == 1 || responseType == 2 || responseType == 7){
            return 4;
        }else if (responseType == 3){
            return 16;
        }else if (responseType == 4){
            return 1;
        }else if (responseType == 5){
            return 2;
        }else if (responseType == 6){
            return 8;
        }else if (responseType == 8){
            return 64;
        }else if (responseType == 9){
            return 128;
        }else{
            return 0;
        }
    }
}
