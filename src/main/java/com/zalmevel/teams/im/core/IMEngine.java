/*
 * Exposes the IM SDK's native library to Java through one lazily created shared instance, whose
 * methods other than getInstance and the constructor are all native stubs with no Java body. The
 * static initializer loads the library once, when the class is initialized, and it must succeed
 * before getInstance or any native call can work. Callers get the instance from getInstance and
 * call its methods, and each argument passes straight to the native side with no checking in Java.
 * Most methods take a long callback handle as their first argument and return a boolean, while
 * GetMaxMsgId, GetMinMsgId, GetSeqId and GetCliMsgId take no handle and return their value
 * directly.
 */
package com.zalmevel.teams.im.core;

import com.zalmevel.teams.imlib.NativeClient;

/**
 * Its methods are instance natives, so the native side receives this shared object as the receiver
 * on every call.
 */
public class IMEngine  {
	
	/**
	 * Holds the single instance; it stays null until the first getInstance call creates it and is
	 * never reset afterwards.
	 */
	private static IMEngine imEngine = null;

	// 加载IM原生库
	static {
		// System.loadLibrary maps the name to the platform file, such as libetimsdk.so on Android,
		// and throws UnsatisfiedLinkError if that file cannot be loaded, which makes class
		// initialization fail and every later use of this class fail with it.
		System.loadLibrary("etimsdk");
	}
	
	/**
	 * Private, so getInstance is the only place an instance is created.
	 */
	private IMEngine(){} 
	
	/**
	 * Returns the shared instance, creating it on first use with an unlocked check, a lock and a
	 * second check.
	 */
	public static IMEngine getInstance() {
		// The unlocked check lets calls made after creation return without taking the lock.
		if (imEngine == null) {
			// Locks on NativeClient's class object rather than on this class, so the lock is
			// shared with any other code that synchronizes on that class.
			synchronized (NativeClient.class) {
				// Rechecked under the lock, so a thread that waited while another created the
				// instance sees it and does not create a second one.
				if (imEngine == null) {
					imEngine = new IMEngine();
				}
			}
		}
		return imEngine;
	}

	/*******************************以下是数据同步相关接口******************************************************/
	/**
	 * 获取最大的消息ID号
	 */ 
	public final native String GetMaxMsgId();

	/**
	 * 获取最小的消息ID号
	 */
	public final native String GetMinMsgId();

	/**
	 * 获取最新的IM消息包SeqId号
	 */ 
	public final native long GetSeqId();

	/**
	 * 请求同步某个单聊的所有消息
	 * @param callback
	 * @param userid
	 * @param datauserid
	 * @param maxmsgid
	 * @param packagecount 一次最多请求的条数
	 */
	public final native boolean SyncMultiSingleMsg(long callback,
			String userid, String datauserid, String maxmsgid, long packagecount);
	/**
	 * 请求同步某个单聊的所有消息
	 * @param callback
	 * @param sessionid
	 * @param corpid
	 * @param maxmsgid
	 * @param pageindex
	 * @param pagecount
	 */
	public final native boolean SyncMultiSingleMsgByPage(long callback, String sessionid,
			String corpid, String maxmsgid, long pageindex, long pagecount);

	/**
	 * 请求同步某个群组中所有的消息
	 * @param callback
	 * @param sessionid
	 * @param corpid
	 * @param maxmsgid
	 * @param pagecount
	 */
	public final native boolean SyncMultiGroupMsg(long callback, long corpid,
			String sessionid, String maxmsgid, long pagecount);
	
	/**
	 * 按照所给定的msgid,去同步某一个群中的所有消息
	 * @param callback
	 * @param corpid
	 * @param sessionid
	 * @param maxmsgid
	 * @param pageindex
	 * @param pagecount
	 */
	public final native boolean SyncMultiGroupMsgByPage(long callback, long corpid, String sessionid,
			String maxmsgid, long pageindex, long pagecount);

