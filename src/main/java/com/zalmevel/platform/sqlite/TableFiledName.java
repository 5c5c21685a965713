/*
 * Groups column-name strings into nested final classes, mostly one per table, so SQL built
 * elsewhere refers to columns through constants such as TableFiledName.HrmAllUser.userId. The
 * nested classes are inner classes, but their fields are compile-time constants and are read
 * without an instance. SQLTransaction uses the HrmAllUser and HR_RESOUCE_COLNAME groups for its
 * where clauses and column lists. A constant's Java name and its column string can differ:
 * HrmAllUser.user_gender is the column gender and HR_RESOUCE_COLNAME.media_id is the column
 * imageurl, so the SQL holds the string value, not the field name.
 */
package com.zalmevel.platform.sqlite;

public class TableFiledName {
    /**
     * Columns of the table named by TableConstant.WEAVER_USER_DEPT_TABLE. Each string is prefixed
     * ud_, with six spare extra columns.
     */
    public final class WEAVER_USER_DEPT_TABLE {
        public static final String USER_DE_ID = "ud_id";
        public static final String USER_DE_DEPTID = "ud_deptid";
        public static final String USER_DE_Extra1 = "ud_extra1";
        public static final String USER_DE_Extra2 = "ud_extra2";
        public static final String USER_DE_Extra3 = "ud_extra3";
        public static final String USER_DE_Extra4 = "ud_extra4";
        public static final String USER_DE_Extra5 = "ud_extra5";
        public static final String USER_DE_Extra6 = "ud_extra6";
    }

    /**
     * Department columns, each prefixed d_. DEPT_DEPT_ORDER is the column d_showorder and
     * DEPT_DEPT_PARENTID is d_parentid.
     */
    public final class WEAVER_DEPT_TABLE {
        public static final String DEPT_DEPTID = "d_deptid";
        public static final String DEPT_DEPT_NAME = "d_dept_name";
        public static final String DEPT_DEPT_ORDER = "d_showorder";
        public static final String DEPT_DEPT_PARENTID = "d_parentid";
        public static final String DEPT_DEPT_TYPE = "d_dept_type";
        public static final String DEPT_Extra1 = "d_extra1";
        public static final String DEPT_Extra2 = "d_extra2";
        public static final String DEPT_Extra3 = "d_extra3";
        public static final String DEPT_Extra4 = "d_extra4";
        public static final String DEPT_Extra5 = "d_extra5";
    }

    public final class WEAVER_USER_TABLE {
        /**
         * User columns, each prefixed u_. USER_ALL_DEPTID (u_alldeptid) and USER_DEPTID (u_deptid)
         * are two separate columns.
         */
        public static final String USER_ALL_DEPTID = "u_alldeptid";
        public static final String USER_AVATAR = "u_avatar";
        public static final String USER_DEPTID = "u_deptid";
        public static final String USER_GENDER = "u_gender";
        public static final String USER_ID = "u_id";
        public static final String USER_MANAGER_ID = "u_managerid";
        public static final String USER_MOBILE = "u_mobile";
        public static final String USER_NAME = "u_name";
        public static final String USER_POSITION = "u_position";
        public static final String USER_PYNAME = "u_pyname";
        public static final String USER_SHOWORDER = "u_showorder";
        public static final String USER_SUBID = "u_subid";
        public static final String USER_WORK_CODE = "u_workcode";
        public static final String USER_TELPHONE = "u_telphone";
        public static final String USER_Extra1 = "u_extra1";
        public static final String USER_Extra2 = "u_extra2";
        public static final String USER_Extra3 = "u_extra3";
        public static final String USER_Extra4 = "u_extra4";
        public static final String USER_Extra5 = "u_extra5";
        public static final String USER_Extra6 = "u_extra6";

    }

