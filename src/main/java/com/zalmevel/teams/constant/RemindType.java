/*
 * Reminder reasons: none (0), an @ mention (1), or a reply or quote (2).
 */
package com.zalmevel.teams.constant;

public interface RemindType {
	//不提醒
	int NO_REMIND = 0;
	//@
	int AT_REMIND = 1;
	//回复/引用
	int REPLY_REMIND = 2;
}