	/**
	 * 同步群中某一消息
	 * @param callback
	 * @param corpid
	 * @param msgids
	 */
	public final native boolean SyncMultiGroupOneMsg(long callback, long corpid,
			String msgids);
	
	/**
	 * 同步单聊中某一消息
	 * @param callback
	 * @param msgids
	 */
	public final native boolean SyncMultiUserOneSingleMsg(long callback,
			String msgids);

	/*******************************以下是本地存储相关接口******************************************************/
	/**
	 * 按范围分页同步群消息
	 * @param callback
	 * @param sessionid
	 * @param toid
	 * @param formtimeid
	 * @param endtimeid
	 * @param pagecount
	 */
	public final native boolean SyncRangeGroupMsgRetByPage(long callback, String sessionid,
			long toid, String formtimeid, String endtimeid,
			long pagecount);
	
	/**
	 * Same as SyncOneGroupMultiSysMsg but with a long corp id inserted after the type;
	 * packagecount comes before groupid and pageindex here.
	 */
	public final native boolean SyncOneGroupMultiSysMsgByType(long callback, long type, long corpid,
                                                              String msgid, long packagecount, long groupid, long pageindex);
	
	/**
	 * Variant without a corp id; the remaining arguments keep the order used by
	 * SyncOneGroupMultiSysMsgByType.
	 */
	public final native boolean SyncOneGroupMultiSysMsg(long callback, long type,
                                                        String msgid, long packagecount, long groupid, long pageindex);
	
	/**
	 * 同步指具体系统消息中的一条消息
	 * @param callback
	 * @param msgIds
	 */
	public final native boolean SyncMultiGroupOneSysMsgByMsgid(long callback, String msgIds);

	/**
	 * The type filter is passed as a string, not as the long type used by the system message sync
	 * calls above.
	 */
	public final native boolean GetSysMsgTypeList(long callback, String type);

	/* 根据类型配置获取系统消息*/
	public final native boolean GetSysMsgTypeListByGroup(long callback, String type);

	/**
	 * Takes a range string rather than a type, passed unchanged to the native side.
	 */
	public final native boolean GetSysMsgTypeInfoListByGroup(long callback,
			String range);

	/**
	 * Same shape as GetSysMsgTypeInfoListByGroup: a callback handle and a range string.
	 */
	public final native boolean GetSysMsgGroupList(long callback, String range);	

	/**
	 * 初始化本地群消息的缓存数据 
	 * @param callback
	 * @param groupid
	 * @param msgtype
	 * @param maxmsgid(本地群消息中最大的msgid)
	 */
	public final native boolean InitLocalGroupMsgData(long callback, String groupid,
			long msgtype, String maxmsgid);
	
	/**
	 * 初始化本地单聊消息的缓存数据
	 * @param callback
	 * @param user1id
	 * @param user2id
	 * @param msgtype
	 * @param maxmsgid
	 */
	public final native boolean InitLocalSingleMsgData(long callback, String user1id,
			String user2id, long msgtype, String maxmsgid);

	/**
	 * 获取本地群消息的日志的ID号接口
	 * @param callback
	 * @param groupid：群ID号
	 * @param msgtype:消息类型
	 * @param startmsgid:开始的消息id
	 * @param endmsgid:结束的消息id
	 * @param count:请求获取的日志消息条数
	 */
	public final native boolean GetLocalHistoryGroupMsg(long callback, String groupid,
			long msgtype, String startmsgid, String endmsgid, long count);
	
	/**
	 * 获取本地单聊消息的日志的ID号接口
	 * @param callback
	 * @param userid
	 * @param sessionid
	 * @param startmsgid
	 * @param endmsgid
	 * @param count
	 */
	public final native boolean GetLocalHistorySingleMsg(long callback, String userid,
			String sessionid, String startmsgid, String endmsgid, long count);
	