    /**
     * Columns for the table named by TableConstant.RCT_GROUP, from group_id through six spare
     * extra_column fields.
     */
    public final class RCT_Group {
        public static final String Group_id = "group_id";
        public static final String Group_name = "group_name";
        public static final String Portrait_urls = "portrait_urls";
        public static final String Member_ids = "member_ids";
        public static final String Member_names = "member_names";
        public static final String Remark_names = "remark_names";
        public static final String Member_count = "member_count";
        public static final String Block_push = "block_push";
        public static final String Create_time = "create_time";
        public static final String Invite_status = "invite_status";
        public static final String Admin_id = "admin_id";
        public static final String Group_settings = "group_settings";
        public static final String Category_id = "category_id";
        public static final String Extra_column1 = "extra_column1";
        public static final String Extra_column2 = "extra_column2";
        public static final String Extra_column3 = "extra_column3";
        public static final String Extra_column4 = "extra_column4";
        public static final String Extra_column5 = "extra_column5";
        public static final String Extra_column6 = "extra_column6";
    }


    /**
     * Columns for the table named by TableConstant.E_SEARCH_HISTOTY, with four spare extra
     * columns.
     */
    public final class ESearchHistory {
        public static final String msgid = "msgid";
        public static final String question = "question";
        public static final String answer_amount = "answer_amount";
        public static final String alert_title = "alert_title";
        public static final String icon_url = "icon_url";
        public static final String answer_url = "answer_url";
        public static final String extra1 = "extra1";
        public static final String extra2 = "extra2";
        public static final String extra3 = "extra3";
        public static final String extra4 = "extra4";
    }

    /**
     * Columns for the account history table. The Java names server, name and password map to the
     * column strings given here, so the SQL must hold these strings.
     */
    public final class AccountHistory {
        public static final String server = "dpue";
        public static final String name = "kogh";
        public static final String password = "ojgated";
        public static final String time = "time";
        public static final String extra1 = "extra1";
        public static final String extra2 = "extra2";
    }

    //服务器返回的已读
    public final class MsgReadStatus {
        public static final String MSG_SEND_ID = "msg_send_id";                //消息发送者id(消息第一次发出)
        public static final String MSG_RECIVER_IDS = "msg_reciver_ids";        //所有已接收到消息的用户ID
        public static final String MSG_ONLY_UUID = "msg_only_uuid";
        /**
         * The Java name HAS_READ_IDS maps to the longer column has_read_user_ids.
         */
        public static final String HAS_READ_IDS = "has_read_user_ids";
        public static final String CONVERSATION_ID = "conversation_id";
        /**
         * The spare columns are named EXTRAL1 to EXTRAL3 in Java but extra1 to extra3 as columns.
         */
        public static final String EXTRAL1 = "extra1";
        public static final String EXTRAL2 = "extra2";
        public static final String EXTRAL3 = "extra3";
    }

    //@消息
    public final class AtMsgData {
        /**
         * Columns for @-message rows: the message UUID, the conversation target id and the sender
         * id.
         */
        public static final String AT_MSG_UUID = "At_Msg_UUID";
        /**
         * CONVERSATION_TARGET_ID is stored in the column target_Id, with a capital I.
         */
        public static final String CONVERSATION_TARGET_ID = "target_Id";
        public static final String SEND_USER_ID = "Send_User_id";
        public static final String EXTRAL1 = "extra1";
        public static final String EXTRAL2 = "extra2";
    }


    /**
     * Columns for per-receiver read records: a message UUID and the id of the user who read it.
     */
    public final class ReciverMsgStatus {
        public static final String RECIVER_MSG_UUID = "Reciver_Msg_UUID";
        public static final String READ_USER_ID = "Read_User_id";
        public static final String EXTRAL1 = "extra1";
        public static final String EXTRAL2 = "extra2";

    }

    //离线二维码 数据库需要对应字段
    public final class HrmAllUser {
        /**
         * userId is the column that every HrmAllUser lookup and the update in SQLTransaction match
         * on.
         */
        public static final String userId = "userId";
        public static final String extra1 = "extra1";
        public static final String extra2 = "extra2";
        public static final String extra3 = "extra3";
        public static final String extra4 = "extra4";
        public static final String user_name = "user_name";
        /**
         * user_status and user_gender map to the shorter columns status and gender.
         */
        public static final String user_status = "status";
        public static final String user_avatar = "user_avatar";
        public static final String user_gender = "gender";
        public static final String work_cond_icon = "work_cond_icon";
        public static final String work_cond_txt = "work_cond_txt";
        public static final String simple_pinyin_name = "simple_pinyin_name";//英文简写
        public static final String name_full_pingyin = "full_pinyin_name";//英文全称
        public static final String user_type = "user_type";//类型
    }

