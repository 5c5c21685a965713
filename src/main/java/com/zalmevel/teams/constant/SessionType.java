/*
 * Integer session kinds, from 0 for all sessions to 8 for sessions with members outside the team,
 * declared as implicitly static final interface constants.
 */
package com.zalmevel.teams.constant;

public interface SessionType {

	/**
	 * 所有的会话
	 */
	int ALL_SESSION = 0;

	/**
	 * 单聊
	 */
	int SINGLE_SESSION = 1;
	/**
	 * 群聊
	 */
	int QGROUP_SESSION = 2;
	/**
	 * 文件夹
	 */
	int FOLDER_SESSION = 3;
	/**
	 * 系统消息
	 */
	int SYSMSG_SESSION = 4;
	
	int CHATMSG_SESSION = 5 ;
	/**
	 * 多端session
	 */
	int MULTI_SESSION = 6 ;

	/**
	 * 高级群组
	 */
	int HGROUP_SESSION = 7;

	/**
	 * 外部成员的session
	 */
	int OTHER_TEAM_SESSION = 8;
}
