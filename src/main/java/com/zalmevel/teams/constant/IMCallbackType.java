package com.zalmevel.teams.constant;

/**
 * 异步回调事件类型（所有与回调相关请放在此接口）
 *
 */

public interface IMCallbackType {
	/**
	 * 登录
	 */
	int CODE_LOGIN = 1000;
	/**
	 * 注销
	 */
	int CODE_LOGOUT = 1001;
	/**
	 * 获取状态
	 */
	int CODE_GET_STATUS = 1002;
	/**
	 * 被其他端修改状态
	 */
	int CODE_NOTIFY_STATUS_CHANGE = 1003;
	/**
	 * 强制登录
	 */
	int CODE_FORCE_LOGIN = 1004;
	/**
	 * 被踢通知
	 */
	int CODE_NOTIFY_BE_FORCE_LOGOUT = 1005;

	/**
	 * 被其他登录同一账号的端踢下线
	 */
	int CODE_NOTIFY_BE_FORCE_LOGOUT_BY_OTHER_CLIENT = 1014;

	/**
	 * 被移出团队
	 */
	int CODE_NOTIFY_BE_KICK_TEAM = 1006;
	/**
	 * 设置状态
	 */
	int CODE_SET_STATUS_CHANGE = 1010;
	/**
	 * 设置设备状态
	 */
	int CODE_SET_DEV_STATUS = 1011;
	/**
	 * 设置手机设备端信息
	 */
	int CODE_SET_MOBILE_DEV_INFO = 1008;
	/**
	 * 上传日志
	 */
	int CODE_UPLOAD_APP_LOG = 1009;

	/**
	 * 获取离线类型
	 */
	int CODE_GET_OFFLINE_TYPE = 1012;
	/**
	 * 服务端错误通知
	 */
	int CODE_NOTIFY_SERVER_ERROR = 1013;
	/**
	 * 通过http获取团队用户列表
	 */
	int CODE_GET_TEAM_USERLIST_BY_HTTP = 1015;
	/**
	 * 获取SDK信息
	 */
	int CODE_GET_SDK_INFO = 1007;
	/**
	 * sdk离线
	 */
	int CODE_SDK_OFFLINE = 1600;
	/**
	 * 断开后重连成功
	 */
	int CODE_SDK_RECONNECT_SUCCESS = 1601;
	/**
	 * 断开后重连失败
	 */
	int CODE_SDK_RECONNECT_FAIL = 1602;