    public final class HrmRecent {
        /**
         * Columns for the table named by TableConstant.HrmRecent, stored as HrmResourceRecent.
         */
        public static final String baseUserId = "baseUserId";

        public static final String tenantId = "tenantId";
        /**
         * EXTRAL1 maps to the column extral, not extra1, while EXTRAL2 and EXTRAL3 map to extra2
         * and extra3. The SQL must use these exact strings.
         */
        public static final String EXTRAL1 = "extral";
        public static final String EXTRAL2 = "extra2";
        public static final String EXTRAL3 = "extra3";
    }

    /**
     * Columns for the table named by TableConstant.HR_RESOUCE. SQLTransaction matches on
     * baseUserId and reads media_id, name and telephone.
     */
    public final class HR_RESOUCE_COLNAME {
        /**
         * id, userId and baseUserId are three separate columns. The lookups in SQLTransaction
         * match on baseUserId, not userId.
         */
        public static final String id = "id";
        public static final String userId = "userId";
        public static final String name = "name";

        public static final String baseUserId = "baseUserId";
        public static final String baseUserName = "baseUserName";
        public static final String telephone = "telephone";
        public static final String position = "position";
        /**
         * media_id is stored in the column imageurl, whose value queryFaceUrlByID returns.
         */
        public static final String media_id = "imageurl";
        public static final String hrm_name_simple_pingyin = "hrm_name_simple_pingyin";//名拼缩写
        public static final String hrm_name_full_pingyin = "hrm_name_full_pingyin";//名拼全称


        public static final String base_name_simple_pingyin = "base_name_simple_pingyin";//名拼缩写
        public static final String show_name = "show_name";

        public static final String tenantId = "tenantId";
        public static final String englishName = "englishName";
        public static final String mobile_prefix = "mobile_prefix";
        public static final String total_count = "total_count";
        public static final String isPerson = "isPerson";
        public static final String show_color = "show_color";
        public static final String showorder = "showorder";
        public static final String email = "email";
        public static final String corpid = "corpid";

        public static final String parentId = "parentId";
        public static final String deptId = "deptId";

        /**
         * Same spare-column strings as in HrmRecent: EXTRAL1 is extral.
         */
        public static final String EXTRAL1 = "extral";
        public static final String EXTRAL2 = "extra2";
        public static final String EXTRAL3 = "extra3";
    }




    /**
     * Columns for the table named by TableConstant.DingWork. A local messageId and a
     * service_ding_msgId are kept as separate columns.
     */
    public final class DingWork {
        public static final String MESSAGEID = "messageId";
        public static final String DING_SEND_ID = "ding_sendId";
        public static final String DING_CONTENT = "ding_content";
        public static final String DINGR_RECIVER = "ding_reciver";
        public static final String DING_TIME = "ding_time";
        /**
         * EXTRAL1 is extral here too, unlike DingWorkReply, where it is extra1.
         */
        public static final String EXTRAL1 = "extral";
        public static final String EXTRAL2 = "extra2";
        public static final String EXTRAL3 = "extra3";
        public static final String SERVICE_DING_MSG_ID = "service_ding_msgId";
        public static final String DING_CONFIRM = "ding_confirm";
        public static final String CONVERSATIONID = "conversationid";
    }

    /**
     * Columns for the reply table named by TableConstant.DingWorkReply. SERVICER_DING_ID is stored
     * in the column servicer_dingId.
     */
    public final class DingWorkReply {
        public static final String SERVICER_DING_ID = "servicer_dingId";
        public static final String REPLY_USER_ID = "reply_user_id";
        public static final String REPLY_CONTENT = "reply_content";
        public static final String REPLY_DATE = "reply_date";
        public static final String EXTRAL1 = "extra1";
        public static final String EXTRAL2 = "extra2";
    }
}