	/**
	 * 
	 * @param callback
	 * @param group_id
	 * @param msgid
	 * @param since
	 * @param limit
	 * @param target_corp_id
	 */
	public final native boolean GetLocalHistorySysMsgByGroup(long callback, long group_id,
			String msgid, long since, long limit,
			long target_corp_id);

	/**
	 * 
	 * @param callback
	 * @param msg_type
	 * @param group_id
	 * @param msgid
	 * @param since
	 * @param limit
	 * @param target_corp_id
	 */
	public final native boolean GetLocalHistorySysMsgByGroupType(long callback, long msg_type, long group_id,
			String msgid, long since, long limit,
			long target_corp_id);
	
	
	/*************************************以下是本地分页接口******************************************************/
	/**
	 * 以分页的方式加载本地数据
	 * @param callback
	 * @param corpid
	 * @param sessionid
	 * @param pageindex
	 */
	public final native boolean GetLocalSingleMsgByPageIndex(long callback, String corpid,
			String sessionid, long pageindex);

	/**
	 * 
	 * @param callback
	 * @param corpid
	 * @param sessionid
	 * @param msgid
	 */
	public final native boolean GetLocalSingleMsgPageIndexByMsgid(long callback,
			String corpid, String sessionid, String msgid);
	


	/**
	 * 以分页的方式加载本地数据
	 * @param callback
	 * @param sessionid
	 * @param pageindex
	 * @param packagecount
	 */
	public final native boolean GetLocalGroupMsgByPageIndex(long callback,
			String sessionid, long pageindex, long packagecount);
	
	
	/**
	 * Unlike GetLocalGroupMsgByPageIndex it takes no page size, only a session id string and a
	 * message id string.
	 */
	public final native boolean GetLocalGroupMsgPageIndexByMsgid(long callback, String sessionid, String msgid);
	
	/*************************************本地分页新增接口******************************************************/
	
	/**
	 * 分页搜索会话
	 * @param callback
	 * @param type         会话类型
	 * @param userid       
	 * @param key          搜索关键字
	 * @param packagecount 每页数量
	 * @param pageindex    页码
	 */
	public final native boolean SearchSession(long callback, long type, String userid,
			String key, long packagecount, long pageindex);	
	
	/**
	 * 
	 * @param callback
	 * @param userid        登录用户ID
	 * @param type          查询类型
	 * @param pagecount     每页数量
	 * @param key           搜索关键字
	 * @param starttime     开始时间
	 * @param endtime       结束时间
	 */
	public final native boolean  SearchMsg(long callback,  String userid, long type, 
			long pagecount, String key, String  starttime, String endtime);
	
	/**
	 * 分页获取会话
	 * @param callback
	 * @param sessionType
	 * @param pageindex
	 * @param pagecount
	 */
	public final native boolean  GetSessionByPage(long callback, long sessionType, long pageindex, long pagecount);
	/*************************************本地分页新增接口******************************************************/
	
	/*************************************消息消息已读/未读设置******************************************************/
	public final native boolean SetSingleMsgRemindCfg(long callback, String userId, String targetId,
			long remindType);

	/*
	 * 将所指定userid和targetUserid之间的消息设置成为已读状态
	 */
	public final native boolean SetSigMsgReadStatus(long callback, String userId,
			String targetUserId, boolean intimacyFriend);

	/** GroupMsg* */
	public final native boolean SetGroupMsgRemindCfg(long callback, String groupId,
			long corpId, long remindType);

	/**
	 * The group id is a long here, while SetGroupMsgRemindCfg above takes it as a string, so
	 * callers must convert to match each call.
	 */
	public final native boolean SetGroupMsgReadStatus(long callback, String loginUserId,
			long groupId, boolean allMember);

	/**
	 * Takes only the callback handle, with no corp or session id.
	 */
	public final native boolean SetCorpSessionReadStatus(long callback);

