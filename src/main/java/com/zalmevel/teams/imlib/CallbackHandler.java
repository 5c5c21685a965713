/*
 * Routes incoming JSON callback strings to parser objects chosen by the integer field imcbtype,
 * and holds the class-wide state that those parsers and the calling side share. init must run
 * before handle: it loads the error-code table from the app's assets and fills the static
 * code-to-parser map, after which handle reads imcbtype from each string and passes the parsed
 * JSONObject to the matching parser. A second static table maps request sequence numbers to
 * callback proxy objects, which stay there between registerCallback and unregisterCallback. A
 * static field also holds the current login user, and getErrorMsgFromCode turns numeric error
 * codes into message text. All fields are static, so every caller in the process sees the same
 * maps.
 */
package com.zalmevel.teams.imlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.callbackparser.GenerateChannelIdParser;
import com.zalmevel.teams.imlib.callbackparser.GetAnonymousParser;
import com.zalmevel.teams.imlib.callbackparser.GetGroupMsgReadStatusByMsgIdCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.GetLocalDataCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.GetMsgReadStatusByMsgIdCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.InitLocalDataCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.NotifySdkConnectStatusChange;
import com.zalmevel.teams.imlib.callbackparser.NotifyTransportTechParser;
import com.zalmevel.teams.imlib.callbackparser.SearchMsgParser;
import com.zalmevel.teams.imlib.callbackparser.SessionUnreadCountChangedParser;
import com.zalmevel.teams.imlib.callbackparser.SimpleCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.SyncMultiSingleMsgCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.CreateGroupCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.GetGroupInfoCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.GetGroupMsgReadDetailByMsgIdCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.GetGroupOperNoteCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.GetLocalGroupMsgByPageIndexCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.GetNoReadGroupMsgCountCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.GetPageIndexCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.InviteToGroupCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.IsGroupMemberCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.KickGroupMemberCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.ModifyGroupAvatarCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.ModifyGroupInfoCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifyBeKickGroupParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifyExitGroupParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifyGroupAvatarParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifyGroupChatMsgParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifyGroupInfoChangeParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifyGroupMsgBlockedParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifyGroupMsgReadStatusParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifyInviteToGroupParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.NotifySetGroupMsgReadStatusByMsgIdParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.SendGroupChatMsgCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.SetGroupMsgReadStatusCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.SyncGroupChatByNumCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.SyncGroupChatCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.SyncGroupListCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.SyncGroupMemberByNumCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.groupchat.SyncGroupMemberListCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.login.BeForceLogoutParser;
import com.zalmevel.teams.imlib.callbackparser.login.GetStatusCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.login.LoginCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.login.LogoutCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.login.NotifyBeKickTeamParser;
import com.zalmevel.teams.imlib.callbackparser.login.NotifyStatusChangeParser;
import com.zalmevel.teams.imlib.callbackparser.login.UploadAppLogCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.remind.GetMsgRemindCfgCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.remind.NotifyGroupChatRemindCfgChanged;
import com.zalmevel.teams.imlib.callbackparser.remind.NotifySingleChatRemindCfgChanged;
import com.zalmevel.teams.imlib.callbackparser.remind.NotifySysMsgCfgChanged;
import com.zalmevel.teams.imlib.callbackparser.remind.SingleTaskSysMsgRemindCfgCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.session.GetOtherTeamSessionParser;
import com.zalmevel.teams.imlib.callbackparser.session.GetSessionCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.session.NotifyGroupChatSessionTop;
import com.zalmevel.teams.imlib.callbackparser.session.NotifyOtherTeamInnerSessionUpdate;
import com.zalmevel.teams.imlib.callbackparser.session.NotifySingleChatSessionTop;
import com.zalmevel.teams.imlib.callbackparser.session.NotifySysMsgSessionTop;
import com.zalmevel.teams.imlib.callbackparser.singlechat.GetNoReadSingleMsgCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.singlechat.NotifyHelperChatMsgParser;
import com.zalmevel.teams.imlib.callbackparser.singlechat.NotifySingleChatMarkReadByMsgIdParser;
import com.zalmevel.teams.imlib.callbackparser.singlechat.NotifySingleChatMarkReadParser;
import com.zalmevel.teams.imlib.callbackparser.singlechat.NotifySingleChatMsgParser;
import com.zalmevel.teams.imlib.callbackparser.singlechat.SendSingleChatMsgCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.singlechat.SetSigMsgReadStatusCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.sys.GetSysMsgGroupListCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.sys.GetSysMsgTypeInfoListByGroupCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.sys.NotifySysMsgMarkUnReadByMsgId;
import com.zalmevel.teams.imlib.callbackparser.sys.NotifySysMsgReadStatusChangedParser;
import com.zalmevel.teams.imlib.callbackparser.sys.NotifySystemMsgModifyParser;
import com.zalmevel.teams.imlib.callbackparser.sys.NotifySystemMsgParser;
import com.zalmevel.teams.imlib.callbackparser.sys.SetSysMsgUnReadStatusByMsgIdCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.sys.SyncSysMsgCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.userinfo.SyncCorpInfoCallbackParser;
import com.zalmevel.teams.imlib.callbackparser.userinfo.SyncUserInfoParser;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类用于接收回调数据，根据回调码(imcbtype)的不同，将数据分发给对应的 CallbackParser 进行处理
 *
 */