	/**
	 * 发送单聊消息
	 */
	int CODE_SEND_SINGLE_CHAT_MSG = 1100;
	/**
	 * 新单聊消息
	 */
	int CODE_NOTIFY_SINGLE_CHAT_MSG = 1102;
	/**
	 * 同步多条多端单聊消息
	 */
	int CODE_SYNC_MULTI_SINGLE_MSG = 1104;
	/**
	 * 同步一条多端单聊消息
	 */
	int CODE_SYNC_MULTIUSER_ONE_SINGLE_MSG = 1103;
	/**
	 * 获取未读消息列表
	 */
	int CODE_GET_NO_READ_SINGLE_MSG = 1105;
	/**
	 * 设置已读
	 */
	int CODE_SET_SINGLE_MSG_READ_STATUS = 1106;
	/**
	 * 需要同步已读消息
	 */
	int CODE_NOTIFY_SINGLE_CHAT_MARK_READ = 1107;
	/**
	 * 消息转发
	 */
	int CODE_FORWARD_SINGLE_CHAT_MSG = 1101;
	/**
	 * 单聊消息转发到群
	 */
	int CODE_FORWARD_SINGLE_MSG_TO_GROUP = 1108;
	/**
	 * 单聊消息发送给多人
	 */
	int CODE_SEND_SINGLE_MSG_TO_MULTIUSER = 1112;
	/**
	 * 从历史消息处同步一批多端单聊消息
	 */
	int CODE_GET_LOCAL_HISTORY_SINGLE_MSG = 1120;
	/**
	 * 本地历史消息搜索
	 */
	int CODE_SEARCH_LOCAL_SINGLE_MSG = 1110;
	/**
	 * 同步多达一批多端单聊消息
	 */
	int CODE_SYNC_MULTI_SINGLE_MSG_BY_PAGE = 1111;
	/**
	 * 根据消息类型同步一批多端单聊消息
	 */
	int CODE_SYNC_MULTI_SINGLE_MSG_BY_MSGKIND = 1117;
	/**
	 * 同步指定范围内一批多端单聊消息
	 */
	int CODE_SYNC_RANGE_SINGLE_MSG_RET_BY_PAGE = 1113;
	/**
	 * 初始化本地单聊查询
	 */
	int CODE_INIT_LOCAL_SINGLE_MSG_DATA = 1114;
	/**
	 * 本地分页查询
	 */
	int CODE_GET_LOCAL_SINGLE_MSG_BY_PAGE_INDEX = 1115;
	/**
	 * 根据消息id本地分页消息
	 */
	int CODE_GET_LOCAL_SINGLE_MSG_PAGE_INDEX_BY_MSG_ID = 1116;
	/**
	 * 发送群消息
	 */
	int CODE_SEND_GROUP_CHAT_MSG = 1300;
	/**
	 * 发送群消息@信息
	 */
	int CODE_SEND_GROUP_MSG_AT_INFO = 1301;
	/**
	 * 新群聊消息
	 */
	int CODE_NOTIFY_GROUP_CHAT_MSG = 1303;
	/**
	 * 获取群消息未读数信息列表
	 */
	int CODE_GET_NO_READ_GROUP_MSG = 1306;
	/**
	 * 设置群消息为已读
	 */
	int CODE_SET_GROUP_MSG_READ_STATUS = 1307;
	/**
	 * 同步一条多端群消息
	 */
	int CODE_SYNC_MULTI_GROUP_ONE_MSG = 1304;
	/**
	 * 同步一批多端群消息
	 */
	int CODE_SYNC_MULTI_GROUP_MSG = 1305;
	/**
	 * 各个端已读通知
	 */
	int CODE_NOTIFY_GROUP_CHAT_MARK_READ = 1308;
	/**
	 * 群消息转发
	 */
	int CODE_FORWARD_GROUP_MSG = 1302;
	/**
	 * 群消息转发给用户
	 */
	int CODE_FORWARD_GROUP_MSG_TO_USER = 1309;
	/**
	 * 本地群消息搜索
	 */
	int CODE_SEARCH_LOCAL_GROUP_MSG = 1311;
	/**
	 * 本地初始化查询
	 */
	int CODE_INIT_LOCAL_GROUP_MSG_DATA = 1314;
	/**
	 * 根据消息类型同步一批多端群消息
	 */
	int CODE_SYNC_MULTI_GROUP_MSG_BY_MSGKIND = 1317;
	/**
	 * 从历史消息处根据消息类型获取一批群消息
	 */
	int CODE_GET_LOCAL_HISTORY_GROUP_MSG_BY_MSGKIND = 1310;
	/**
	 * 本地分页查询
	 */
	int CODE_GET_LOCAL_GROUP_MSG_BY_PAGE_INDEX = 1315;
	/**
	 * 同步指定范围内一批多端群消息
	 */
	int CODE_SYNC_RANGE_GROUP_MSG_RET_BY_PAGE = 1313;
	/**
	 * 同步一批多端群消息
	 */
	int CODE_SYNC_MULTI_GROUP_MSG_BY_PAGE = 1312;
	/**
	 * 根据消息id本地分页消息
	 */
	int CODE_GET_LOCAL_GROUP_MSG_PAGE_INDEX_BY_MSGID = 1316;
	/**
	 * 从历史消息处同步一批多端群消息
	 */
	int CODE_GET_LOCAL_HISTORY_GROUP_MSG = 1320;
	/**
	 * 撤回群消息
	 */
	int CODE_WITHDRAW_GROUP_MSG = 1318;
	/**
	 * 获取群消息各个端已读状况
	 */
	int CODE_GET_GROUP_MSG_READ_STATUS_BY_MSG_ID = 1322;
	/**
	 * 设置群消息为已读（传msgid）
	 */
	int CODE_SET_GROUP_MSG_READ_STATUS_BY_MSG_ID = 1321;
	/**
	 * 各个端已读通知（传msgid）
	 */
	int CODE_NOTIFY_GROUP_CHAT_MARK_READ_BY_MSGID = 1324;
	/**
	 * 获取群消息已读人列表
	 */
	int CODE_GET_GROUP_MSG_READ_DETAIL_BY_MSG_ID = 1323;
	/**
	 * 获取群消息未发送的草稿
	 */
	int CODE_GET_GROUP_DRAFT_MSG = 1326;
	/**
	 * 保存群消息为未发送的草稿
	 */
	int CODE_SAVE_GROUP_DRAFT_MSG = 1325;
	/**
	 * 根据消息id从历史消息处获取系统消息
	 */
	int CODE_GET_LOCAL_HISTORY_SYS_MSG_BY_MSGID = 1327;
	/**
	 * 保存群消息发送失败
	 */
	int CODE_SAVE_FAILED_GROUP_MSG = 1331;
	/**
	 * 删除群消息发送失败
	 */
	int CODE_DELETE_FAILED_GROUP_MSG = 1332;
	/**
	 * 群消息，deny后的返回处理
	 */
	int CODE_NOTIFY_GROUP_MSG_BLOCKED = 1330;
	/**
	 * 群消息撤回通知
	 */
	int CODE_NOTIFY_GROUP_CHAT_REVOKE = 1319;
	/**
	 * 获取消息提醒配置
	 */
	int CODE_GET_MSG_REMIND_CFG = 1706;
	/**
	 * 设置群消息提醒
	 */
	int CODE_SET_GROUP_MSG_REMIND_CFG = 1701;
	/**
	 * 设置单聊消息提醒
	 */
	int CODE_SET_SINGLE_MSG_REMIND_CFG = 1700;
	/**
	 * 设置系统消息提醒
	 */
	int CODE_SET_SYS_MSG_REMIND_CFG = 1702;
	/**
	 * 单聊消息提醒配置变更通知
	 */
	int CODE_NOTIFY_SINGLE_CHAT_REMIND_CFG = 1703;
	/**
	 * 群聊消息提醒配置变更通知
	 */
	int CODE_NOTIFY_GROUP_CHAT_REMIND_CFG = 1704;
	/**
	 * 消息提醒变更通知
	 */
	int CODE_NOTIFY_SYS_MSG_REMIND_CFG = 1705;
	/**
	 * 设置消息提醒时间
	 */
	int CODE_SET_MSG_REMIND_TIME_CFG = 1707;
	/**
	 * 消息提醒时间变更通知
	 */
	int CODE_NOTIFY_MSG_REMIND_TIME_CFG = 1708;
	/**
	 * 设置单聊任务系统消息提醒
	 */
	int CODE_SET_SIGTASK_SYS_MSG_REMIND_CFG = 1709;
	/**
	 * 获取单聊任务系统消息提醒
	 */
	int CODE_GET_SIGTASK_SYS_MSG_REMIND_CFG = 1710;