	/** HGroupMsg* */
	public final native boolean SetHGroupMsgRemindCfg(long callback, String hSession,
			long isRemind);

	public final native boolean SetHGroupMsgReadStatus(long callback, String hSession,
			boolean isHidden);

	/** 设置协助 ***/
	public final native boolean SetHelperMsgReadStatusByMsgid(long callback, String msgids);
	/*************************************消息消息已读/未读设置******************************************************/
	
	
	/*************************************云会话相关******************************************************/
	
	/**
	 * 获取会话
	 * @param callback
	 */
	public final native boolean GetSession(long callback);
	
	/**
	 * Page size comes before the page index, the same order as SearchSession.
	 */
	public final native boolean GetGroupOperNote(long callback, String groupId, long packageCount, long pageIndex);
	
	/**
	 * 设置梦想圈会话的状态
	 * @param callback
	 * @param status
	 */
	public final native boolean SetStatusChange(long callback, long status);
	
	/**
	 * 
	 * @param callback: 回调
	 * @param group_id:  群ID
	 * @param types：需要提醒的类型
	 * @param userids：需要提醒的用户的id
	 * @param remind_type: 提醒类型
	 */
	public final native boolean SetSigTaskSysMsgRemindCfg(long callback, long group_id,
			long types, String userids, long remind_type);

	/**
	 * Takes no filter arguments, only the callback handle.
	 */
	public final native boolean GetMsgRemindCfg(long callback);

	/**
	 * Same arguments as SetSigTaskSysMsgRemindCfg without the trailing remind type.
	 */
	public final native boolean GetSigTaskSysMsgRemindCfg(long callback, long group_id,
			long types, String userids);
	/*************************************云会话相关******************************************************/
	
	/**
	 * 将Im全部的数据保存在所指定的路径中
	 * @param databasePath
	 */
	public final native boolean SetDataBasePath(String databasePath);	
	
	
	
	public final native boolean GetAnonymous(long callback, String namestr);
	
	/*
	 * 请求没有读的单聊消息
	 */
	public final native boolean GetNoReadSigMsg(long callback);
	
	/*
	 * 请求群组中没有读的消息
	 */
	public final native boolean GetNoReadGroupMsg(long callback, long corpid);
	
	/**
	 * Takes a msgids string and a separate cli_msgid string in addition to the user and session
	 * ids.
	 */
	public final native boolean GetSigMsgReadStatusByMsgid(long callback, String userid,
			String sessionid, String msgids, String cli_msgid);
	
	/**
	 * The since argument is a string here, while the system message history calls take since as a
	 * long.
	 */
	public final native boolean GetGroupMsgReadDetailByMsgid(long callback, String msgId,
			String since);
	
	/**
	 * All three ids are strings, including the group id that SetGroupMsgReadStatus takes as a
	 * long.
	 */
	public final native boolean GetGroupMsgReadStatusByMsgid(long callback, String groupId,
			String msgId, String sinceMsgId);
	
	/**
	 * Takes the same group and message id strings as GetGroupMsgReadStatusByMsgid, without the
	 * since id.
	 */
	public final native boolean SetGroupMsgReadStatusByMsgid(long callback, String groupId,
			String msgId);
	
	/**
	 * Same user, session and msgids strings as GetSigMsgReadStatusByMsgid, without the cli_msgid
	 * argument.
	 */
	public final native boolean SetSigMsgReadStatusByMsgid(long callback, String userid,
			String sessionid, String msgids);

	/**
	 * 消息@
	 * @param callback: 回调函数
	 * @param groupid: 群ID
	 * @param userid
	 * @param msgid：消息的msgid
	 * @param userjson：@用户信息
	 */
	public native final boolean SendGroupMsgAtInfo(long callback,  String groupid, long userid, String msgid, String userjson);
	

	/* 查询本地分组指定类别和时间段的批量日志 */
	public final native boolean GetLocalHistorySigMsgByMsgKind(long callback, String userid,
			String sessionid, String msgid, long msgkind, long count);
	