public class CallbackHandler {
    /**
     * Not used as a tag by the WLog.d calls in this class, which pass a format string in that
     * position; handle's error log does use it.
     */
    public static final String TAG = "CallbackHandler";
    /**
     * Key is the imcbtype value taken from a callback, value is the parser handle invokes for it.
     * It is filled only by init. Until then every lookup returns null, so handle logs each
     * callback as having no parser. One parser instance is often stored under several codes, so a
     * code-to-parser pair can't be changed without checking which other codes share that instance.
     */
    private final static HashMap<Integer, CallbackParser> parserArrayMap = new HashMap<>();
    /**
     * Written by setLoginUser and read by getLoginUser. It starts as null, and nothing in this
     * class clears it.
     */
    private static User sLoginUser;
    /**
     * Maps error codes to message text loaded from the assets file. It has no entry for code 0 or
     * for codes whose message was empty, and lookups for those return null.
     */
    private static final SparseArray<String> errorMap = new SparseArray<>();
    /**
     * Keyed by the request sequence number. A key with no entry means no callback is pending for
     * that number, which is what validateSeqId tests.
     */
    private static final LongSparseArray<Object> mIpcCallbackProxyMap = new LongSparseArray<>();


    /**
     * Fills both static tables. A second call reloads the error file and puts every code again,
     * which replaces the existing values because HashMap.put and SparseArray.put overwrite, so the
     * table ends up the same rather than doubled. The codes fall into ranges by area: 1000s login,
     * 1100s single chat, 1200s groups, 1300s group chat messages, 1400s system messages, 1500s
     * sessions, 1600s connection state, 1700s remind settings, 1800s notify variants, 1900s user
     * and company info, 2000 and up for channel id and search.
     */
    public static void init(Context context) {
        // Runs first so that the message table is already filled when any parser that reports
        // errors could be reached through handle.
        getErrorCodeFromJson(context);
        // One shared instance backs many codes across every range below, such as 1011, 1118, 1202
        // and 1301.
        SimpleCallbackParser simpleCallbackParser = new SimpleCallbackParser();//通用的简单回调解析
        //登录回调类型
        LoginCallbackParser loginCallbackParser = new LoginCallbackParser();
        // 1000 and 1004 share this same login parser instance.
        parserArrayMap.put(1000, loginCallbackParser);
        parserArrayMap.put(1001, new LogoutCallbackParser());
        parserArrayMap.put(1002, new GetStatusCallbackParser());
        parserArrayMap.put(1003, new NotifyStatusChangeParser());
        parserArrayMap.put(1004, loginCallbackParser);
        parserArrayMap.put(1005, new BeForceLogoutParser());
        parserArrayMap.put(1006, new NotifyBeKickTeamParser());
        parserArrayMap.put(1009, new UploadAppLogCallbackParser());
        parserArrayMap.put(1011, simpleCallbackParser);

        //单聊回调类型
        SendSingleChatMsgCallbackParser sendSingleChatMsgCallbackParser = new SendSingleChatMsgCallbackParser();
        // Reused across ranges: 1100, 1101, 1309 and 1800 all point to this instance.
        parserArrayMap.put(1100, sendSingleChatMsgCallbackParser);
        parserArrayMap.put(1101, sendSingleChatMsgCallbackParser);
        NotifySingleChatMsgParser notifySingleChatMsgParser = new NotifySingleChatMsgParser();
        // 1102 gets its own new instance. The instance held in notifySingleChatMsgParser is a
        // separate object, registered under 1119 and 1829.
        parserArrayMap.put(1102, new NotifySingleChatMsgParser());
        SyncMultiSingleMsgCallbackParser syncMultiSingleMsgCallbackParser = new SyncMultiSingleMsgCallbackParser();
        parserArrayMap.put(1103, syncMultiSingleMsgCallbackParser);
        parserArrayMap.put(1104, syncMultiSingleMsgCallbackParser);
        parserArrayMap.put(1105, new GetNoReadSingleMsgCallbackParser());
        parserArrayMap.put(1106, new SetSigMsgReadStatusCallbackParser());
        parserArrayMap.put(1107, new NotifySingleChatMarkReadParser());
        // Created here but also registered under 1300, 1302 and 1801 further down, besides 1108.
        SendGroupChatMsgCallbackParser sendGroupChatMsgCallbackParser = new SendGroupChatMsgCallbackParser();
        parserArrayMap.put(1108, sendGroupChatMsgCallbackParser);
        parserArrayMap.put(1110, syncMultiSingleMsgCallbackParser);
        parserArrayMap.put(1111, syncMultiSingleMsgCallbackParser);
        InitLocalDataCallbackParser initLocalDataCallbackParser = new InitLocalDataCallbackParser();
        parserArrayMap.put(1114, initLocalDataCallbackParser);
        GetLocalDataCallbackParser getLocalDataCallbackParser = new GetLocalDataCallbackParser();
        parserArrayMap.put(1115, getLocalDataCallbackParser);
        GetPageIndexCallbackParser getPageIndexCallbackParser = new GetPageIndexCallbackParser();
        parserArrayMap.put(1116, getPageIndexCallbackParser);
        parserArrayMap.put(1118, simpleCallbackParser);
        parserArrayMap.put(1119, notifySingleChatMsgParser);
        parserArrayMap.put(1120, syncMultiSingleMsgCallbackParser);
        parserArrayMap.put(1121, simpleCallbackParser);
        GetMsgReadStatusByMsgIdCallbackParser getMsgReadStatusCallbackParser = new GetMsgReadStatusByMsgIdCallbackParser();
        parserArrayMap.put(1122, getMsgReadStatusCallbackParser);
        parserArrayMap.put(1123, new NotifySingleChatMarkReadByMsgIdParser());
        parserArrayMap.put(1127, simpleCallbackParser);


        //群组回调类型
        parserArrayMap.put(1200, new CreateGroupCallbackParser());
        InviteToGroupCallbackParser inviteToGroupCallbackParser = new InviteToGroupCallbackParser();
        parserArrayMap.put(1201, inviteToGroupCallbackParser);
        parserArrayMap.put(1202, simpleCallbackParser);
        parserArrayMap.put(1203, new KickGroupMemberCallbackParser());
        parserArrayMap.put(1204, new ModifyGroupInfoCallbackParser());
        parserArrayMap.put(1205, new SyncGroupListCallbackParser());
        SyncGroupMemberListCallbackParser syncGroupMemberListCallbackParser = new SyncGroupMemberListCallbackParser();
        parserArrayMap.put(1206, syncGroupMemberListCallbackParser);
        parserArrayMap.put(1207, new SyncGroupMemberByNumCallbackParser());
        GetGroupInfoCallbackParser getGroupInfoCallbackParser = new GetGroupInfoCallbackParser();
        parserArrayMap.put(1208, getGroupInfoCallbackParser);
        parserArrayMap.put(1209, new NotifyGroupInfoChangeParser());
        NotifyInviteToGroupParser notifyInviteToGroupParser = new NotifyInviteToGroupParser();
        parserArrayMap.put(1210, notifyInviteToGroupParser);
        parserArrayMap.put(1211, notifyInviteToGroupParser);
        parserArrayMap.put(1212, new NotifyExitGroupParser());
        NotifyBeKickGroupParser notifyBeKickGroupParser = new NotifyBeKickGroupParser();
        parserArrayMap.put(1213, notifyBeKickGroupParser);
        parserArrayMap.put(1214, notifyBeKickGroupParser);
        parserArrayMap.put(1217, new IsGroupMemberCallbackParser());
        parserArrayMap.put(1218, new ModifyGroupAvatarCallbackParser());
        parserArrayMap.put(1219, new NotifyGroupAvatarParser());
        parserArrayMap.put(1220, new GetGroupOperNoteCallbackParser());
        // Codes stored with a null value are kept in the map, but handle treats them exactly like
        // missing codes: it logs that no parser exists and does nothing else.
        parserArrayMap.put(1221, null);
        parserArrayMap.put(1222, null);
        parserArrayMap.put(1223, null);
        parserArrayMap.put(1224, null);

        //群聊消息回调类型
        parserArrayMap.put(1300, sendGroupChatMsgCallbackParser);
        parserArrayMap.put(1301, simpleCallbackParser);
        parserArrayMap.put(1302, sendGroupChatMsgCallbackParser);
        NotifyGroupChatMsgParser notifyGroupChatMsgParser = new NotifyGroupChatMsgParser();
        parserArrayMap.put(1303, notifyGroupChatMsgParser);
        // The boolean argument sets which variant is built. This false instance serves 1304, 1305,
        // 1311 and 1320, while the true instance built under the notify section serves 1804 and
        // 1812.
        SyncGroupChatCallbackParser syncGroupChatCallbackParser = new SyncGroupChatCallbackParser(false);
        parserArrayMap.put(1304, syncGroupChatCallbackParser);
        parserArrayMap.put(1305, syncGroupChatCallbackParser);
        parserArrayMap.put(1306, new GetNoReadGroupMsgCountCallbackParser());
        SetGroupMsgReadStatusCallbackParser setGroupMsgReadStatusCallbackParser = new SetGroupMsgReadStatusCallbackParser();
        parserArrayMap.put(1307, setGroupMsgReadStatusCallbackParser);
        // 1308 uses the false variant. 1821 builds a separate instance with true.
        parserArrayMap.put(1308, new NotifyGroupMsgReadStatusParser(false));
        parserArrayMap.put(1309, sendSingleChatMsgCallbackParser);
        parserArrayMap.put(1310, null);
        parserArrayMap.put(1311, syncGroupChatCallbackParser);
        SyncGroupChatByNumCallbackParser syncGroupChatByNumCallbackParser = new SyncGroupChatByNumCallbackParser(false);
        parserArrayMap.put(1312, syncGroupChatByNumCallbackParser);
        parserArrayMap.put(1313, syncGroupChatByNumCallbackParser);
        parserArrayMap.put(1314, initLocalDataCallbackParser);
        parserArrayMap.put(1315, new GetLocalGroupMsgByPageIndexCallbackParser());
        parserArrayMap.put(1316, getPageIndexCallbackParser);
        parserArrayMap.put(1317, null);
        parserArrayMap.put(1318, simpleCallbackParser);
        parserArrayMap.put(1319, notifyGroupChatMsgParser);
        parserArrayMap.put(1320, syncGroupChatCallbackParser);
        parserArrayMap.put(1321, null);
        GetGroupMsgReadStatusByMsgIdCallbackParser getGroupMsgReadStatusByMsgIdCallbackParser = new GetGroupMsgReadStatusByMsgIdCallbackParser();
        parserArrayMap.put(1322, getGroupMsgReadStatusByMsgIdCallbackParser);
        GetGroupMsgReadDetailByMsgIdCallbackParser getGroupMsgReadDetailByMsgIdCallbackParser = new GetGroupMsgReadDetailByMsgIdCallbackParser();
        parserArrayMap.put(1323, getGroupMsgReadDetailByMsgIdCallbackParser);
        parserArrayMap.put(1324, new NotifySetGroupMsgReadStatusByMsgIdParser());
        parserArrayMap.put(1325, null);
        parserArrayMap.put(1326, null);
        parserArrayMap.put(1327, null);
        parserArrayMap.put(1330, new NotifyGroupMsgBlockedParser());
        parserArrayMap.put(1331, simpleCallbackParser);


        //系统消息回调类型
        parserArrayMap.put(1404, new NotifySystemMsgModifyParser());
        parserArrayMap.put(1405, new NotifySystemMsgParser());
        SyncSysMsgCallbackParser syncSysMsgCallbackParser = new SyncSysMsgCallbackParser();
        parserArrayMap.put(1406, syncSysMsgCallbackParser);
        parserArrayMap.put(1407, syncSysMsgCallbackParser);
        parserArrayMap.put(1408, syncSysMsgCallbackParser);
        parserArrayMap.put(1409, simpleCallbackParser);
        parserArrayMap.put(1410, simpleCallbackParser);
        parserArrayMap.put(1411, simpleCallbackParser);
        parserArrayMap.put(1412, new NotifySysMsgReadStatusChangedParser());
        parserArrayMap.put(1415, new GetSysMsgGroupListCallbackParser());
        parserArrayMap.put(1418, new GetSysMsgTypeInfoListByGroupCallbackParser());
        parserArrayMap.put(1419, new SessionUnreadCountChangedParser());
        parserArrayMap.put(1422, syncSysMsgCallbackParser);
        parserArrayMap.put(1423, syncSysMsgCallbackParser);
        parserArrayMap.put(1424, new SetSysMsgUnReadStatusByMsgIdCallbackParser());
        parserArrayMap.put(1425, new NotifySysMsgMarkUnReadByMsgId());


        //会话回调类型
        GetSessionCallbackParser getSessionCallbackParser = new GetSessionCallbackParser();
        parserArrayMap.put(1500, getSessionCallbackParser);
        parserArrayMap.put(1501, getSessionCallbackParser);
        parserArrayMap.put(1502, simpleCallbackParser);
        parserArrayMap.put(1503, simpleCallbackParser);
        parserArrayMap.put(1504, simpleCallbackParser);
        parserArrayMap.put(1505, simpleCallbackParser);
        parserArrayMap.put(1506, simpleCallbackParser);
        parserArrayMap.put(1507, simpleCallbackParser);

        parserArrayMap.put(1508, new NotifySingleChatSessionTop());
        NotifyGroupChatSessionTop notifyGroupChatSessionTop = new NotifyGroupChatSessionTop();
        parserArrayMap.put(1509, notifyGroupChatSessionTop);
        parserArrayMap.put(1510, new NotifySysMsgSessionTop());
        parserArrayMap.put(1512, getSessionCallbackParser);
        parserArrayMap.put(1514, new GetOtherTeamSessionParser());
        parserArrayMap.put(1515, new NotifyOtherTeamInnerSessionUpdate());
        parserArrayMap.put(1516, simpleCallbackParser);
        parserArrayMap.put(1517, simpleCallbackParser);

        //网络状态回调类型
        parserArrayMap.put(1600, new NotifySdkConnectStatusChange(ConnectionStatus.DISCONNECTED));
        parserArrayMap.put(1601, new NotifySdkConnectStatusChange(ConnectionStatus.CONNECTED));
        parserArrayMap.put(1602, new NotifySdkConnectStatusChange(ConnectionStatus.DISCONNECTED));

        //提醒设置
        parserArrayMap.put(1700, simpleCallbackParser);
        parserArrayMap.put(1701, simpleCallbackParser);
        parserArrayMap.put(1702, simpleCallbackParser);
        parserArrayMap.put(1703, new NotifySingleChatRemindCfgChanged());
        parserArrayMap.put(1704, new NotifyGroupChatRemindCfgChanged());
        parserArrayMap.put(1705, new NotifySysMsgCfgChanged());
        parserArrayMap.put(1706, new GetMsgRemindCfgCallbackParser());
        parserArrayMap.put(1707, simpleCallbackParser);
        parserArrayMap.put(1708, null);
        // 1709 and 1710 each build a separate instance of the same parser class rather than
        // sharing one.
        parserArrayMap.put(1709, new SingleTaskSysMsgRemindCfgCallbackParser());
        parserArrayMap.put(1710, new SingleTaskSysMsgRemindCfgCallbackParser());
        parserArrayMap.put(1711, null);

        /*notify通用回调*/
        parserArrayMap.put(1800, sendSingleChatMsgCallbackParser);
        parserArrayMap.put(1801, sendGroupChatMsgCallbackParser);
        parserArrayMap.put(1802, new NotifyHelperChatMsgParser());
        parserArrayMap.put(1803, syncGroupMemberListCallbackParser);
        // A second instance with true, separate from the false one used for the 1300 codes. It
        // serves 1804 and 1812.
        SyncGroupChatCallbackParser syncGroupChatCallbackParserWithNotify = new SyncGroupChatCallbackParser(true);
        parserArrayMap.put(1804, syncGroupChatCallbackParserWithNotify);
        parserArrayMap.put(1805, null);
        // Built with true and shared by 1806 and 1807. The 1312 and 1313 codes use the false
        // instance.
        SyncGroupChatByNumCallbackParser syncGroupChatByNumCallbackParserWithNotify = new SyncGroupChatByNumCallbackParser(true);
        parserArrayMap.put(1806, syncGroupChatByNumCallbackParserWithNotify);
        parserArrayMap.put(1807, syncGroupChatByNumCallbackParserWithNotify);
        parserArrayMap.put(1808, simpleCallbackParser);
        parserArrayMap.put(1809, notifyGroupChatMsgParser);
        parserArrayMap.put(1810, getGroupInfoCallbackParser);
        parserArrayMap.put(1811, null);
        parserArrayMap.put(1812, syncGroupChatCallbackParserWithNotify);
        parserArrayMap.put(1813, null);
        parserArrayMap.put(1814, inviteToGroupCallbackParser);
        parserArrayMap.put(1817, setGroupMsgReadStatusCallbackParser);
        parserArrayMap.put(1818, simpleCallbackParser);
        parserArrayMap.put(1819, simpleCallbackParser);
        parserArrayMap.put(1820, simpleCallbackParser);
        parserArrayMap.put(1821, new NotifyGroupMsgReadStatusParser(true));
        parserArrayMap.put(1822, notifyGroupChatSessionTop);
        parserArrayMap.put(1824, simpleCallbackParser);
        parserArrayMap.put(1825, simpleCallbackParser);
        parserArrayMap.put(1826, null);
        parserArrayMap.put(1827, getGroupMsgReadStatusByMsgIdCallbackParser);
        parserArrayMap.put(1828, getGroupMsgReadDetailByMsgIdCallbackParser);
        parserArrayMap.put(1829, notifySingleChatMsgParser);
        parserArrayMap.put(1831, getMsgReadStatusCallbackParser);
        parserArrayMap.put(1835, simpleCallbackParser);
        parserArrayMap.put(1836, new NotifyTransportTechParser());

        //通用
        parserArrayMap.put(1900, new SyncUserInfoParser());
        parserArrayMap.put(1903, new SyncCorpInfoCallbackParser());
        parserArrayMap.put(1904, new GetAnonymousParser());

        /*获取 channel id*/
        parserArrayMap.put(2004, new GenerateChannelIdParser());
        parserArrayMap.put(2200, new SearchMsgParser());
        parserArrayMap.put(2201, new SearchSessionParser());
    }