	/**
	 * 代办/审批发送消息
	 */
	int CODE_SEND_SYS_MSG = 1400;
	/**
	 * 代办/审批编辑消息（根据ClientTaskId）
	 */
	int CODE_MODIFY_SYS_MSG = 1402;
	/**
	 * 代办/审批编辑消息（根据TaskId）
	 */
	int CODE_MODIFY_SYS_MSG_WITH_TASK_ID = 1403;
	/**
	 * 代办/审批消息修改通知
	 */
	int CODE_NOTIFY_SYS_MSG_MODIFY = 1404;
	/**
	 * 代办/审批消息通知
	 */
	int CODE_NOTIFY_SYS_MSG = 1405;
	/**
	 * 代办/审批发送消息（根据TaskId）
	 */
	int CODE_SEND_SYS_MSG_WITH_TASK_ID = 1401;
	/**
	 * 代办/通知消息通知已读
	 */
	int CODE_NOTIFY_SYS_MSG_MARK_READ = 1412;
	/**
	 * 设置代办/通知消息已读（根据msgId）
	 */
	int CODE_SET_SYS_MSG_READ_STATUS_BY_MSG_ID = 1411;
	/**
	 * 设置代办/通知消息已读（根据主类型）
	 */
	int CODE_SET_SYS_MSG_READ_STATUS_BY_GROUP = 1409;
	/**
	 * 设置代办/通知消息已读（根据子类型）
	 */
	int CODE_SET_SYS_MSG_READ_STATUS_BY_GROUP_TYPE = 1410;
	/**
	 * 同步代办/通知消息（通过msgId）
	 */
	int CODE_SYNC_MULTI_GROUP_ONE_SYS_MSG_BY_MSGID = 1408;
	/**
	 * 同步代办/通知一批消息（通过子类型）
	 */
	int CODE_SYNC_ONE_GROUP_MULTI_SYS_MSG_BY_TYPE = 1407;
	/**
	 * 同步代办/通知一批消息
	 */
	int CODE_SYNC_ONE_GROUP_MULTI_SYS_MSG = 1406;
	/**
	 * 获取代办/通知消息主类型列表
	 */
	int CODE_GET_SYS_MSG_GROUP_LIST = 1415;
	/**
	 * 获取代办/通知消息子类型列表
	 */
	@Deprecated
	int CODE_GET_SYS_MSG_TYPE_LIST = 1416;
	/**
	 * 根据主类型获取代办/通知消息子类型列表
	 */
	@Deprecated
	int CODE_GET_SYS_MSG_TYPE_LIST_BY_GROUP = 1417;
	/**
	 * 根据主类型获取代办/通知消息子类型列表
	 */
	int CODE_GET_SYS_MSG_TYPE_INFO_LIST_BY_GROUP = 1418;
	/**
	 * 设置代办/通知消息未读（根据msgId）
	 */
	int CODE_SET_SYS_MSG_UNREAD_STATUS_BY_MSG_ID = 1424;
	/**
	 * 设置代办/通知消息未读（根据msgId列表）
	 */
	int CODE_SET_SYS_MSG_UNREAD_STATUS_BY_MSG_ID_LIST = 1426;
	/**
	 * 设置代办/通知消息已读（批量msgId）
	 */
	int CODE_SET_SYS_MSG_READ_STATUS_BY_BATCH_MSG_ID = 1421;
	/**
	 * session未读数变更通知
	 */
	int CODE_NOTIFY_SESSION_UNREAD_COUNT_CHANGED = 1419;
	/**
	 * 代办/通知消息撤回
	 */
	int CODE_NOTIFY_SYS_MSG_REVOKE = 1420;
	/**
	 * 代办/通知消息批量已读通知
	 */
	int CODE_NOTIFY_SYS_MSG_BATCH_MARK_READ = 1427;
	/**
	 * 代办/通知消息未读通知
	 */
	int CODE_NOTIFY_SYS_MSG_MARK_UNREAD = 1425;
	