	/** 用户中心 * */

	/*
	 * 同步企信用户的基础信息到本地
	 */
	public final native boolean SyncUserInfo(long callback, String userids);
	
	/** 同步梦想圈信息 */
	public final native boolean SyncCorpInfo(long callback, String corpCodes);
	
	/** 群管理 * */
	
	public final native boolean SyncGroupList(long callback, long userid);
	/**
	 * The group id is a string, but the start id and the limit are longs.
	 */
	public final native boolean SyncGroupMemberList(long callback, String groupid,
			long groupidStartid, long limit);

	/**
	 * groupidStartid is a string here, while SyncGroupMemberList takes a long under that name;
	 * userId is a long.
	 */
	public final native boolean SyncGroupMemberByNum(long callback, String groupidStartid,
			long limit, long indexid, long userId);

	/**
	 * Takes corp and group ids as longs together with a session string.
	 */
	public final native boolean GetGroupInfo(long callback, long corpId, long groupId,
			String session);

	/**
	 * The whole request travels as one string, so any parsing of it happens on the native side.
	 */
	public final native boolean CreateGroup(long callback, String requestJson);

	/**
	 * The group membership calls from here to IsGroupMember share one form: a group id string plus
	 * a corp id long.
	 */
	public final native boolean InviteToGroup(long callback, String groupId, long corpId,
			String userIdInvited);

	public final native boolean KickGroupMember(long callback, String groupId, long corpId,
			String userId);

	public final native boolean ExitGroup(long callback, String groupId, long corpId);

	/**
	 * Like CreateGroup, the changes travel as a single request string.
	 */
	public final native boolean ModifyGroupInfo(long callback, String groupId, long corpId,
			String requestJson);

	public final native boolean ModifyGroupAvatar(long callback, String groupId,
			long corpId, String avatar);

	public final native boolean IsGroupMember(long callback, String groupId, long corpId);
	