    /**
     * Entry point for each raw callback string. A null or empty string returns at once. A string
     * without an imcbtype key is parsed and then ignored with no log. Every exception from JSON
     * parsing or from the parser is caught and printed here, so a bad callback never reaches the
     * caller. A valid callback is handed to the parser on the same thread. For example,
     * {"imcbtype":1601} looks up 1601 and calls the CONNECTED status parser with the whole object.
     */
    public static void handle(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            JSONObject callBackJson = new JSONObject(jsonString);
            if (callBackJson.has("imcbtype")) {
                // getInt also accepts a numeric string such as "1601". A value that can't be read
                // as a number throws JSONException, which the first catch below takes.
                int type = callBackJson.getInt("imcbtype");
                CallbackParser callbackParser = parserArrayMap.get(type);
                // A code that was never put and a code put with null both land here, so they can't
                // be told apart from the log alone.
                if (null == callbackParser) {
                    WLog.e(TAG, "回调码：" + type + " 找不到 CallbackParser");
                } else {
                    // The parser receives the full JSONObject, not only the payload, so it can
                    // read imcbtype and any other top-level field itself.
                    callbackParser.parse(callBackJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the class-wide user that every caller of getLoginUser sees. Passing null clears it.
     */
    public static void setLoginUser(User loginUser) {
        CallbackHandler.sLoginUser = loginUser;
    }

    public static User getLoginUser() {
        return sLoginUser;
    }

    /**
     * Returns the proxy registered for seqNum, or null when none is registered or it has already
     * been removed. The caller must cast the result, since the map stores Object.
     */
    public static Object getCallback(long seqNum) {
        return mIpcCallbackProxyMap.get(seqNum);
    }

    /**
     * Returns true when seqNum is free, meaning no proxy is currently registered under it. It
     * doesn't look at the value of the number itself, so 0 or a negative value passes as long as
     * nothing is stored under it.
     */
    public static boolean validateSeqId(long seqNum) {
        return getCallback(seqNum) == null;
    }

    /**
     * A second registration with the same seqNum replaces the earlier proxy without any warning.
     * Each register should be paired with unregisterCallback, or entries stay in the map for as
     * long as the class is loaded.
     */
    public static void registerCallback(long seqNum, Object ipcCallbackProxy) {
        mIpcCallbackProxyMap.put(seqNum, ipcCallbackProxy);
        // Logs the map size after the insert, so the count shows how many callbacks are still
        // pending. For example, two registers and one unregister log 1, 2 and then 1.
        WLog.d("---- registerCallback, size: %d ----", mIpcCallbackProxyMap.size());
    }

    public static void unregisterCallback(long seqNum) {
        // Removing a seqNum that isn't present does nothing and does not throw.
        mIpcCallbackProxyMap.delete(seqNum);
        WLog.d("---- unregisterCallback, size: %d ----", mIpcCallbackProxyMap.size());
    }

    /**
     * Loads the assets file error_code.json as UTF-8 text, decodes it with Gson into a list of
     * ErrorMsg, and copies each usable entry into errorMap. If the file can't be opened or read,
     * the IOException is printed and errorMap stays as it was, so getErrorMsgFromCode returns null
     * for every code.
     */
    private static void getErrorCodeFromJson(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream in = assetManager.open("error_code.json");
            // available() is used as the size of the whole file, and a single read call fills a
            // buffer of that length.
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            String result = new String(buffer, "utf-8");
            in.close();
            Gson gson = new Gson();
            // An anonymous TypeToken subclass is needed so Gson knows the element type of the
            // list, which would otherwise be erased at runtime.
            List<ErrorMsg> errorMsgs = gson.fromJson(result, new TypeToken<List<ErrorMsg>>() {
            }.getType());
            for (ErrorMsg errorMsg : errorMsgs) {
                // Skips entries with code 0 or an empty message. When two entries share a code,
                // the later one wins because SparseArray.put overwrites.
                if (errorMsg.getErrorCode() != 0 && !TextUtils.isEmpty(errorMsg.getErrorMsg())) {
                    errorMap.put(errorMsg.getErrorCode(), errorMsg.getErrorMsg());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the message loaded from the assets file for errorCode, or null when the code is 0,
     * unknown, had an empty message, or init has not run yet.
     */
    public static String getErrorMsgFromCode(int errorCode) {
        return errorMap.get(errorCode);
    }
}