	// 缓存清理
	int CODE_CLEAR_GROUP_LIST_CACHE = 2001;
	/**
	 * Clearing codes are numbered per cache: 2001 for the group list, 2002 for the session list
	 * and 2003 for the group member list, with 2000 for all caches declared after them, so
	 * declaration order here is not numeric order.
	 */
	int CODE_CLEAR_SESSION_LIST_CACHE = 2002;
	/**
	 * Value 2003 for the group-member cache; 2000 to 2004 are all taken in this block, so a new
	 * cache-clearing code has to start above them.
	 */
	int CODE_CLEAR_GROUP_MEMBER_LIST_CACHE = 2003;
	/**
	 * Numerically the lowest in the block although it is declared fourth; clearing everything has
	 * its own value 2000, distinct from the three per-cache values, rather than being a
	 * combination of them.
	 */
	int CODE_CLEAR_ALL_CACHE = 2000;
	/**
	 * Takes the next free value 2004 inside the cache-clearing block, though its name does not
	 * refer to a cache and the block comment above does not describe it.
	 */
	int CODE_GENERATE_CHANNEL_ID = 2004;

	/**
	 * 搜索消息
	 */
	int CODE_SEARCH_MSG = 2200;
	/**
	 * 搜索会话
	 */
	int CODE_SEARCH_SESSION = 2201;

