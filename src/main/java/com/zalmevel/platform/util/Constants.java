package com.zalmevel.platform.util;

import org.json.JSONArray;

/**
 * Switches and values of the server's configuration that the screens read. They hold these
 * defaults until the server's configuration sets them.
 */
public class Constants {

    /** Height of the area above the content view (status bar), measured at start. */
    public static int TopBarHeight = 0;

    /** Where exported notes are written. */
    public static String EXPORT_DIR = "/sdcard/weaver/export/";

    // 聊天与群
    public static boolean create_chat = true;
    public static boolean create_group = true;
    public static boolean private_chat = true;
    public static boolean group_chat_disabled = false;
    public static boolean group_share = true;
    public static boolean group_tag = false;
    public static String group_limit = "500";
    public static int group_limit_deafault = 500;
    public static boolean clear_msg = true;
    public static boolean del_msg = true;
    public static boolean can_unite_forward = true;
    public static int unite_count = 50;
    /** Seconds within which the sender may withdraw a message; "-1" for any time. */
    public static String revoke_limit = "120";
    public static boolean read_state = true;
    public static boolean online_state = false;
    public static boolean hasPCLoginStatus = false;
    public static boolean has_phrase = true;
    public static boolean msg_favorite = true;
    public static boolean msg_thumbnail_mode = false;
    public static boolean msgVoiceFileMode = false;
    /** Whether a conversation screen was opened from a push notification, so the program's main screen must open first. */
    public static boolean pushShouldShowInPushBar = false;
    public static JSONArray emojiData;
    public static String enableRedPacket;
    public static String redPacketToken;

    // 必达
    public static boolean ding_chat = true;
    public static String ding_func = "";

    // 搜索
    public static boolean enable_search = true;
    public static boolean search_contact = true;
    public static boolean search_group = true;
    public static boolean search_agent = false;
    public static boolean detail_search_message = true;
    public static boolean detail_search_group = true;
    public static String search_type = "1";
    public static String input_search_corpid = "";
    public static String input_search_agentid = "";

    // 日志
    public static boolean client_log_report_flag = false;

    // 文档与签章
    public static String officeEditMode = "";
    public static String editModeIsRevision = "0";
    public static String docProtectedPassword = "";
    public static String iappCopyRight = "";
    public static String wps_secret = "";
    public static String workCode = "";
    public static String and_pdf_sign_type = "";
    public static String and_pdf_secret = "";
    public static String wellSignKey = "";
    public static String newWellSignKey = "";

    public static void setPushShouldShowInPushBar(boolean pushShouldShowInPushBar) {
        Constants.pushShouldShowInPushBar = pushShouldShowInPushBar;
    }

    /**
     * Online states that the server reports for a user.
     */
    public static class onlineStatusType {
        public static final int OFFLINE = 0;
        public static final int PC_ONLINE = 1;
        public static final int MOBILE_ONLINE = 2;
        public static final int AWAY = 3;
        public static final int BUSY = 4;
    }
}