	//异步接口------------------------------------------------------	
	public final native boolean InitImClient( String  appid,  long corpid,  String userid, String loginid, String jsoninfo,String appVersion,String deviceId, String ext, String ext2);	
	/**
	 * userId is a long here, whereas InitImClient just above takes the user id as a string, and
	 * the login id comes before the app id instead of after it.
	 */
	public final native boolean LoginIm(long callback, String loginId,String appId,String token,long userId,String extra,String ext);
	/**
	 * Takes two client message ids, cliMsgId and cliMsgId2, plus an ext string, all as strings.
	 */
	public final native boolean WithdrawSingleMsg(long callback, String userId, String targetId, String cliMsgId,String cliMsgId2,String ext);
	/**
	 * Both this and ForceLoginIm take only the callback handle.
	 */
	public final native boolean LogoutIm(long callback);
	public final native boolean ForceLoginIm(long callback);
	/**
	 * encrypt is a string while the trailing ext is a long.
	 */
	public final native boolean SendSingleMsg(long callback, String userId, String targetId, String cliMsgId, String content, String encrypt,long ext);
	/**
	 * Same trailing encrypt and ext pair as SendSingleMsg, with the group named by a string id
	 * plus a long corp id.
	 */
	public final native boolean SendGroupMsg(long callback, String userId, String groupId, long corpId, String content, String encrypt,long ext);
	/**
	 * The top flag is a long, not a boolean.
	 */
	public final native boolean SetGroupChatSessionTopStatus(long callback, String sessionId, long top);
	/**
	 * Takes no callback handle and is not final, unlike most methods here.
	 */
	public native boolean SetImServerAddr(String host, String magic);
	/**
	 * Two long flags come first, then the start and end hours as longs.
	 */
	public final native boolean SetMsgRemindTimeCfg(long callback, long msgtimeFlag, long topSessionFlag,long startHour, long endHour, long ext);
	/**
	 * No callback handle; the single argument is one string.
	 */
	public final native boolean ClearGroupMsg(String infomsg);
	/**
	 * No callback handle; the chat is named by two string ids.
	 */
	public final native boolean ClearSigMsg(String userId, String targetId);
	/**
	 * startTime is a long but receiveSeqid is a string.
	 */
	public final native boolean SearchLocalGroupMsg(long callback, String userId, String groupId, long startTime, String receiveSeqid);
	/**
	 * pageSize is a string here, and msgType a string while msgKind is a long.
	 */
	public final native boolean SearchLocalSigMsg(long callback, String startMsgId, String endMsgId, String msgType,long msgKind, String pageSize);
	/**
	 * Returns a string directly and takes no arguments.
	 */
	public final native String GetCliMsgId();
	/**
	 * Needs both a session id and a user id, unlike SetGroupChatSessionTopStatus, which takes only
	 * the session id.
	 */
	public final native boolean SetSingleChatSessionTopStatus(long callback, String sessionId, String userId, long top);
	public final native boolean WithdrawHGroupMsg(long callback, String isHidden_str, String ext1, String ext2, String ext3);
	public final native boolean InviteToHGroup(long callback, String hSession, String hJid);
	/**
	 * optkind is a long, as in ReplyHelperMsg.
	 */
	public final native boolean AskHelperMsg(long callback, String userId, String optUserId, long optkind);
	/**
	 * Passes a Java object reference and a name string to the native side, with no callback
	 * handle.
	 */
	public final native boolean SetPublicCallback(Object context,String instancename);
	/**
	 * Takes only a corp id, with no top flag, unlike the other top-status setters.
	 */
	public final native boolean SetOtherCorpFolderSessionTopStatus(long callback, long corpid);
	public final native boolean SetHGroupChatSessionTopStatus(long callback, String corpction, long top);
	public final native boolean SetSysMsgReadStatusByGroup(long callback, long corpid);
	/**
	 * since is a string here, with the corp and group ids as longs.
	 */
	public final native boolean SetSysMsgUnReadStatusByMsgid(long callback, long corpid, long group_id,String since);
	/**
	 * userId is a long in this call, unlike the string user ids of the chat calls.
	 */
	public final native boolean SetSysMsgRemindCfg(long callback, long userId, long group_id,long remind_type);
	/**
	 * Like WithdrawSingleMsg, it takes a user id and two further ids, all as strings.
	 */
	public final native boolean DeleteFailedSigMsg(long callback, String userId, String optSigId,String optSigId2);
    public final native boolean ReplyHelperMsg(long callback, String userId, String optSigId, String replyContent,long optkind);
    /**
     * This call, SetSysMsgReadStatusByMsgid and SetDevStatus share one shape: a type and a corp id
     * as longs, with the latter two adding a message id string.
     */
    public final native boolean SetSysMsgSessionTopStatus(long callback,  long type, long corpid);
    public final native boolean SetSysMsgReadStatusByMsgid(long callback,  long type, long corpid,String msgid);
    public final native boolean SetDevStatus(long callback,  long type, long corpid,String msgid);
    public final native boolean GetStatus(long callback,  String userId);
    /**
     * Host setters such as this one and SetConfigSummaryUrl take a single string and no callback
     * handle.
     */
    public final native boolean SetUploadlogHost(String host);
    public final native boolean SetConfigSummaryUrl(String host);
    
    public final native boolean GetCustomGroupSession(long callback);
    public final native boolean TransportTech(long callback, String ext);
    /**
     * Takes a boolean switch and no callback handle.
     */
    public final native boolean ShowLog(boolean enabled);
    public final native boolean GetCorpSessionList(long callback);
    
    public final native boolean SetMobileDevInfo(long callback, String ext);
    /**
     * userid is a string while corpid and uploadflag are longs.
     */
    public final native boolean UploadAppLog(long callback, String userid, long corpid, String content,String url, 
    		long uploadflag, String ext);
    