	// ++++++++++++++会话功能++++++++++++++++++++
	/**
	 * 获取首页会话列表
	 */
	int CODE_GET_SESSION = 1500;
	/**
	 * 获取自定义信息
	 */
	int CODE_GET_CUSTOM_INFO = 1823;
	/**
	 * 获取分页的首页会话列表
	 */
	int CODE_GET_SESSION_BY_PAGE = 1501;
	/**
	 * 删除单聊会话
	 */
	int CODE_DELETE_SINGLE_CHAT_SESSION = 1502;
	/**
	 * 删除群聊会话
	 */
	int CODE_DELETE_GROUP_CHAT_SESSION = 1503;
	/**
	 * 删除高级群聊会话
	 */
	int CODE_DELETE_HGROUP_CHAT_SESSION = 1818;
	/**
	 * 获取自定义文件夹群聊会话
	 */
	int CODE_GET_CUSTOM_GROUP_SESSION = 1512;
	/**
	 * 删除系统消息会话
	 */
	int CODE_DELETE_SYS_MSG_SESSION = 1504;
	/**
	 * 设置或取消单聊会话置顶
	 */
	int CODE_SET_SINGLE_CHAT_SESSION_TOP_STATUS = 1505;
	/**
	 * 设置或取消群聊会话置顶
	 */
	int CODE_SET_GROUP_CHAT_SESSION_TOP_STATUS = 1506;
	/**
	 * 设置或取消系统消息会话置顶
	 */
	int CODE_SET_SYS_MSG_SESSION_TOP_STATUS = 1507;
	/**
	 * 单聊会话置顶变更通知
	 */
	int CODE_NOTIFY_SINGLE_CHAT_SESSION_TOP = 1508;
	/**
	 * 群聊会话置顶变更通知
	 */
	int CODE_NOTIFY_GROUP_CHAT_SESSION_TOP = 1509;
	/**
	 * 系统消息会话置顶变更通知
	 */
	int CODE_NOTIFY_SYS_MSG_SESSION_TOP = 1510;
	//-----------------外部成员置顶设置相关--------------------------
	/**
	 * 外部成员获取外部成员会话列表
	 */
	int CODE_GET_OTHER_TEAM_SESSION = 1514;
	/**
	 * 内部成员会话列表变化通知
	 */
	int CODE_NOTIFY_OTHER_TEAM_INNER_SESSION = 1515;
	/**
	 * 设置外部成员会话置顶
	 */
	int CODE_SET_OTHER_TEAM_SESSION_TOP_STATUS = 1516;
	/**
	 * 设置外部成员会话已读
	 */
	int CODE_SET_OTHER_TEAM_SESSION_READ_STATUS = 1517;
	/**
	 * 外部会话变化通知
	 */
	int CODE_NOTIFY_OTHER_TEAM_OUTER_SESSION = 1518;
	// ++++++++++++++会话功能++++++++++++++++++++


	// ++++++++++++++群组功能++++++++++++++++++++
	/**
	 * 创建群组
	 */
	int CODE_CREATE_GROUP = 1200;
	/**
	 * 邀请成员
	 */
	int CODE_INVITE_TO_GROUP = 1201;
	/**
	 * 退出群组
	 */
	int CODE_EXIT_GROUP = 1202;
	/**
	 * 踢人
	 */
	int CODE_KICK_GROUP_MEMBER = 1203;
	/**
	 * 编辑群组
	 */
	int CODE_MODIFY_GROUP_INFO = 1204;
	/**
	 * 同步多达群组信息
	 */
	int CODE_SYNC_GROUP_LIST = 1205;
	/**
	 * 同步多达群组信息(根据ts同步)
	 */
	int CODE_SYNC_GROUP_LIST1 = 1224;
	/**
	 * 同步多达群成员相关信息
	 */
	int CODE_SYNC_GROUP_MEMBER_LIST = 1206;
	/**
	 * 同步群组成员信息
	 */
	int CODE_SYNC_GROUP_MEMBER_BY_NUM = 1207;
	/**
	 * 获取群组信息
	 */
	int CODE_GET_GROUP_INFO = 1208;
	/**
	 * 通知修改群信息
	 */
	int CODE_NOTIFY_GROUP_INFO = 1209;
	/**
	 * 通知群成员有变化
	 */
	int CODE_NOTIFY_INVITE_GROUP = 1210;
	/**
	 * 通知创建群
	 */
	int CODE_NOTIFY_CREATE_INVITE_GROUP = 1211;
	/**
	 * 通知退出群组
	 */
	int CODE_NOTIFY_EXIT_GROUP = 1212;
	/**
	 * 通知被踢出群
	 */
	int CODE_NOTIFY_BE_KICK_GROUP = 1213;
	/**
	 * 通知其他成员被踢出群
	 */
	int CODE_NOTIFY_OTHER_BE_KICK_GROUP = 1214;
	/**
	 * 搜索群（根据群名搜索）
	 */
	int CODE_SEARCH_GROUP_BY_NAME = 1215;
	/**
	 * 搜索群（根据群id搜索）
	 */
	int CODE_SEARCH_GROUP_BY_GROUP_ID = 1216;
	/**
	 * 是否是群成员
	 */
	int CODE_IS_GROUP_MEMBER = 1217;
	/**
	 * 修改群头像
	 */
	int CODE_MODIFY_GROUP_AVATAR = 1218;
	/**
	 * 通知群头像变化
	 */
	int CODE_NOTIFY_GROUP_AVATAR = 1219;
	/**
	 * 获取群操作记录
	 */
	int CODE_GET_GROUP_OPER_NOTE = 1220;
	/**
	 * 获取群操作记录关系
	 */
	int CODE_GET_GROUP_OPER_NOTE_REL = 1221;
	/**
	 * 获取群聊列表
	 */
	int CODE_GET_LOCAL_GROUP_LIST = 1222;
	/**
	 * Separate value 1223 beside 1222, which carries the only description for the local group
	 * list; being distinct, it can be matched apart from 1222, in the same way that the suffixed
	 * sync code 1224 is kept apart from 1205.
	 */
	int CODE_GET_LOCAL_GROUP_LIST1 = 1223;

	// ++++++++++++++群组功能++++++++++++++++++++
	/**
	 * 始祖提问
	 */
	int CODE_ASK_HELPER_MSG = 1800;
	/**
	 * 始祖答复
	 */
	int CODE_REPLY_HELPER_MSG = 1801;
	/**
	 * 通知被答复（客户端无需处理）
	 */
	int CODE_NOTIFY_ASSISTANT_MSG = 1802;
	/**
	 * 同步多达高级群成员相关信息
	 */
	int CODE_SYNC_HGROUP_MEMBER_LIST = 1803;
	/**
	 * 同步一批多端高级群消息
	 */
	int CODE_SYNC_MULTI_HGROUP_MSG = 1804;
	/**
	 * 根据消息类型同步一批多端高级群消息
	 */
	int CODE_SYNC_MULTI_HGROUP_MSG_BY_MSGKIND = 1805;
	/**
	 * 分页同步一批多端高级群消息
	 */
	int CODE_SYNC_MULTI_HGROUP_MSG_BY_PAGE = 1806;
	/**
	 * 同步指定msgid指定范围内搜索一批多端高级群消息
	 */
	int CODE_SYNC_RANGE_HGROUP_MSG_RET_BY_PAGE = 1807;
	/**
	 * 新高级群消息
	 */
	int CODE_NOTIFY_HGROUP_CHAT_MSG = 1809;
	/**
	 * 退出高级群组
	 */
	int CODE_EXIT_HGROUP = 1808;
	/**
	 * 从历史消息处同步一批多端高级群消息
	 */
	int CODE_GET_LOCAL_HISTORY_HGROUP_MSG = 1812;
	/**
	 * 获取高级群信息
	 */
	int CODE_GET_HGROUP_INFO = 1810;
	/**
	 * 同步多达高级群成员相关信息(最新)
	 */
	int CODE_SYNC_HGROUP_MEMBER_BY_NUM = 1811;
	/**
	 * 高级群,删除成员
	 */
	int CODE_KICK_HGROUP_MEMBER = 1813;
	/**
	 * 高级群，添加成员
	 */
	int CODE_INVITE_TO_HGROUP = 1814;
	/**
	 * 高级群，更改成员信息
	 */
	int CODE_MODIFY_HGROUP_INFO = 1815;
	/**
	 *自定义文件夹和家人群标记已读
	 */
	int CODE_SET_CUSTOM_ASK_FOLDER_READ_STATUS = 1816;
	/**
	 * 高级群聊(互助/自定义/最近浏览)设置为已读
	 */
	int CODE_SET_HGROUP_MSG_READ_STATUS = 1817;
	/**
	 * 设置或取消高级群聊会话置顶
	 */
	int CODE_SET_HGROUP_CHAT_SESSION_TOP_STATUS = 1819;

	/**
	 * 设置高级群消息提醒
	 */
	int CODE_SET_HGROUP_MSG_REMIND_CFG = 1820;

	/**
	 * 高级群消息通知变化
	 */
	int CODE_NOTIFY_HGROUP_CHAT_REMIND_CFG = 1711 ;