    /**
     * userId is a long here, while WithdrawSingleMsg takes its user id as a string.
     */
    public final native boolean WithdrawGroupMsg(long callback, String groupid, long userId, String cliMsgId,String cliMsgId2,String ext);
	
    /**
     * A single-chat session is named by two strings, while the group and H-group variants below
     * take one.
     */
    public final native boolean DeleteSingleChatSession(long callback,  String infomsg, String infomsg2);
    public final native boolean DeleteGroupChatSession(long callback,  String infomsg);
    public final native boolean DeleteHGroupChatSession(long callback,  String infomsg);
    /**
     * System message sessions are named by a long id, not a string.
     */
    public final native boolean DeleteSysMsgSession(long callback,  long session_id);
    /**
     * Takes no callback handle; corpid and state are longs, followed by four strings and a final
     * long ext3.
     */
    public final native boolean OnAppNetworkChange(long corpid,  long state,
            String groupid, String userid, String ext, String ext2,long ext3);
    /**
     * Takes no arguments and returns a boolean directly.
     */
    public final native boolean IsConnected();	
    
    public final native boolean GenerateChannelId(long callback);	
    /**
     * Takes no arguments, not even a callback handle.
     */
    public final native boolean ForceDisconnect();	
    public final native boolean GetHelperMsgReadStatusByMsgid(long callback, String gid,
                                                              String targetid);
    
	//获取指定群组群组详细信息
	public final native boolean GetHGroupInfo(long callback,  String infomsg);
	/**
	 * The type is passed as a string here.
	 */
	public final native boolean GetHGroupMsgReadStatusByMsgid(long callback,  String groupid,
	                                                          String msgid,String type);
	public final native boolean GetHGroupMsgReadDetailByMsgid(long callback,  String ext,
	                                                          String ext2);
	public final native boolean WithdrawHelperMsg(long callback,  String targetId, String cliMsgId,
	                                               String cliMsgId2);
    public final native boolean ExitHGroup(long callback,  String infomsg);

	//同步H群成员列表
	public final native boolean SyncHGroupMemberList(long callback,  String groupid, boolean flag);

	//同步H群聊天记录
	public final native boolean SyncMultiHGroupMsg(long callback,  String sessionid, String maxmsgid, long pagecount);
    
	//同步H群聊天记录,按照MsgKind
	public final native boolean SyncMultiHGroupMsgByMsgKind(long callback,  String maxmsgid, String hgroupid, long msgkind, long pageindex);
	
	//按照所给定的msgid,去同步某一个群中的所有消息
	public final native boolean SyncMultiHGroupMsgByPage(long callback,  String sessionid, String maxmsgid, long pageindex, long pagecount);

	//同步H群聊消息记录
	public final native boolean SyncRangeHGroupMsgRetByPage(long callback,  String groupid, String formtimeid, String endtimeid, long pagesize);
	
	//获取H群聊消息日志
	public final native boolean GetLocalHistoryHGroupMsg(long callback,  String groupid, String startmsgid, String endmsgid, long count);

	//按msgid设置H群聊消息已读状态
	public final native boolean SetHGroupMsgReadStatusByMsgid(long callback,  String groupid, String msgid);

	//删除发送失败的群消息
	public final native boolean DeleteFailedGroupMsg(long callback,  String crop, String hGroupId,long msgtype);
	
	//保存发送失败的群消息
	public final native boolean SaveFailedGroupMsg(long callback,  String crop, String mGroupId,long msgtype,String msgid,long msgtimeid);

	//保存发送失败的单聊消息
	public final native boolean SaveFailedSigMsg(long callback,  String userid, String sessionid,String msgid,String content,long msgtimeid);
	
    /**
     * Not final, like SetImServerAddr, and takes no callback handle.
     */
    public native boolean SetHttpHost(String host);
}