	/**
	 * 互助群/自定义/最近浏览文件夹群聊数变化
	 */
	int CODE_NOTIFY_HGROUP_CHAT_MARK_READ = 1821 ;
	/**
	 * 互助群/自定义/最近浏览文件夹会话列表置顶变化通知
	 */
	int CODE_NOTIFY_HGROUP_CHAT_TOP_CHANGED = 1822;
	/**
	 * 从历史消息处根据消息类型同步一批多端单聊消息
	 */
	int CODE_GET_LOCAL_HISTORY_SIGMSG_BY_MSGKIND = 1109;
	/**
	 * 高级群消息撤回
	 */
	int CODE_WITHDRAW_HGROUP_MSG = 1825;
	/**
	 *始祖机器人消息撤回
	 */
	int CODE_WITHDRAW_HELPER_MSG= 1824;
	/**
	 * 获取高级群消息已读状况
	 */
	int CODE_GET_HGROUP_MSG_READ_STATUS_BY_MSG_ID = 1827;

	/**
	 * 设置高级群消息为已读（传msgid）
	 */
	int CODE_SET_HGROUP_MSG_READ_STATUS_BY_MSG_ID = 1826;

	/**
	 * 获取高级群消息已读人列表
	 */
	int CODE_GET_HGROUP_MSG_READ_DETAIL_BY_MSG_ID = 1828;

	/**
	 * 始祖机器人消息撤回通知
	 */
	int CODE_HELPER_MSG_WITHDRAW_NOTICE = 1829;
	//获取始祖机器人消息已读未读列表
	int CODE_GET_HELPER_MSG_READ_STATUS_BY_MSG_ID = 1831;
	/**
	 * 传输技术
	 */
	int CODE_TRANSPORT_TECH = 1835;
	/**
	 * Notification counterpart of 1835, following the file's pattern of a NOTIFY-named code next
	 * to the request code for the same feature, as with 1218 and 1219 for group avatars.
	 */
	int CODE_NOTIFY_TRANSPORT_TECH = 1836;
	/**
	 * 同步用户信息
	 */
	int CODE_SYNC_USER_INFO = 1900;
	/**
	 * 根据cid同步用户信息列表
	 */
	int CODE_SYNC_USER_INFO_LIST_BY_CID = 1901;
	/**
	 * 根据cid分页同步用户信息列表
	 */
	int CODE_SYNC_USER_INFO_LIST_BY_CID_FOR_PAGE = 1902;
	/**
	 * 同步企业信息
	 */
	int CODE_SYNC_CORP_INFO = 1903;
	/**
	 * 获取匿名头像资源
	 */
	int CODE_GET_ANONYMOUS = 1904;
	/**
	 * 删除发送失败的单聊消息
	 */
	int CODE_DELETE_FAILED_SIG_MSG = 1128;
	/**
	 * 保存发送失败的单聊消息
	 */
	int CODE_SAVE_FAILED_SIG_MSG = 1127;
	/**
	 * 保存单聊消息为草稿
	 */
	int CODE_SAVE_SINGLE_DRAFT_MSG = 1124;
	/**
	 * 获取单聊消息的草稿
	 */
	int CODE_GET_SINGLE_DRAFT_MSG = 1125;
	/**
	 * 根据msgid设置已读
	 */
	int CODE_SET_SIGMSG_READ_STATUS_BY_MSG_ID = 1121;
	/**
	 * 根据msgid获取已读未读
	 */
	int CODE_GET_SIGMSG_READ_STATUS_BY_MSG_ID = 1122;
	/**
	 * 需要同步已读消息（MSGId）
	 */
	int CODE_NOTIFY_SINGLE_CHAT_MARK_READ_BY_MSGID = 1123;
	/**
	 * 单聊消息撤回
	 */
	int CODE_WITHDRAW_SINGLE_MSG = 1118;
	/**
	 * 通知消息撤回
	 */
	int CODE_NOTIFY_SINGLE_CHAT_REVOKE = 1119;
	/**
	 * 通用消息发送和通知接口
	 */
	int CODE_SEND_COMM_MSG = 1428;
	/**
	 * 发布通知消息
	 */
	int CODE_NOTIFY_PUB_MSG= 1429;
	/**
	 * 根据主类型从历史消息处获取系统消息
	 */
	int CODE_GET_LOCAL_HISTORY_SYS_MSG_BY_GROUP = 1422;
	/**
	 * 根据子类型从历史消息处获取系统消息
	 */
	int CODE_GET_LOCAL_HISTORY_SYS_MSG_BY_GROUP_TYPE = 1423;

}
